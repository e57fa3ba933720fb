/*
 * Checks that LocalHttpRequest passes a missing box value to its callback as null. fetchUrls has
 * to complete before fetchCheckResult asks the box for its token. With box.token set empty on the
 * server, the callback must receive null and exactly one token request must be made.
 */
package com.ixdarex.haochuan.jxtv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixdarex.haochuan.jxtv.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LocalHttpRequestTest {

    @Test
    public void missingBoxValueIsHandedOnAsNull() throws Exception {
        StandInServer server = TestSupport.server();
        server.settings.put("box.token", "");
        final Context context = RuntimeEnvironment.getApplication();
        final LocalHttpRequest request = new LocalHttpRequest();
        // The marker unset tells a callback that has not run yet apart from one that delivered
        // null.
        final String[] result = {"unset"};
        // fetchCheckResult runs only from the completion callback of fetchUrls, so the box URLs
        // are known before the token is requested.
        request.fetchUrls(context, () -> request.fetchCheckResult(context, data -> result[0] = data));

        assertTrue(TestSupport.waitFor(() -> !"unset".equals(result[0])));
        assertNull(result[0]);
        // A single token request shows the value was asked for once and was not retried.
        assertEquals(1, server.received("/box/value/token").size());
    }
}
