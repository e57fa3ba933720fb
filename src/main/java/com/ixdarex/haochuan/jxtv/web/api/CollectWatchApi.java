/*
 * Exposes a CollectWatchService proxy built on the Retrofit client that the inherited BaseApi
 * constructor sets up.
 */
package com.ixdarex.haochuan.jxtv.web.api;

import com.ixdarex.haochuan.jxtv.web.retrofitService.CollectWatchService;

public class CollectWatchApi extends BaseApi {
    public CollectWatchApi() {
    }

    public CollectWatchService getCollectWatchService() {
        return retrofit.create(CollectWatchService.class);
    }
}
