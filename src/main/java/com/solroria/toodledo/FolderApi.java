/*
 * Sends folder edit, list, add and delete requests through an ApiConnection and turns the returned
 * JSON arrays into FolderInfo objects. Every option goes into the request path and no request body
 * is sent. Names are cut to 32 characters before URL encoding.
 */
package com.solroria.toodledo;

import com.solroria.util.AppLog;
import com.solroria.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Toodledo folder related methods. */
public final class FolderApi {

	//  params: id, name, private, archived
	public static FolderInfo editFolder(ApiConnection apiConnection, boolean secure, long id, String name, Boolean privateFolder, Boolean archived) throws JSONException {
		// Null arguments are left out of the path. For id 5, name null, privateFolder true and
		// archived null, the path ends in "id=5;private=1".
		StringBuilder appPath = new StringBuilder(String.format("2/folders/edit.php?key=__KEY__;id=%d", id));
		if (name != null)
			appPath.append(";name=" + StringUtils.urlEncode(StringUtils.truncate(name, 32)));
		if (privateFolder != null)
			appPath.append(";private=" + (privateFolder.booleanValue() ? "1" : "0"));
		if (archived != null)
			appPath.append(";archived=" + (archived.booleanValue() ? "1" : "0"));

		JSONArray result = (JSONArray) apiConnection.sendRequest(appPath, null, secure);

		List<FolderInfo> editedFolders = new ArrayList<FolderInfo>();
		for (int i = 0; i < result.length(); i++) {
			JSONObject json = result.getJSONObject(i);
			editedFolders.add(new FolderInfo(json));
		}

		// An empty or multi-element response is logged and turned into a JSONException rather than
		// one folder being picked.
		if (editedFolders.size() != 1) {
			AppLog.error("Toodledo returned not exactly one folder for an edit: " + result);
			throw new JSONException("expected exactly one folder for edit folder");
		}

		return editedFolders.get(0);
	}

	public static List<FolderInfo> getFolders(ApiConnection apiConnection, boolean secure) throws JSONException {
		JSONArray result = (JSONArray) apiConnection.sendRequest("2/folders/get.php?key=__KEY__", null, secure);
		List<FolderInfo> folders = new ArrayList<FolderInfo>();
		for (int i = 0; i < result.length(); i++) {
			folders.add(new FolderInfo(result.getJSONObject(i)));
		}
		return folders;
	}

	/** The name is cut to 32 characters, as for an edit. */
	public static FolderInfo addFolder(ApiConnection apiConnection, boolean secure, String name) throws JSONException {
		JSONArray result = (JSONArray) apiConnection.sendRequest("2/folders/add.php?key=__KEY__;name="
				+ StringUtils.urlEncode(StringUtils.truncate(name, 32)), null, secure);
		// Only the first element is read; an empty array makes getJSONObject throw JSONException.
		return new FolderInfo(result.getJSONObject(0));
	}

	public static void deleteFolder(ApiConnection apiConnection, boolean secure, long id) {
		// The response is not examined.
		apiConnection.sendRequest(String.format("2/folders/delete.php?key=__KEY__;id=%d", id), null, secure);
	}
}
