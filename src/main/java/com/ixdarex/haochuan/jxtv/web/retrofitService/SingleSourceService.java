/*
 * GETs a caller-supplied URL and keeps the body as Gson's untyped Object.
 */
package com.ixdarex.haochuan.jxtv.web.retrofitService;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface SingleSourceService {
    @GET
    Observable<Object> getObservable(@Url String url);

}
