/*
 * The backend replacement's cmds for questions and answers, the school magazine and QR codes
 * (issue 15) (see Backend).
 */
package backend;

class AskReplyCmds {

	static void register(final Backend b) {
	}
}
