/*
 * GETs whatever URL the caller passes via @Url; an absolute URL replaces the base. The body is
 * decoded as a DataResponse.
 */
package com.ixdarex.haochuan.jxtv.web.retrofitService;

import com.ixdarex.haochuan.jxtv.model.DataResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface CollectWatchService {
    @GET
    Observable<DataResponse> getObservable(@Url String url);

}
