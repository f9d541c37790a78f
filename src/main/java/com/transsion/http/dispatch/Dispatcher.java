/*
 * Pairs each call with its callback as a two-element array appended to a deque; dispatch is
 * synchronized, so adds from several threads keep a single order.
 */
package com.transsion.http.dispatch;

import com.transsion.http.RequestCall;
import com.transsion.http.impl.IHttpCallback;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Queues the calls of one RequestCall with their callbacks, in order.
 */
public class Dispatcher {
    private final Deque<Object[]> readyCalls = new ArrayDeque<>();

    public synchronized void dispatch(RequestCall call, IHttpCallback callback) {
        readyCalls.add(new Object[]{call, callback});
    }
}
