/*
 * Exercises DjblPayActivity, the pay screen, against the test server. The screen creates an order,
 * bills through GameInterface, stores the VIP flag from the outcome and returns 1 or -1 to its
 * caller, and it may then join a promotion depending on power_one. In the tests without a shadow
 * the purchase ends unpaid. PaidBilling replaces doMonthBilling with an immediate paid answer.
 * Each test waits until the activity finishes, because only then is its result code final.
 */
package com.ixdarex.haochuan.jxtv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.ixdarex.haochuan.jxtv.TestSupport;
import com.ixdarex.haochuan.jxtv.util.UserPrefs;
import com.ystgame.sdk.billing.api.GameInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /** Test-only billing that answers paid and keeps the product code it was asked to bill. */
    @Implements(GameInterface.class)
    public static class PaidBilling {
        /**
         * Static, because Robolectric calls the shadow's static implementation rather than an
         * instance; the test reads it once the purchase is over.
         */
        static String billedCode;

        @Implementation
        protected static void doMonthBilling(Context context, String productCode, GameInterface.IMonthPayback callback) {
            billedCode = productCode;
            // Answers synchronously with code 0, which the pay screen handles as paid: result 1
            // and VIP stored, in the last test.
            callback.onResult(0, productCode, "支付成功");
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Passing null lets Robolectric supply a default intent, as when the screen is opened without
     * the portal. Finishing marks the end of the order and billing steps, so the result is read
     * only after that.
     */
    private static DjblPayActivity payUntilFinished(Intent intent) throws Exception {
        final DjblPayActivity pay = Robolectric.buildActivity(DjblPayActivity.class, intent).setup().get();
        assertTrue(TestSupport.waitFor(pay::isFinishing));
        return pay;
    }

    @Test
    public void unpaidPurchaseReturnsMinusOneAndJoinsThePromotion() throws Exception {
        StandInServer server = TestSupport.server();
        // power_one set to 100 makes the screen join the promotion after the purchase, which the
        // final assertions check.
        server.settings.put("power_one", "100");
        UserPrefs.getInstance().setUserId(app(), "dev-42");
        // VIP is set true beforehand, so the check below shows that an unpaid purchase clears the
        // flag rather than just leaving it unset.
        UserPrefs.getInstance().setVip(app(), true);

        DjblPayActivity pay = payUntilFinished(null);

        assertEquals(-1, shadowOf(pay).getResultCode());
        assertFalse(UserPrefs.getInstance().isVip(app()));
        List<StandInServer.Request> orders = server.received("CreatOrder");
        assertEquals(1, orders.size());
        assertEquals("dev-42", orders.get(0).params.get("uid"));
        // Every order must carry a generated, non-empty paySn.
        assertFalse(orders.get(0).params.get("paySn").isEmpty());

        // The promotion join is asynchronous and ends in a toast. Its phone number comes from the
        // test server's box values.
        assertTrue(TestSupport.waitFor(() -> "活动参与成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("13800000000", server.received("joinActivity").get(0).params.get("phone"));
    }

    @Test
    public void promotionIsNotJoinedUnlessPowerOneIs100() throws Exception {
        StandInServer server = TestSupport.server();
        // Any value other than 100, here 50, must stop after the act_config answer.
        server.settings.put("power_one", "50");
        UserPrefs.getInstance().setUserId(app(), "dev-42");

        payUntilFinished(null);

        assertTrue(TestSupport.waitFor(() -> !server.received("act_config").isEmpty()));
        // Nothing follows the config answer, so only a bounded wait can show that nothing comes.
        assertFalse(TestSupport.waitFor(() -> !server.received("/box/urls").isEmpty()
                || !server.received("joinActivity").isEmpty()));
    }

    @Test
    public void orderErrorShowsTheFailureToast() throws Exception {
        StandInServer server = TestSupport.server();

        // No user id is stored, so the order goes out with an empty uid. The test server answers
        // this order with an error, which is shown as a toast beginning with the failure text.
        Robolectric.buildActivity(DjblPayActivity.class).setup();

        assertTrue(TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("交易请求失败"));
        assertEquals("", server.received("CreatOrder").get(0).params.get("uid"));
    }

    @Test
    @Config(shadows = PaidBilling.class)
    public void paidPurchaseFromThePortalStoresVipAndTellsThePage() throws Exception {
        StandInServer server = TestSupport.server();
        // The product code served by the server is the code handed to billing, as PaidBilling
        // records.
        server.settings.put("product_code", "djbl_month_30");
        UserPrefs.getInstance().setUserId(app(), "dev-42");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView page = main.webView;

        ((MainActivity.JsBridge) shadowOf(page).getJavascriptInterface("djbl2")).pay();
        // The intent started by the bridge is reused, so the pay screen sees exactly what the
        // portal sends, and the same intent later matches the result to the portal's request.
        Intent payIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        DjblPayActivity pay = payUntilFinished(payIntent);

        assertEquals("djbl_month_30", PaidBilling.billedCode);
        assertEquals(1, shadowOf(pay).getResultCode());
        assertTrue(UserPrefs.getInstance().isVip(app()));

        // The pay screen's own result code is forwarded, so a paid purchase reaches the page as
        // onPayResult(1).
        shadowOf(main).receiveResult(payIntent, shadowOf(pay).getResultCode(), null);
        assertEquals("javascript:onPayResult(1)", shadowOf(page).getLastEvaluatedJavascript());
    }
}
