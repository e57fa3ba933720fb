/*
 * Tests UpgradeManager's upgrade check and download against StandInServer. checkedUpgrade applies
 * one optional server setting and signs the app "a1b2". It also gives the apk path an archive
 * signed with the chosen signature, then runs checkUpgrade and waits for a result. Callback
 * results go to results, marked " on main" when they run on the test thread. The tests check the
 * install intent for a matching package, deletion when the MD5 or the signature differs, the
 * failure cases and a download without a length.
 */
package upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.ixdarex.haochuan.jxtv.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> results = new CopyOnWriteArrayList<String>();
    /**
     * Captured on the test thread, so a callback made synchronously from checkUpgrade can be told
     * apart.
     */
    private final Thread main = Thread.currentThread();
    private StandInServer server;
    private File apk;

    @Test
    public void aNewerVersionIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UpgradeManager manager = checkedUpgrade(new Signature("a1b2"));
        assertEquals("success", results.get(0));
        // The check path carries the platform and customer ids passed to checkUpgrade.
        assertEquals("/stb/getUpgradeInfor/plat-7/cust-9/1", server.received.get(0).path);

        manager.startDownload();
        Intent[] install = new Intent[1];
        // A one-element array lets the lambda keep the intent it found.
        assertTrue(TestSupport.waitFor(() -> (install[0] = shadowOf(context).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(Uri.fromFile(apk), install[0].getData());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The saved apk has exactly the bytes the server sent.
        assertEquals(StandInServer.upgradePackage().length, apk.length());
    }

    @Test
    public void aPackageWithAWrongMd5OrAnotherSignatureIsDeletedNotInstalled() throws Exception {
        // The server's MD5 then does not match the package it sends.
        UpgradeManager wrongMd5 = checkedUpgrade(new Signature("a1b2"), "upgrade.md5", "0123456789abcdef0123456789abcdef");
        assertDroppedUninstalled(wrongMd5);
        results.clear();
        // c3d4 differs from the app's a1b2 signature.
        assertDroppedUninstalled(checkedUpgrade(new Signature("c3d4")));
    }

    @Test
    public void noUpgradeForTheSameOrAnUnreadableVersionOrWithoutServerAddress() throws Exception {
        // Version "1" gives a failed check, and startDownload is still called after it.
        UpgradeManager manager = checkedUpgrade(new Signature("a1b2"), "upgrade.versionId", "1");
        assertEquals("failure", results.get(0));
        manager.startDownload();

        // With no server address the failure comes synchronously on the calling thread, and no
        // request is sent, so the count stays 1.
        new UpgradeManager(context, "").checkUpgrade(callback(), "plat-7", "cust-9");
        assertEquals("failure on main", results.get(1));
        assertEquals(1, server.received.size());

        results.clear();
        // The version "2.1" cannot be read, so the check fails.
        checkedUpgrade(new Signature("a1b2"), "upgrade.versionId", "2.1");
        assertEquals("failure", results.get(0));
    }

    @Test
    public void aPackageSentWithoutContentLengthIsStillCheckedAndInstalled() throws Exception {
        // The server sends the package without a content length, and it is still checked and
        // installed.
        checkedUpgrade(new Signature("a1b2"), "upgrade.chunked", "1").startDownload();
        assertTrue(TestSupport.waitFor(() -> shadowOf(context).getNextStartedActivity() != null));
    }

    /**
     * Asks the stand-in (with one setting) for an upgrade, the app signed "a1b2" and the download
     * described as its package signed with the given signature. The check's DefaultHttpClient
     * ignores the JVM proxy, so the stand-in is addressed directly.
     */
    private UpgradeManager checkedUpgrade(Signature signature, String... setting) throws Exception {
        server = TestSupport.server();
        // Only a key and a value together are applied.
        if (setting.length == 2) server.settings.put(setting[0], setting[1]);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[] {new Signature("a1b2")};
        // The canonical path keeps this File equal to the path the manager saves to, so the
        // archive info below is found.
        apk = new File(context.getFilesDir().getCanonicalPath(), "ifap/ifa.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = context.getPackageName();
        archive.signatures = new Signature[] {signature};
        // The archive lookup by absolute path returns the chosen signature, to be compared with
        // the app's.
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

        UpgradeManager manager = new UpgradeManager(context, "http://127.0.0.1:" + server.port());
        manager.checkUpgrade(callback(), "plat-7", "cust-9");
        assertTrue(TestSupport.waitFor(() -> !results.isEmpty()));
        return manager;
    }

    private void assertDroppedUninstalled(UpgradeManager manager) throws Exception {
        assertEquals("success", results.get(0));
        manager.startDownload();
        // Done once the package has been fetched once, its folder exists and the apk has been
        // deleted.
        assertTrue(TestSupport.waitFor(() -> server.received("/pkg/app.apk").size() == 1
                && apk.getParentFile().isDirectory() && !apk.exists()));
        // Runs anything posted to the main looper, so an install started late would show up in the
        // check below.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    private UpgradeManager.CheckCallBack callback() {
        return new UpgradeManager.CheckCallBack() {
            public boolean OnSuccess() {
                return add("success");
            }

            public boolean OnFailure() {
                return add("failure");
            }

            private boolean add(String result) {
                // Records the result with a marker when it runs on the test thread.
                return results.add(result + (Thread.currentThread() == main ? " on main" : ""));
            }
        };
    }
}
