/*
 * Holds the Request it was created with in a final field.
 */
package com.transsion.http.request;

/**
 * The body of a request.
 */
public class RequestBody {
    private final Request request;

    public RequestBody(Request request) {
        this.request = request;
    }
}
