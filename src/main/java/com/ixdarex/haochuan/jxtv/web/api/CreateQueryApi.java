/*
 * Builds its own Retrofit client for the order host rather than extending BaseApi, and exposes
 * CreateQueryService proxies. The client reuses the 10-second timeouts, Gson converter and RxJava2
 * adapter.
 */
package com.ixdarex.haochuan.jxtv.web.api;

import com.ixdarex.haochuan.jxtv.web.retrofitService.CreateQueryService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class CreateQueryApi {
    protected String baseUrl;
    protected Retrofit retrofit;

    public CreateQueryApi() {
        // The relative path "order/create" resolves against this base to
        // ".../ord-api//order/create", with the double slash kept.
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
     * Each call returns a fresh proxy backed by the retrofit instance built in the constructor.
     */
    public CreateQueryService getCreateQueryService() {
        return retrofit.create(CreateQueryService.class);
    }
}
