/*
 * Subclasses turn their parameters into bytes in the named charset for sending.
 */
package com.renrovan.network.http;

import java.io.UnsupportedEncodingException;

/**
 * A request's parameters: the body of a POST, and for a GET with an HttpParam, the query.
 */
public abstract class Params {

	public abstract byte[] toBytes(String charset) throws UnsupportedEncodingException;
}
