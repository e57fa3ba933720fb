/*
 * GETs a caller-supplied URL and emits the body decoded as a StatusDataResponse.
 */
package com.ixdarex.haochuan.jxtv.web.retrofitService;

import com.ixdarex.haochuan.jxtv.model.StatusDataResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface JoinActivityService {
    @GET
    Observable<StatusDataResponse> getObservable(@Url String url);

}
