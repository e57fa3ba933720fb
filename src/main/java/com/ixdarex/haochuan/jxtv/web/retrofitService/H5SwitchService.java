/*
 * GETs the URL passed by the caller and emits the body decoded as an EquipPowerResponse.
 */
package com.ixdarex.haochuan.jxtv.web.retrofitService;

import com.ixdarex.haochuan.jxtv.model.EquipPowerResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface H5SwitchService {
    @GET
    Observable<EquipPowerResponse> getObservable(@Url String url);

}
