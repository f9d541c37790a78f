/*
 * Two static ints read as the cache's size in megabytes and its age in hours; both start at 0.
 */
package com.transsion.http;

/**
 * Settings of the HTTP cache; its class is also the lock the download engines create under.
 * A value of 0 or less means the default (100 MB, 10 days).
 */
public class HttpClient {
    public static int cacheSizeMb;
    public static int cacheAgeHours;
}
