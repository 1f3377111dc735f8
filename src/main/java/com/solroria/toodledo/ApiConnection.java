package com.solroria.toodledo;

import java.util.List;

import org.apache.http.NameValuePair;

/** A Connection to the Toodledo api. */
public interface ApiConnection {

	/** @return The JSONArray or JSONObject response. */
	Object sendRequest(CharSequence appPath, List<NameValuePair> requestData, boolean secure);
}
