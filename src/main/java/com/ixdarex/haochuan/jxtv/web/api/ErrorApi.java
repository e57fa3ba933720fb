/*
 * Creates ErrorService proxies whose relative POST path resolves against the inherited BaseApi
 * base URL.
 */
package com.ixdarex.haochuan.jxtv.web.api;

import com.ixdarex.haochuan.jxtv.web.retrofitService.ErrorService;

public class ErrorApi extends BaseApi {
    public ErrorApi() {
    }

    public ErrorService getErrorService() {
        return retrofit.create(ErrorService.class);
    }
}
