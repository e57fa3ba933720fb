/*
 * Checks loaders that each send one request to the test server from their constructor and then
 * notify their java.util.Observable observers with the parsed reply. awaitNotified waits for the
 * first notification, then requires exactly one notification and exactly one matching request. It
 * returns that request's parameters so each test can compare them with its constructor arguments.
 * The refusal cases check that a failed reply still notifies but leaves the published data null.
 */
package com.ixdarex.haochuan.jxtv.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixdarex.haochuan.jxtv.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.Observable;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoadersTest {

    /** Counts the notifications of one loader. */
    private static AtomicInteger watch(Observable loader) {
        AtomicInteger notified = new AtomicInteger();
        // The counter is atomic because the notification may come from a thread other than the
        // test's.
        loader.addObserver((observable, arg) -> notified.incrementAndGet());
        return notified;
    }

    private static Map<String, String> awaitNotified(StandInServer server, String name, AtomicInteger notified)
            throws Exception {
        // Waiting on the notification rather than on the request ensures the published data is set
        // before it is read. The two equality checks then catch a second notification or a
        // repeated request.
        assertTrue(TestSupport.waitFor(() -> notified.get() > 0));
        assertEquals(1, notified.get());
        assertEquals(1, server.received(name).size());
        return server.received(name).get(0).params;
    }

    @Test
    public void channelLoaderPublishesTheCheckResult() throws Exception {
        StandInServer server = TestSupport.server();
        ChannelLoader loader = new ChannelLoader("box-0001");
        Map<String, String> sent = awaitNotified(server, "/ord-api//order/checkPwdExisted", watch(loader));

        assertEquals("box-0001", sent.get("deviceId"));
        assertEquals("box-0001", sent.get("deviceCode"));
        // t is checked only for shape: exactly 13 digits.
        assertTrue(sent.get("t").matches("\\d{13}"));
        // The reply is published as strings: result 0 and data false.
        assertEquals("0", loader.getChannel().result);
        assertEquals("false", loader.getChannel().data);
    }

    @Test
    public void commentSubmitterPublishesThePayTypes() throws Exception {
        StandInServer server = TestSupport.server();
        CommentSubmitter submitter = new CommentSubmitter("box-0001", "token-0001", "prod-1", "content-1", "biz", "r");
        Map<String, String> sent = awaitNotified(server, "/ord-api//order/create", watch(submitter));

        assertEquals("box-0001", sent.get("deviceId"));
        // uid, phone and extendInfo are not constructor arguments and go out empty, while the one
        // token fills both token and spToken.
        assertEquals("", sent.get("uid"));
        assertEquals("", sent.get("phone"));
        assertEquals("token-0001", sent.get("token"));
        assertEquals("token-0001", sent.get("spToken"));
        assertEquals("prod-1", sent.get("productId"));
        assertEquals("content-1", sent.get("contentId"));
        assertEquals("biz", sent.get("businessType"));
        assertEquals("", sent.get("extendInfo"));
        assertEquals("r", sent.get("reserve"));
        // The reply lists a single pay type: code 1 with its display name.
        assertEquals(1, submitter.getData().data.size());
        assertEquals("1", submitter.getData().data.get(0).payTypeCode);
        assertEquals("话费支付", submitter.getData().data.get(0).payType);
    }

    @Test
    public void signedDataLoaderSendsItsThreeValuesAndPublishesTheReply() throws Exception {
        StandInServer server = TestSupport.server();
        SignedDataLoader loader = new SignedDataLoader("13800000000", "seq-9", "dev-42");
        Map<String, String> sent = awaitNotified(server, "activityNum", watch(loader));

        assertEquals("13800000000", sent.get("phone"));
        assertEquals("seq-9", sent.get("sequenceId"));
        assertEquals("dev-42", sent.get("uid"));
        assertEquals("ok", loader.getData().msg);
    }

    @Test
    public void programLoaderSendsSequenceIdAndResultCodeAndPublishesTheReply() throws Exception {
        StandInServer server = TestSupport.server();
        ProgramLoader loader = new ProgramLoader("seq-9", 2);
        Map<String, String> sent = awaitNotified(server, "AndroidSequenceId", watch(loader));

        assertEquals("seq-9", sent.get("SequenceId"));
        // The int 2 is sent as the string 2. The parameter is SequenceId with a capital S, unlike
        // the sequenceId that SignedDataLoader sends.
        assertEquals("2", sent.get("resultCode"));
        assertEquals("ok", loader.getData().msg);
    }

    @Test
    public void refusedSubmissionNotifiesWithNoData() throws Exception {
        StandInServer server = TestSupport.server();
        // Without a device id the order API refuses the submission.
        CommentSubmitter submitter = new CommentSubmitter("", "token-0001", "prod-1", "content-1", "biz", "r");
        awaitNotified(server, "/ord-api//order/create", watch(submitter));

        // A refused reply still notifies once, but getData stays null, so observers must handle
        // null.
        assertNull(submitter.getData());
    }

    @Test
    public void refusedChannelCheckNotifiesWithNoResult() throws Exception {
        StandInServer server = TestSupport.server();
        // The request runs in the constructor, so its reply (here: 400) is queued once it returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            ChannelLoader loader = new ChannelLoader("");
            AtomicInteger notified = watch(loader);
            // Idling the main looper delivers the queued reply, so the checks below need no
            // polling.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(1, server.received("/ord-api//order/checkPwdExisted").size());
            assertNull(loader.getChannel());
            assertEquals(1, notified.get());
        } finally {
            // Resetting the handler in finally keeps the trampoline from affecting later tests,
            // even when an assertion fails.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
    }
}
