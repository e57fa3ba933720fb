/*
 * Reports an error to the addError route as a form POST carrying CPU ABIs, app version, API level,
 * message and RAM size, and decodes a MessageResponse.
 */
package com.ixdarex.haochuan.jxtv.web.retrofitService;

import com.ixdarex.haochuan.jxtv.model.MessageResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ErrorService {
    @POST("index.php?m=Home&c=Api&a=addError")
    @FormUrlEncoded
    Observable<MessageResponse> getObservable(@Field("cpu_abi")String cpuAbi,
                                                               @Field("cpu_abi2")String cpuAbi2,
                                                               @Field("version_name")String versionName,
                                                               @Field("version_code")String versionCode,
                                                               @Field("api_level")String apiLevel,
                                                               @Field("error_message")String errorMessage,
                                                               @Field("ram_size")String ramSize);
}
