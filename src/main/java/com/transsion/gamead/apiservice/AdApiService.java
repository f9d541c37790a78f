/*
 * Retrofit call for the float-ad list: POSTs a RequestFormat to game/ad/float/list, relative to
 * the base URL, and returns an EncryptResponseFormat.
 */
package com.transsion.gamead.apiservice;

import com.transsion.gamecore.bean.EncryptResponseFormat;
import com.transsion.gamecore.bean.RequestFormat;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AdApiService {

    @POST("game/ad/float/list")
    Call<EncryptResponseFormat> requestFloatAdList(@Body RequestFormat requestFormat);
}
