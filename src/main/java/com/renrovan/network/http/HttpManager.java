/*
 * Offers one synchronous request call. It builds a handler with fixed 12-second timeouts and a
 * request, runs it, and reports either the HttpResponse or the failure message inside a Result
 * instead of throwing.
 */
package com.renrovan.network.http;

import com.renrovan.network.OnHttpProgressChange;
import com.renrovan.network.Result;
import com.renrovan.network.utils.Debug;

public class HttpManager {
	private static final int TIMEOUT = 12000;

    /**
     * Http请求
     * @param url 请求URL
     * @param method 请求方法
     * @param headers 头参数
     * @param parameter 参数
     */
	public Result<HttpResponse> request(String url, String method, HttpHeaders.Builder headers, Params parameter, Options options,
                                        OnHttpProgressChange requestBodyChange, OnHttpProgressChange responseBodyChange){
		Result<HttpResponse> result = null;
		try {
			// A null or empty method falls back to GET, and the method is passed on in lower case.
			if(method == null || method.length() <= 0){
				method = "GET";
			}
			HttpHandler handler = new HttpHandler.Builder()
					.connectTimeout(TIMEOUT)
					.readTimeout(TIMEOUT)
					.build();
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .headers(headers != null ? headers.build() : null)
                    .parameter(parameter)
                    .setMethod(method.toLowerCase());
            Request request = requestBuilder.build();
			HttpResponse httpresp = handler.newCall(request).request();
			result = new Result<HttpResponse>().setSucceed(true).setData(httpresp);

		} catch (Throwable e) {
			Debug.D("HttpManager request failed, ex:" + e);
			result = new Result<HttpResponse>(false, e.getMessage());
		}
		
		return result;
	}

}
