/*
 * Holds one folder read from JSON. A missing id or ord yields -1, missing private or archived
 * flags yield 0, and the name goes through JsonUtils.optString.
 */
package com.solroria.toodledo;

import com.solroria.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class FolderInfo {
	public final long id;
	public final String name;
	public final int privateFlag;
	public final int archived;
	public final int order;

	public FolderInfo(JSONObject json) throws JSONException {
		this.id = json.optLong("id", -1);
		this.name = JsonUtils.optString(json, "name");
		this.privateFlag = json.optInt("private");
		this.archived = json.optInt("archived");
		this.order = json.optInt("ord", -1);
	}

	@Override
	public final String toString() {
		// A null name drops its segment from the output.
		return "Folder [id=" + id + ", " + (name != null ? "name=" + name + ", " : "") + "privat=" + privateFlag + ", archived=" + archived + ", order=" + order + "]";
	}
}
