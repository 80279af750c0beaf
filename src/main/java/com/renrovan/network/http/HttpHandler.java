/*
 * Turns a Request into an HttpResponse. A handler made once by Builder keeps the two timeouts, and
 * newCall wraps a Request. Call.request copies the request's URL, method, headers and parameters,
 * plus the handler's timeouts, into a fresh HttpConnect and runs its doConnect.
 */
package com.renrovan.network.http;

/**
 * Holds the timeouts; each call runs one request through an HttpConnect.
 */
public class HttpHandler {
	private final int connectTimeout;
	private final int readTimeout;

	HttpHandler(Builder builder) {
		connectTimeout = builder.connectTimeout;
		readTimeout = builder.readTimeout;
	}

	public Call newCall(Request request) {
		return new Call(request);
	}

	/**
	 * An inner class, so each Call reads the timeouts of the handler that made it; request builds
	 * a new HttpConnect on every call.
	 */
	public class Call {
		private final Request request;

		Call(Request request) {
			this.request = request;
		}

		public HttpResponse request() throws Exception {
			return new HttpConnect.Builder()
					.url(request.url)
					.method(request.method)
					.headers(request.headers)
					.parameter(request.parameter)
					.connectTimeout(connectTimeout)
					.readTimeout(readTimeout)
					.build()
					.doConnect();
		}
	}

	public static class Builder {
		/**
		 * Timeouts that are never set stay 0 and are passed to HttpConnect as they are.
		 */
		int connectTimeout;
		int readTimeout;

		public Builder connectTimeout(int connectTimeout) {
			this.connectTimeout = connectTimeout;
			return this;
		}

		public Builder readTimeout(int readTimeout) {
			this.readTimeout = readTimeout;
			return this;
		}

		public HttpHandler build() {
			return new HttpHandler(this);
		}
	}
}
