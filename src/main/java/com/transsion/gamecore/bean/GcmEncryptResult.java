/*
 * Wraps the RequestFormat that DataParse.requestFormat produces; the helpers pass its
 * requestFormat field to the API call and treat a null wrapper as a formatting failure.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.NonNull;

public class GcmEncryptResult {
    public final RequestFormat requestFormat;

    public GcmEncryptResult(RequestFormat requestFormat) {
        this.requestFormat = requestFormat;
    }

    @Override
    @NonNull
    public String toString() {
        return "GcmEncryptResult{" +
                "requestFormat=" + requestFormat +
                '}';
    }
}
