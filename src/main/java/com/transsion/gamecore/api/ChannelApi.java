/*
 * Retrofit call for channel sync: POSTs a RequestFormat to game/channel/sync and returns the
 * EncryptResponseFormat reply.
 */
package com.transsion.gamecore.api;

import com.transsion.gamecore.bean.EncryptResponseFormat;
import com.transsion.gamecore.bean.RequestFormat;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ChannelApi {

    @POST("game/channel/sync")
    Call<EncryptResponseFormat> syncChannel(@Body RequestFormat requestFormat);
}
