/*
 * Hands out CommitJoinActivityResultService proxies built from the Retrofit client that the
 * implicit BaseApi constructor call configures.
 */
package com.ixdarex.haochuan.jxtv.web.api;

import com.ixdarex.haochuan.jxtv.web.retrofitService.CommitJoinActivityResultService;

public class CommitJoinActivityResultApi extends BaseApi {
    public CommitJoinActivityResultApi() {
    }

    public CommitJoinActivityResultService getCommitJoinActivityResultService() {
        return retrofit.create(CommitJoinActivityResultService.class);
    }
}
