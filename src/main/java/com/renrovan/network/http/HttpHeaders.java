/*
 * Wraps a map from header name to its values. The builder's map is kept as given, not copied, so
 * later changes to that map show in the headers.
 */
package com.renrovan.network.http;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

/**
 * Header names with their values, for a request or a response. Names are matched as stored.
 */
public class HttpHeaders {
	private final Map<String, List<String>> headerMaps;

	HttpHeaders(Builder builder) {
		headerMaps = builder.headerMaps;
	}

	public Map<String, List<String>> getHeaderMaps() {
		return headerMaps;
	}

	/**
	 * All values of the header joined by ", ", or null when it is absent.
	 */
	public String getHeaderValue(String name) {
		// A null map counts as a missing header. A name stored as Content-Type is not found by
		// content-type. Example: the values [gzip, deflate] give "gzip, deflate".
		List<String> values = headerMaps != null ? headerMaps.get(name) : null;
		return values == null ? null : TextUtils.join(", ", values);
	}

	public static class Builder {
		Map<String, List<String>> headerMaps;

		public Builder header(Map<String, List<String>> headers) {
			this.headerMaps = headers;
			return this;
		}

		public HttpHeaders build() {
			return new HttpHeaders(this);
		}
	}
}
