/*
 * Posts device id, phone number, token, VIP flag and user id as form fields to the putDevicePhone
 * route, decoding a BaseResponse.
 */
package com.ixdarex.haochuan.jxtv.web.retrofitService;

import com.ixdarex.haochuan.jxtv.model.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface DeviceInfoService {
    @POST("index.php?m=Home&c=TvApi&a=putDevicePhone")
    @FormUrlEncoded
    Observable<BaseResponse> getObservable(@Field("device_id") String deviceId,
                                    @Field("phone_no") String phoneNo,
                                    @Field("token") String token,
                                    @Field("is_vip") int isVip,
                                    @Field("user_id") String userId);
}
