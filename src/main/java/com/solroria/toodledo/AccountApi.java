/*
 * Fetches the account record through an ApiConnection and wraps the returned JSON object in an
 * AccountInfo.
 */
package com.solroria.toodledo;

import org.json.JSONObject;

/** Toodledo account related methods. */
public final class AccountApi {

	public static AccountInfo getAccount(ApiConnection connection, boolean secure) {
		String appPath = "2/account/get.php?key=__KEY__";
		JSONObject result = (JSONObject) connection.sendRequest(appPath, null, secure);
		
		return new AccountInfo(result);
	}
}
