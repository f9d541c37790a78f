/*
 * A Retrofit callback base for encrypted-envelope responses. On a 2xx response, onResult gets ok
 * only when the status is "success", together with any non-blank data that DataParse parses into
 * the subclass's type argument. Other HTTP statuses read the error body and call onError.
 * Transport failures log and call onError with code -1. onFinish runs last with state 1, 2 or 3
 * for these cases.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.gamecore.util.DataParse;
import com.transsion.gamecore.util.GameSDKUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class EncryptCB<T> implements Callback<EncryptResponseFormat> {
    @Override
    public final void onResponse(@NonNull Call<EncryptResponseFormat> call, @NonNull Response<EncryptResponseFormat> response) {
        boolean success = response.isSuccessful();
        int httpCode = response.code();
        T result = null;
        String errorBody = null;
        boolean ok = false;

        if (success) {
            int code = 0;
            EncryptResponseFormat responseFormat = response.body();
            if (responseFormat != null && responseFormat.status.equals("success")) {
                // 1000 is the only code treated as ok below; any other status leaves the code at
                // 0.
                code = 1000;
            }
            if (responseFormat != null) {
                // Data is parsed whatever the status, so onResult may get a non-null result while
                // ok is false.
                if (responseFormat.data != null && responseFormat.data.trim().length() > 0) {
                    // the payload type is the type argument of the concrete subclass
                    ParameterizedType parameterizedType = (ParameterizedType) getClass().getGenericSuperclass();
                    Objects.requireNonNull(parameterizedType);
                    // Example: new EncryptCB<String>() {...} gives String as types[0]. The cast
                    // above holds only for a direct subclass that has a concrete argument; a
                    // deeper subclass gets a plain Class and the cast throws.
                    Type[] types = parameterizedType.getActualTypeArguments();
                    result = DataParse.responseParse(types[0], responseFormat.data, call.request().url().toString());
                }
            }
            ok = 1000 == code;
            if (!ok && responseFormat != null) {
                // Non-success replies are logged with their status and the raw data field.
                GameSDKUtils.logger.error("Network error, url:" + call.request().url() + " status:" + responseFormat.status + " msg:" + responseFormat.data);
            }
            onResult(ok, code, result);
            GameSDKUtils.logger.debug("Response success: result = " + (result == null ? "null" : result.toString()));
        } else {
            ResponseBody responseBody = response.errorBody();
            String message = response.message();
            try {
                if (responseBody != null) {
                    errorBody = responseBody.string();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            GameSDKUtils.logger.debug("Response error: message = " + message + " body = " + errorBody);
            onError(httpCode, message, errorBody);
        }
        // State 1 means a 2xx response and 2 means any other HTTP status; ok is false whenever
        // onResult was not called.
        onFinish(success ? 1 : 2, ok);

    }

    public abstract void onResult(boolean success, int code, @Nullable T result);

    public void onError(int httpCode, String message, String body) {

    }

    public void onFinish(int state, boolean success) {

    }

    @Override
    public final void onFailure(@NonNull Call<EncryptResponseFormat> call, @NonNull Throwable t) {
        handleFailure(call, t);
        onFinish(3, false);
    }

    /**
     * Reports a transport failure to onError as HTTP code -1, with the exception message as both
     * message and body. An override that skips super loses that call, though onFinish(3, false)
     * still follows.
     */
    public void handleFailure(@NonNull Call<EncryptResponseFormat> call, @NonNull Throwable t) {
        GameSDKUtils.logger.error("Request failed: " + call.request().url() + " " + t.getMessage());
        onError(-1, t.getMessage(), t.getMessage());
    }

}
