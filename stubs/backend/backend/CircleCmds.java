/*
 * The backend replacement's cmds for home-school circle and class albums (issues 10, 11) (see Backend).
 */
package backend;

class CircleCmds {

	static void register(final Backend b) {
	}
}
