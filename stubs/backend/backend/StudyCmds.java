/*
 * The backend replacement's cmds for collections and the study tab (issue 12) (see Backend).
 */
package backend;

class StudyCmds {

	static void register(final Backend b) {
	}
}
