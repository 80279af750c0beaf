/*
 * Collects form parameters and serialises them; toBytes encodes the toString text in the named
 * charset.
 */
package com.renrovan.network.http;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form parameters, URL-encoded as k=v&k2=v2 in the order they were put.
 */
public class HttpParam extends Params {
	/**
	 * A LinkedHashMap, so toString keeps put order; putting a key again replaces its value but
	 * keeps the key's first place.
	 */
	final HashMap<String, Object> parameters = new LinkedHashMap<>();

	public HttpParam put(String key, Object value) {
		parameters.put(key, value);
		return this;
	}

	@Override
	public byte[] toBytes(String charset) throws UnsupportedEncodingException {
		return toString().getBytes(charset);
	}

	@Override
	public String toString() {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, Object> entry : parameters.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			// Values go through String.valueOf, so put("name", "a b").put("n", 1) gives
			// name=a%20b&n=1.
			query.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(String.valueOf(entry.getValue())));
		}
		return query.toString();
	}
}
