/*
 * Downloads one URL asynchronously with a shared OkHttp client and writes the response body into a
 * folder under the app's files directory. download enqueues the request, and OkHttp runs the
 * callback on its own thread. That callback resolves the folder, streams the body to disk in
 * 2048-byte chunks and reports to the listener on the same thread. A network failure, or any
 * exception while writing, ends in onDownloadFailed with the request URL. A completed copy ends in
 * onDownloadSuccess with the written file.
 */
package com.transsion.gamead.impl.floatad;

import com.transsion.core.CoreUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Saves a file fetched with OkHttp into a folder under the app's files directory. The file is
 * named after the URL's last path part.
 */
public class AdFileDownloader {

    /**
     * One client serves every download, so all calls share its connection pool and dispatcher
     * threads.
     */
    private final OkHttpClient client;
    private static AdFileDownloader instance;

    public interface DownloadListener {
        void onDownloadSuccess(String url, File file);

        void onDownloadFailed(String url, String msg);
    }

    private AdFileDownloader() {
        client = new OkHttpClient();
    }


    /**
     * Creates the instance on the first call, and every later call returns that same object and
     * client.
     */
    public static AdFileDownloader getInstance() {
        if (instance == null) {
            instance = new AdFileDownloader();
        }
        return instance;
    }

    public void download(final String url, final String dirName, DownloadListener listener) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(call.request().url().toString(), e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] buffer = new byte[2048];
                // This runs before the try, so an exception from creating the folder propagates
                // out of onResponse and does not reach the listener.
                String fileDir = getAppFileDir(dirName);
                InputStream is = null;
                FileOutputStream fos = null;
                // Any exception while reading or writing, including a missing body or an error
                // status, is reported through onDownloadFailed. Bytes already written stay in the
                // file.
                try {
                    is = response.body().byteStream();
                    // The body stream is opened before the status check, so the finally block
                    // still closes it for an error response.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    response.body().contentLength();

                    // 下载文件
                    File file = new File(fileDir, getFileNameFromUrl(url));
                    fos = new FileOutputStream(file);
                    int len;
                    // read returns -1 at end of stream, and only the len bytes actually read are
                    // written, because the last chunk usually fills less than the whole buffer.
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        // Progress callback does nothing.
                        call.request().url().toString();
                        listener.getClass();
                    }
                    fos.flush();
                    listener.onDownloadSuccess(call.request().url().toString(), file);
                } catch (Exception e) {
                    listener.onDownloadFailed(call.request().url().toString(), e.getMessage());
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    private String getAppFileDir(String dirName) throws IOException {
        File filesDir = CoreUtil.getContext().getFilesDir();
        File file = new File(filesDir, dirName);
        // mkdirs returns false when the folder already exists or cannot be made. In that case
        // createNewFile is tried at the same path, and the path is returned either way.
        if (!file.mkdirs()) {
            file.createNewFile();
        }
        return file.getAbsolutePath();
    }

    private String getFileNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

}
