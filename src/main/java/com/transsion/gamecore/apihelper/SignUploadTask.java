/*
 * Wraps SignUploadHelper.requestUploadSign in a Runnable so the upload can be posted as a task;
 * the observer it was made for stays in a final field.
 */
package com.transsion.gamecore.apihelper;

/**
 * Uploads the signature again for the observer that saw the network come back.
 */
class SignUploadTask implements Runnable {
    final SignUploadObserver observer;

    SignUploadTask(SignUploadObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        SignUploadHelper.requestUploadSign();
    }
}
