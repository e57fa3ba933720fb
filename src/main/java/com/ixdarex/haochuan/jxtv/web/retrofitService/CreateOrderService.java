/*
 * GETs the caller-supplied URL and emits its body decoded into a TextDataResponse.
 */
package com.ixdarex.haochuan.jxtv.web.retrofitService;

import com.ixdarex.haochuan.jxtv.model.TextDataResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface CreateOrderService {
    @GET
    Observable<TextDataResponse> getObservable(@Url String url);

}
