/*
 * Creates DeviceInfoService proxies whose relative POST path resolves against the inherited
 * BaseApi base URL.
 */
package com.ixdarex.haochuan.jxtv.web.api;

import com.ixdarex.haochuan.jxtv.web.retrofitService.DeviceInfoService;

public class DeviceInfoApi extends BaseApi{
    public DeviceInfoApi() {
    }

    public DeviceInfoService getDeviceInfoService() {
        return retrofit.create(DeviceInfoService.class);
    }
}
