/*
 * Retrofit interface with one call, which POSTs an encrypted RequestFormat to game/sign/upload and
 * gets an EncryptResponseFormat reply.
 */
package com.transsion.gamecore.api;

import com.transsion.gamecore.bean.EncryptResponseFormat;
import com.transsion.gamecore.bean.RequestFormat;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SignUploadApi {

    @POST("game/sign/upload")
    Call<EncryptResponseFormat> uploadSign(@Body RequestFormat requestFormat);
}
