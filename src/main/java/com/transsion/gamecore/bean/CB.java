/*
 * A Retrofit callback base that unwraps a ResponseFormat envelope and reports through onResult,
 * onError and onFinish. On a 2xx response, onResult gets ok only when the envelope code is 1000,
 * and only then the payload. Other HTTP statuses read the error body and call onError. Transport
 * failures go to handleFailure. onFinish runs after these with state 1, 2 or 3 for the three
 * cases.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class CB<T> implements Callback<ResponseFormat<T>> {

    @Override
    public final void onResponse(@NonNull Call<ResponseFormat<T>> call, @NonNull Response<ResponseFormat<T>> response) {
        boolean success = response.isSuccessful();
        int httpCode = response.code();
        T result = null;
        String errorBody = null;
        boolean ok = false;

        if (success) {
            ResponseFormat<T> responseFormat = response.body();
            // With a null body the code stays 0, so the call counts as not ok and onResult gets a
            // null result.
            int code = 0;
            if (responseFormat != null) {
                code = responseFormat.code;
            }
            ok = 1000 == code;
            if (ok) {
                result = responseFormat.result;
            }
            onResult(ok, code, result);
        } else {
            ResponseBody responseBody = response.errorBody();
            String message = response.message();
            try {
                if (responseBody != null) {
                    // The error body can be read only once; an IOException leaves the body null
                    // for onError.
                    errorBody = responseBody.string();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            onError(httpCode, message, errorBody);
        }
        // State 1 means a 2xx response and 2 means any other HTTP status.
        onFinish(success ? 1 : 2, ok);
    }

    public abstract void onResult(boolean success, int code, @Nullable T result);

    public void onError(int httpCode, String message, String body) {

    }

    public void onFinish(int state, boolean success) {

    }


    @Override
    public final void onFailure(@NonNull Call<ResponseFormat<T>> call, @NonNull Throwable t) {
        handleFailure(call, t);
        onFinish(3, false);
    }

    /**
     * Does nothing by default, so unless this is overridden, subclasses see failures only through
     * onFinish(3, false).
     */
    public void handleFailure(@NonNull Call<ResponseFormat<T>> call, @NonNull Throwable t) {

    }

}
