package com.transsion.gamecore.httprequest;

/**
 * The settings RetrofitHelper builds its clients with: present means timeouts, the shared header
 * interceptor and the initializer's executor.
 */
public class RetrofitConfig {
}
