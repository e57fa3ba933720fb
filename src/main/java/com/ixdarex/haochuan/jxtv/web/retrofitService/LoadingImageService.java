/*
 * GETs a caller-supplied URL and emits the body decoded as an ImageDataResponse.
 */
package com.ixdarex.haochuan.jxtv.web.retrofitService;

import com.ixdarex.haochuan.jxtv.model.ImageDataResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface LoadingImageService {
    @GET
    Observable<ImageDataResponse> getObservable(@Url String url);

}
