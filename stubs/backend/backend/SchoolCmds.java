/*
 * The backend replacement's cmds for attendance, exams, timetable, online service and feedback (issue 14) (see Backend).
 */
package backend;

class SchoolCmds {

	static void register(final Backend b) {
	}
}
