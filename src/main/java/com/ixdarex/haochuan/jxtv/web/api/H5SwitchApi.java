/*
 * Exposes an H5SwitchService proxy built on the Retrofit client configured by the inherited
 * BaseApi constructor.
 */
package com.ixdarex.haochuan.jxtv.web.api;

import com.ixdarex.haochuan.jxtv.web.retrofitService.H5SwitchService;

public class H5SwitchApi extends BaseApi {
    public H5SwitchApi() {
    }

    public H5SwitchService getH5SwitchService() {
        return retrofit.create(H5SwitchService.class);
    }
}
