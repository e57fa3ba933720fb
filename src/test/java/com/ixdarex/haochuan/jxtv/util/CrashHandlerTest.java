/*
 * Checks that CrashHandler sends error reports with device fields to the test server's addError
 * endpoint, both when called directly and when it handles an uncaught exception as the default
 * handler. firstError waits for the asynchronous report and asserts the fields both tests share,
 * so each test compares only the message. The second test installs a recording handler and lets
 * the application's onCreate put CrashHandler in front of it. It then checks that the crash is
 * reported before being passed on.
 */
package com.ixdarex.haochuan.jxtv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.ixdarex.haochuan.jxtv.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private static Map<String, String> firstError(StandInServer server) throws Exception {
        assertTrue(TestSupport.waitFor(() -> !server.received("addError").isEmpty()));
        Map<String, String> error = server.received("addError").get(0).params;
        // ABI and API values are compared with android.os.Build as Robolectric reports them. The
        // version name and code match what the bridge reports in MainActivityTest.
        assertEquals(Build.CPU_ABI, error.get("cpu_abi"));
        assertEquals(Build.CPU_ABI2, error.get("cpu_abi2"));
        assertEquals("1.0", error.get("version_name"));
        assertEquals("1", error.get("version_code"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), error.get("api_level"));
        // ram_size has no expected value, so it is only required to be present and non-empty. The
        // field name is the assertion message, naming the field that failed.
        for (String field : new String[] {"cpu_abi", "cpu_abi2", "ram_size"}) {
            assertFalse(field, error.get(field) == null || error.get(field).isEmpty());
        }
        return error;
    }

    @Test
    public void reportedErrorReachesTheServerWithTheDeviceFields() throws Exception {
        StandInServer server = TestSupport.server();
        CrashHandler.getInstance().reportError("计费失败:test");
        assertEquals("计费失败:test", firstError(server).get("error_message"));
    }

    @Test
    public void uncaughtExceptionIsReportedThenPassedToThePreviousHandler() throws Exception {
        StandInServer server = TestSupport.server();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] passedOn = new Throwable[1];
        // One-element arrays let the lambda record values that the test reads after the call.
        final boolean[] reportedBefore = new boolean[1];
        try {
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
                // On a box the previous handler ends the process: the report must be out by then.
                reportedBefore[0] = !server.received("addError").isEmpty();
                passedOn[0] = throwable;
            });
            // TvApplication registers the crash handler in front of the handler in place.
            RuntimeEnvironment.getApplication().onCreate();
            Thread.UncaughtExceptionHandler registered = Thread.getDefaultUncaughtExceptionHandler();
            // assertSame shows that the singleton itself became the default handler.
            assertSame(CrashHandler.getInstance(), registered);

            IllegalStateException crash = new IllegalStateException("boom");
            // The handler is called directly instead of throwing, so the test thread survives and
            // can inspect both the report and the hand-off.
            registered.uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, passedOn[0]);
            assertTrue(reportedBefore[0]);
            assertTrue(firstError(server).get("error_message").startsWith("java.lang.IllegalStateException: boom"));
        } finally {
            // Restoring the original handler keeps the recording lambda and CrashHandler out of
            // later tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
