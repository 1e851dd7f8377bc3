/*
 * The backend replacement's cmds for attendance, exams, timetable, online service, feedback, questions and answers, magazine, QR codes (issues 14, 15) (see Backend).
 */
package backend;

class SchoolCmds {

	static void register(final Backend b) {
	}
}
