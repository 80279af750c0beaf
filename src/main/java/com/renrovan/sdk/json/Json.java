/*
 * Forwards lookups to a JSONObject and lets subclasses write into it. The object is never
 * null-checked, so the constructor must be given one.
 */
package com.renrovan.sdk.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes through to the JSON object it was made from.
 */
public class Json {
    private final JSONObject json;

    public Json(JSONObject json) {
        this.json = json;
    }

    public boolean has(String name) {
        return json.has(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return json.optBoolean(name, fallback);
    }

    public JSONArray optJSONArray(String name) {
        return json.optJSONArray(name);
    }

    public String optString(String name) {
        return json.optString(name);
    }

    /**
     * Puts the value and returns the same object; a JSONException leaves it unchanged.
     */
    public static <T extends Json> T putSafe(T target, String name, Object value) {
        // The cast is needed because a private field cannot be reached through the type variable
        // T. Returning target keeps the subclass type for chaining. org.json's put fails on, for
        // example, a NaN or an infinite number.
        try {
            ((Json) target).json.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return target;
    }
}
