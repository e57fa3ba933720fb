/*
 * Builds a standalone Retrofit client for the order host and hands out CheckQueryService proxies.
 * The client uses the same 10-second timeouts, Gson converter and RxJava2 adapter as BaseApi.
 */
package com.ixdarex.haochuan.jxtv.web.api;

import com.ixdarex.haochuan.jxtv.web.retrofitService.CheckQueryService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class CheckQueryApi {
    protected String baseUrl;
    protected Retrofit retrofit;

    public CheckQueryApi() {
        // The relative path "order/checkPwdExisted" resolves against this base to
        // ".../ord-api//order/checkPwdExisted", keeping the double slash.
        baseUrl = "http://203.0.113.10:8080/ord-api//";

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Creates a new service proxy on each call; every proxy shares the client built in the
     * constructor.
     */
    public CheckQueryService getCheckQueryService() {
        return retrofit.create(CheckQueryService.class);
    }
}
