/*
 * Issues a GET to a caller-supplied URL and emits the response body decoded as a StatusResponse.
 */
package com.ixdarex.haochuan.jxtv.web.retrofitService;

import com.ixdarex.haochuan.jxtv.model.StatusResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface CommitJoinActivityResultService {
    @GET
    Observable<StatusResponse> getObservable(@Url String url);

}
