/*
 * Wraps a JSON object of option values, replacing a null input with an empty object. Getters read
 * keys through the inherited Json accessors and fall back to false or an empty string. Setters
 * store through putSafe and return its result, and two lookups scan the "bindPlatform" array.
 */
package com.renrovan.framework.channel.global.auth;

import com.renrovan.sdk.json.Json;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectOption extends Json {
	public SelectOption(JSONObject jsonObject) {
		super(jsonObject == null ? new JSONObject() : jsonObject);
	}

	/**
	 * An absent key or a non-boolean value reads as false.
	 */
	public boolean isBind() {
		return this.has("bind") && this.optBoolean("bind", false);
	}

	public SelectOption setBind(boolean withAppBind) {
		return putSafe(this, "bind", withAppBind);
	}

	public boolean isSwitchAccount() {
		return this.has("switchAccount") && this.optBoolean("switchAccount", false);
	}

	/**
	 * Matching ignores case and skips entries that are not JSON objects. An entry without
	 * "platform" yields an empty string, so it matches only an empty argument, and a null argument
	 * never matches.
	 */
	public boolean isPlatformBind(String platform) {
		JSONArray bindPlatformList = optJSONArray("bindPlatform");
		if (bindPlatformList == null || bindPlatformList.length() == 0) {
			return false;
		}
		for (int i = 0, size = bindPlatformList.length(); i < size; i++) {
			JSONObject platAccount = bindPlatformList.optJSONObject(i);
			if (platAccount == null) {
				continue;
			}
			String _platform = platAccount.optString("platform");
			if (_platform.equalsIgnoreCase(platform)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the "email" of the first matching entry. A missing array, no match or no email all
	 * give an empty string.
	 */
	public String getBindPlatformEmail(String platform) {
		String email = "";
		JSONArray bindPlatformList = optJSONArray("bindPlatform");
		if (bindPlatformList == null || bindPlatformList.length() == 0) {
			return email;
		}
		for (int i = 0, size = bindPlatformList.length(); i < size; i++) {
			JSONObject platAccount = bindPlatformList.optJSONObject(i);
			if (platAccount == null) {
				continue;
			}
			String _platform = platAccount.optString("platform");
			if (_platform.equalsIgnoreCase(platform)) {
				email = platAccount.optString("email");
				break;
			}
		}
		return email;
	}

	public boolean isCloseEnable() {
		return this.optBoolean("close", false);
	}

	/**
	 * Only this method tells an absent "close" key from a stored false, because isCloseEnable
	 * reads both as false.
	 */
	public boolean hasCloseEnable() {
		return this.has("close");
	}

	public SelectOption setCloseEnable(boolean isCloseEnable) {
		return putSafe(this, "close", isCloseEnable);
	}

	public SelectOption setLanguage(String languageType) {
		return putSafe(this, "language", languageType);
	}

	public String getLanguage() {
		return this.optString("language");
	}

	public String getGameId() {
		return this.optString("gameId");
	}

	public SelectOption setGameId(String gameId) {
		return putSafe(this, "gameId", gameId);
	}
}
