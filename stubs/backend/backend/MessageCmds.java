/*
 * The backend replacement's cmds for message lists, chat, groups, push and mass messages (issues 6, 7, 8) (see Backend).
 */
package backend;

class MessageCmds {

	static void register(final Backend b) {
	}
}
