/*
 * Performs one blocking HTTP or HTTPS request over java.net connections and turns the result into
 * an HttpResponse holding the status code, headers and fully buffered body bytes. The nested
 * Builder checks the URL, picks HTTPS from its scheme, appends GET parameters to the query and
 * fills in default timeouts before it constructs the connector. doConnect then runs one of two
 * near-identical paths. Each path sends the headers, adds a UTF-8 body for methods other than GET
 * and DELETE, reads the success or error stream, unzips gzip content and stores the results in
 * instance fields that doConnect reads once the path returns. Failures surface as IOException, or
 * as IllegalArgumentException for bad arguments.
 */
package com.renrovan.network.http;

import android.text.TextUtils;

import com.renrovan.network.utils.Debug;
import com.renrovan.network.utils.ErrorUtils;
import com.renrovan.network.utils.InputStreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpConnect {

	/**
	 * Applied in milliseconds to both the connect and read timeouts when the builder holds zero or
	 * a negative value.
	 */
	public static final int DEFAULT_TIMEOUT = 30000;

	private String url;
	private String method;
	private Params parameter;
	private HttpHeaders headers;
	private int connectTimeout;
	private int readTimeout;
	private boolean isHttps;

	/**
	 * Written by the connect paths and read by doConnect afterwards, so concurrent doConnect calls
	 * on one instance would share these fields.
	 */
	private HttpHeaders responseHeader;
	private int responseCode;
	private InputStream responseStream;
	/**
	 * The body is read fully into memory so the streams can be closed in finally before
	 * HttpResponse is built.
	 */
	private byte[] responseStreamByte;

	HttpConnect(Builder builder) {
		url = builder.url;
		method = builder.method;
		parameter = builder.parameter;
		connectTimeout = builder.connectTimeout;
		readTimeout = builder.readTimeout;
		isHttps = builder.isHttps;
		headers = builder.headers;
	}

	/**
	 * Dispatches on the scheme detected in Builder.build; if the chosen path throws, no
	 * HttpResponse is built.
	 */
	public HttpResponse doConnect() throws Exception {

		if (isHttps) {
			this.doHttpsConnect();
		} else {
			this.doHttpConnect();
		}
		return new HttpResponse.Builder()
				.code(responseCode)
				.responseStream(responseStreamByte)
				.header(responseHeader)
				.build();
	}

	private void doHttpConnect() throws Exception {
		HttpURLConnection conn = null;
		OutputStream outputStream = null;
		try {
			// This IllegalArgumentException is caught below and rethrown with the URL prefixed to
			// its message.
			if(TextUtils.isEmpty(url) || TextUtils.isEmpty(method)){
				throw new IllegalArgumentException("request url or method is nullOrEmpty.");
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			String contentType = null;

			// Copies every caller header as given and remembers a Content-Type written in any
			// letter case, so the body branch keeps it instead of the default.
			if (headers != null && headers.getHeaderMaps() != null) {
				Iterator<String> iterator = headers.getHeaderMaps().keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					conn.setRequestProperty(key, headers.getHeaderValue(key));
					if (key != null && key.equalsIgnoreCase("Content-Type")) {
						contentType = headers.getHeaderValue(key);
					}
				}
			}
			// GET and DELETE send no body, and build appends parameters to the URL only for GET,
			// so a DELETE's parameters reach neither the URL nor the body.
			if (method.equalsIgnoreCase("GET") || method.equalsIgnoreCase("DELETE")) {
				conn.setRequestMethod(method.toUpperCase());
			} else {
				conn.setRequestMethod(method.toUpperCase());
				// Form encoding is used only when the caller gave no Content-Type or an empty one.
				if (contentType == null || contentType.length() <= 0) {
					contentType = "application/x-www-form-urlencoded";
				}
				conn.setRequestProperty("Content-Type", contentType);

				// Output must be enabled before getOutputStream is called, or the connection
				// rejects writing a request body.
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);

				byte[] postData = null;
				// Content-Length is the length of the array from toBytes. With a null parameter it
				// is 0 and nothing is written.
				if (parameter != null) {
					postData = parameter.toBytes("UTF-8");
				}
				/**
				 * 设置Content-Length
				 */
				conn.setRequestProperty("Content-Length", Long.toString(postData != null ? postData.length : 0));
				Debug.D("Connect http " + method + ". " + conn.getRequestProperty("Content-Type") + " " + conn.getRequestProperty("Content-Length"));
				if (postData != null) {
					outputStream = conn.getOutputStream();
					outputStream.write(postData);
					outputStream.flush();
				}
			}

			// getResponseCode sends the request. For codes of 400 and above, getInputStream would
			// throw, so the body comes from getErrorStream, which can be null when there is no
			// body.
			responseCode = conn.getResponseCode();
			if (responseCode >= 400) {
				responseStream = conn.getErrorStream();
			} else {
				responseStream = conn.getInputStream();
			}

			this.responseHeader = new HttpHeaders.Builder().header(conn.getHeaderFields()).build();
			if (responseStream != null) {
				// Only an exact lower-case "gzip" Content-Encoding is unwrapped; any other
				// encoding is returned as raw bytes.
				String contentEncoding = conn.getContentEncoding();
				if ("gzip".equals(contentEncoding)) {
					responseStream = new GZIPInputStream(responseStream);
				}
			}
			// A null stream, such as an error status with no body, counts as failure. The
			// IOException catch below rewraps it as an I/O error.
			if (responseStream == null) {
				throw new IOException("Failed to get response stream.");
			}
			responseStreamByte = InputStreamUtils.InputStreamToByte(responseStream);

		} catch (MalformedURLException e) {
			// Catch order matters. The IOException subclasses, and SSLHandshakeException as a
			// subclass of SSLException, must come before their parents, or their own messages
			// would never be chosen.
			throw new IOException("Invalid URL:" + url + ";" + e.getMessage(), e);
		} catch (UnknownHostException e) {
			throw new IOException("Unknown host:" + url + ";" + e.getMessage(), e);
		} catch (SocketTimeoutException e) {
			throw new IOException("SocketTimeoutException:"+e.getMessage(), e);
		} catch (SSLHandshakeException e) {
			throw new IOException("SSL handshake failed: " + e.getMessage(), e);
		} catch (SSLException e) {
			throw new IOException("SSL error occurred: " + e.getMessage(), e);
		} catch (IOException e) {
			throw new IOException("I/O error occurred: " + e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			// Argument errors keep their type so callers can tell them apart from network
			// failures; any other exception becomes an IOException.
			throw new IllegalArgumentException("Invalid argument:" + url + ";" + e.getMessage(), e);
		} catch (Exception e) {
			throw new IOException("Unexpected error: " + e.getMessage(), e);
		} finally {
			try {
				conn.disconnect();
			} catch (Exception e3) {
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e4) {
				}
			}
			try {
				if (responseStream != null) {
					responseStream.close();
				}
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Same flow as doHttpConnect, plus its own TLS socket factory and hostname verifier; close
	 * errors here are logged instead of dropped.
	 */
	private void doHttpsConnect() throws Exception {
		HttpsURLConnection conn = null;
		OutputStream outputStream = null;
		try {
			if(TextUtils.isEmpty(url) || TextUtils.isEmpty(method)){
				throw new IllegalArgumentException("request url or method is nullOrEmpty.");
			}
			SSLContext sc = SSLContext.getInstance("TLS");
			// Null managers and a null random source make JSSE use its default key managers, trust
			// store and SecureRandom.
			sc.init(null, null, null);
			conn = (HttpsURLConnection) new URL(url).openConnection();
			conn.setSSLSocketFactory(sc.getSocketFactory());
			// Hostname checking uses the Apache strict verifier instead of the connection's
			// default verifier.
			conn.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);

			String contentType = null;
			if (headers != null && headers.getHeaderMaps() != null) {
				Iterator<String> iterator = headers.getHeaderMaps().keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					conn.setRequestProperty(key, headers.getHeaderValue(key));
					if (key != null && key.equalsIgnoreCase("Content-Type")) {
						contentType = headers.getHeaderValue(key);
					}
				}
			}

			if (method.equalsIgnoreCase("GET") || method.equalsIgnoreCase("DELETE")) {
				conn.setRequestMethod(method.toUpperCase());
			} else {
				conn.setRequestMethod(method.toUpperCase());
				if (contentType == null || contentType.length() <= 0) {
					contentType = "application/x-www-form-urlencoded";
				}

				conn.setRequestProperty("Content-Type", contentType);

				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				byte[] postData = null;
				if (parameter != null) {
					postData = parameter.toBytes("UTF-8");
				}

				conn.setRequestProperty("Content-Length", Long.toString(postData != null ? postData.length : 0));
				Debug.D("Connect https "+method + ". "+ conn.getRequestProperty("Content-Type") + " " + conn.getRequestProperty("Content-Length"));
				if (postData != null) {
					outputStream = conn.getOutputStream();
					outputStream.write(postData);
					outputStream.flush();
				}
			}
			responseCode = conn.getResponseCode();
			if (responseCode >= 400) {
				responseStream = conn.getErrorStream();
			} else {
				responseStream = conn.getInputStream();
			}
			this.responseHeader = new HttpHeaders.Builder().header(conn.getHeaderFields()).build();
			if (responseStream != null) {
				String contentEncoding = conn.getContentEncoding();
				if ("gzip".equals(contentEncoding)) {
					responseStream = new GZIPInputStream(responseStream);
				}
			}
			if (responseStream == null) {
				throw new IOException("Failed to get response stream.");
			}

			responseStreamByte = InputStreamUtils.InputStreamToByte(responseStream);
		} catch (MalformedURLException e) {
			throw new IOException("Invalid URL:" + url + ";" + e.getMessage(), e);
		} catch (UnknownHostException e) {
			throw new IOException("Unknown host:" + url + ";" + e.getMessage(), e);
		} catch (SocketTimeoutException e) {
			throw new IOException("SocketTimeoutException:"+e.getMessage(), e);
		} catch (SSLHandshakeException e) {
			throw new IOException("SSL handshake failed: " + e.getMessage(), e);
		} catch (SSLException e) {
			throw new IOException("SSL error occurred: " + e.getMessage(), e);
		} catch (IOException e) {
			throw new IOException("I/O error occurred: " + e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Invalid argument:" + url + ";" + e.getMessage(), e);
		} catch (Exception e) {
			throw new IOException("Unexpected error: " + e.getMessage(), e);
		} finally {
			try {
				conn.disconnect();
			} catch (Exception e3) {
				ErrorUtils.printExceptionInfo(e3, null);
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e4) {
					ErrorUtils.printExceptionInfo(e4, null);
				}
			}
			try {
				if (responseStream != null) {
					responseStream.close();
				}
			} catch (Exception e2) {
				ErrorUtils.printExceptionInfo(e2, null);
			}
		}
	}

	/**
	 * Holds request settings in package-visible fields that the HttpConnect constructor copies;
	 * build also sets isHttps and may rewrite url.
	 */
	public static class Builder {

		String url;

		String method;

		int connectTimeout;

		int readTimeout;

		HttpHeaders headers;

		Params parameter;

		boolean isHttps;

		public Builder() {
		}

		public Builder url(String url) {
			this.url = url;
			return this;
		}

		public Builder method(String method) {
			this.method = method;
			return this;
		}

		public Builder connectTimeout(int connectTimeout) {
			this.connectTimeout = connectTimeout;
			return this;
		}

		public Builder readTimeout(int readTimeout) {
			this.readTimeout = readTimeout;
			return this;
		}

		public Builder parameter(Params parameter) {
			this.parameter = parameter;
			return this;
		}

		public Builder headers(HttpHeaders headers) {
			this.headers = headers;
			return this;
		}

		private boolean checkUrlProtocol() {
			if (url.regionMatches(true, 0, "http:", 0, 5)) {
				isHttps = false;
			} else if (url.regionMatches(true, 0, "https:", 0, 6)) {
				isHttps = true;
			} else {
				return false;
			}
			return true;
		}

		private void prepareGetParameterUrl() {
			HttpParam _httpParam = (parameter instanceof HttpParam) ? (HttpParam) parameter : null;
			HashMap<String, Object> _parameters = _httpParam != null ? _httpParam.parameters : null;
			if (_parameters != null && _parameters.size() > 0) {
				if (url.contains("=")) {
					url += "&";
				} else {
					url += "?";
				}
				url += parameter.toString();
			}
		}

		/**
		 * Order matters: the URL must be non-empty before the scheme test reads it, and the scheme
		 * is checked before any GET query is appended.
		 */
		public HttpConnect build() {
			if (TextUtils.isEmpty(url)) {
				throw new IllegalArgumentException("url不能为空");
			}
			if (!checkUrlProtocol()) {
				throw new IllegalArgumentException("url不合法:" + url);
			}
			if (method.equalsIgnoreCase("GET")) {
				prepareGetParameterUrl();
			}
			if (connectTimeout <= 0) {
				connectTimeout = DEFAULT_TIMEOUT;
			}
			if (readTimeout <= 0) {
				readTimeout = DEFAULT_TIMEOUT;
			}
			return new HttpConnect(this);
		}

		
	}

}
