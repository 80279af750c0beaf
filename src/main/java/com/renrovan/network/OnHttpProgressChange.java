package com.renrovan.network;

/**
 * Handed to HttpManager.request for the request and response bodies; nothing reports progress yet.
 */
public interface OnHttpProgressChange {
}
