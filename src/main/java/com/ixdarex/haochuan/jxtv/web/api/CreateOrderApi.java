/*
 * Exposes a CreateOrderService proxy built on the backend Retrofit client inherited from BaseApi.
 */
package com.ixdarex.haochuan.jxtv.web.api;

import com.ixdarex.haochuan.jxtv.web.retrofitService.CreateOrderService;

public class CreateOrderApi extends BaseApi {
    public CreateOrderApi() {
    }

    public CreateOrderService getCreateOrderService() {
        return retrofit.create(CreateOrderService.class);
    }
}
