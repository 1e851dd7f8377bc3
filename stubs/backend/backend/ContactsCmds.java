/*
 * The backend replacement's cmds for contacts, calls, sharing in and public accounts (issue 9) (see Backend).
 */
package backend;

class ContactsCmds {

	static void register(final Backend b) {
	}
}
