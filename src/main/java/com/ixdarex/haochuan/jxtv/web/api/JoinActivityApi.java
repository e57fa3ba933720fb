/*
 * Exposes a JoinActivityService proxy built on the Retrofit client configured by the inherited
 * BaseApi constructor.
 */
package com.ixdarex.haochuan.jxtv.web.api;

import com.ixdarex.haochuan.jxtv.web.retrofitService.JoinActivityService;

public class JoinActivityApi extends BaseApi {
    public JoinActivityApi() {
    }

    public JoinActivityService getJoinActivityService() {
        return retrofit.create(JoinActivityService.class);
    }
}
