/*
 * Gives subclasses one Retrofit instance bound to the TV backend base URL, set up so service
 * interfaces return RxJava2 Observables with Gson-decoded bodies.
 */
package com.ixdarex.haochuan.jxtv.web.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BaseApi {
    protected String baseUrl;
    protected Retrofit retrofit;

    public BaseApi() {
        baseUrl = "http://tv-api.example:8018/tv/";

        // Each instance builds its own OkHttpClient with 10-second connect, write and read
        // timeouts; Retrofit requires the base URL's trailing slash.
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
}
