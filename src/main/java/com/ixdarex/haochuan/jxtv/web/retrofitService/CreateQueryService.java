/*
 * Declares the order/create form POST, which sends device, user, token, product and content
 * details plus a t value, and emits a Gson-decoded PayTypeListResponse.
 */
package com.ixdarex.haochuan.jxtv.web.retrofitService;

import com.ixdarex.haochuan.jxtv.model.PayTypeListResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CreateQueryService {
    @POST("order/create")
    @FormUrlEncoded
    Observable<PayTypeListResponse> getObservable(@Field("deviceId") String deviceId,
                                              @Field("uid") String uid,
                                              @Field("phone") String phone,
                                              @Field("token") String token,
                                              @Field("spToken") String spToken,
                                              @Field("productId") String productId,
                                              @Field("contentId") String contentId,
                                              @Field("businessType") String businessType,
                                              @Field("extendInfo") String extendInfo,
                                              @Field("reserve") String reserve,
                                              @Field("t") String t);

}
