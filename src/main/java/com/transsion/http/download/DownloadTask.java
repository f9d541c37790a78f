package com.transsion.http.download;

/**
 * A download that an engine runs.
 */
public class DownloadTask {
}
