/*
 * Exposes a LoadingImageService proxy built on the Retrofit client configured by the inherited
 * BaseApi constructor.
 */
package com.ixdarex.haochuan.jxtv.web.api;

import com.ixdarex.haochuan.jxtv.web.retrofitService.LoadingImageService;

public class LoadingImageApi extends BaseApi {
    public LoadingImageApi() {
    }

    public LoadingImageService getLoadingImageService() {
        return retrofit.create(LoadingImageService.class);
    }
}
