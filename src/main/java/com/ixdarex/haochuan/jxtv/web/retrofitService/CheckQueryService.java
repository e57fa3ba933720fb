/*
 * Declares a form-encoded POST to order/checkPwdExisted that sends deviceId, deviceCode and t, and
 * emits the Gson-decoded ServiceResult.
 */
package com.ixdarex.haochuan.jxtv.web.retrofitService;

import com.ixdarex.haochuan.jxtv.model.ServiceResult;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CheckQueryService {
    @POST("order/checkPwdExisted")
    @FormUrlEncoded
    Observable<ServiceResult> getObservable(@Field("deviceId") String deviceId,
                                        @Field("deviceCode") String deviceCode,
                                        @Field("t") String t);
}
