package com.solroria.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for json-related operations.
 */
public final class JsonUtils
{
    /**
     * Optionaly extracts String from json object.
     *
     * @param json json object
     * @param key  key in json object
     * @return the String value associated with the key or <b>null</b> if there is no such key
     * @throws org.json.JSONException if the value for the key can not be read as String
     */
    public static String optString(JSONObject json, String key) throws JSONException
    {
        // An absent key gives null instead of the JSONException getString would throw; a present
        // key still goes through getString and its conversion rules.
        return json.has(key) ? json.getString(key) : null;
    }
}
