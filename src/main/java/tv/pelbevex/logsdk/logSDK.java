/*
 * Java front end to a native logging library: one lazily created shared instance forwards init,
 * tag, field, send and upload calls to native methods. sdkInit logs the wrapper's version, then
 * calls the native init.
 */
package tv.pelbevex.logsdk;

import android.util.Log;

public class logSDK {

    private String LOG_TAG = "logsdk";
    private String JAR_VERSION = "V1.3.0";

    public native int logger(String uniqueTag, String tag, String message);

    public synchronized native int setLoggerTag(String uniqueTag);

    public synchronized native int setLogFieldByKey(String key, String value);

    public synchronized native int sendLogger();

    private static logSDK sdk;

    private synchronized native boolean init(String serverUrl, String cacheDir,
                                String appName, String appVersion, String dbDir, String name);

    public synchronized native int logUpload(int type, String data);

    public synchronized native String getVersion();

    private logSDK() {
    }

    /**
     * get the singleton instance
     *
     * @return singleton
     */
    public synchronized static logSDK getInstance() {
        // The class lock on getInstance makes concurrent first calls share one instance.
        if (sdk == null) {
            sdk = new logSDK();
        }
        return sdk;
    }

    public synchronized boolean sdkInit(String serverUrl, String cacheDir, String appName, String appVersion, String dbDir, String name) {
        Log.i(LOG_TAG, "logSDK JAR_VERSION: " + JAR_VERSION);
        return init(serverUrl, cacheDir, appName, appVersion, dbDir, name);
    }

    static {
        // Runs once at class load, before any native method can be called; a missing library fails
        // class initialization.
        System.loadLibrary("logsdk");
    }
}
