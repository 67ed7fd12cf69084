package com.beldelin.platform.android;

import org.json.JSONObject;

/**
 * The user a login answers with: user id, name, session token (KLSSO), new-user flag and the
 * channel's account data.
 */
public class BeldelinEntity {
	private final String userId;
	private final String uname;
	private final String klsso;
	private final boolean isNewUser;
	private final String thirdPartyData;

	BeldelinEntity(JSONObject data) {
		userId = data.optString("uid");
		uname = data.optString("uname");
		klsso = data.optString("klsso");
		isNewUser = data.optInt("is_new_user") == 1;
		thirdPartyData = data.optString("thirdparty_data", "{}");
	}

	public String getUserId() {
		return userId;
	}

	public String getUname() {
		return uname;
	}

	public String getKLSSO() {
		return klsso;
	}

	public boolean getIsNewUser() {
		return isNewUser;
	}

	public String getThirdPartyData() {
		return thirdPartyData;
	}
}
