/*
 * Built only through its Builder, because the constructor is package-private; HttpHandler.Call
 * reads the package-private fields directly when it builds a connection.
 */
package com.renrovan.network.http;

/**
 * What to send: URL, method, headers and parameters.
 */
public class Request {
	final String url;
	final String method;
	final HttpHeaders headers;
	final Params parameter;

	Request(Builder builder) {
		url = builder.url;
		method = builder.method;
		headers = builder.headers;
		parameter = builder.parameter;
	}

	public static class Builder {
		String url;
		String method;
		HttpHeaders headers;
		Params parameter;

		public Builder url(String url) {
			this.url = url;
			return this;
		}

		public Builder headers(HttpHeaders headers) {
			this.headers = headers;
			return this;
		}

		public Builder parameter(Params parameter) {
			this.parameter = parameter;
			return this;
		}

		/**
		 * This builder checks nothing, so any method, null included, is passed on as given.
		 */
		public Builder setMethod(String method) {
			this.method = method;
			return this;
		}

		public Request build() {
			return new Request(this);
		}
	}
}
