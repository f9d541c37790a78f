package com.transsion.http.impl;

/**
 * Receives the outcome of an enqueued request.
 */
public interface IHttpCallback {
}
