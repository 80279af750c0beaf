package com.renrovan.network.http;

/**
 * Per-request options handed to HttpManager.request; none are read yet.
 */
public class Options {
}
