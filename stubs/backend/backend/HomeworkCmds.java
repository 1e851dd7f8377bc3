/*
 * The backend replacement's cmds for homework, notices and student comments (issue 13) (see Backend).
 */
package backend;

class HomeworkCmds {

	static void register(final Backend b) {
	}
}
