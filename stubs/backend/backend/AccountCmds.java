/*
 * The backend replacement's cmds for settings, update check and open business (issues 4, 5; update check of issue 3) (see Backend).
 */
package backend;

class AccountCmds {

	static void register(final Backend b) {
	}
}
