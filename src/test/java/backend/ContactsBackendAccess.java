/*
 * Strips QunLiaoCtdV2 from a user's comma-separated roleCode, zeroes ctdEnable and revokes the
 * plan, all under the state lock.
 */
package backend;

import com.google.gson.JsonObject;

/** Contacts-area test helper: takes back what a test granted (CTD role code and plan). */
public final class ContactsBackendAccess {

	public static void revokeCtd(Backend b, int userId, int userType) {
		synchronized (b.state) {
			JsonObject u = b.state.user(userId, userType);
			// Trimming edge commas and collapsing ",," rejoins the rest: "A,QunLiaoCtdV2,B"
			// becomes "A,,B", then "A,B".
			u.addProperty("roleCode", State.str(u, "roleCode", "").replace("QunLiaoCtdV2", "").replaceAll("^,|,$", "")
					.replace(",,", ","));
			u.addProperty("ctdEnable", 0);
			ContactsCmds.revokePlan(b, userId, userType);
		}
	}

	private ContactsBackendAccess() {
	}
}
