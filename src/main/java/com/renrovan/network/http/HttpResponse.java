/*
 * An immutable holder made by its Builder. The body array is stored without a copy, and code, body
 * and headers stay 0 or null when the builder never set them.
 */
package com.renrovan.network.http;

/**
 * A finished response: status code, the whole body and the response headers.
 */
public class HttpResponse {
	private final int code;
	private final byte[] body;
	private final HttpHeaders headers;

	HttpResponse(Builder builder) {
		code = builder.code;
		// The builder's responseStream field already holds the whole body as bytes, not a stream.
		body = builder.responseStream;
		headers = builder.headers;
	}

	public int getCode() {
		return code;
	}

	public byte[] getBody() {
		return body;
	}

	public HttpHeaders getHeaders() {
		return headers;
	}

	public static class Builder {
		int code;
		byte[] responseStream;
		HttpHeaders headers;

		public Builder code(int code) {
			this.code = code;
			return this;
		}

		public Builder responseStream(byte[] responseStream) {
			this.responseStream = responseStream;
			return this;
		}

		public Builder header(HttpHeaders headers) {
			this.headers = headers;
			return this;
		}

		public HttpResponse build() {
			return new HttpResponse(this);
		}
	}
}
