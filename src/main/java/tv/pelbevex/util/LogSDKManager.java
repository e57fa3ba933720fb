/*
 * Wraps one logSDK instance in a lazily built singleton and lets calls through only when that
 * instance exists and sdkInit has succeeded; otherwise logUpload, logger and setLoggerTag return
 * -10001 or -10002 without touching the SDK. The nested Log class mirrors the android.util.Log
 * levels. It prints to logcat and, independently, forwards through logger on the shared singleton,
 * with each path switched by its own Common flag.
 */
package tv.pelbevex.util;

import tv.pelbevex.logsdk.logSDK;

public class LogSDKManager {
    /**
     * Read directly by the nested Log class, so forwarding there stays off until some caller has
     * run getInstance.
     */
    private static LogSDKManager mLogSDKManager;
    protected static logSDK mLogSDK;
    private final String TAG = "LogSDKManager";
    /**
     * Set only from the SDK's own sdkInit result; while it is false, each forwarding method
     * returns -10002.
     */
    private boolean isSdkInit = false;
    /**
     * Public and not final: its value when sdkInit succeeds becomes the SDK tag, and Log.f reads
     * it again on each call.
     */
    public static String DEFAULT_TAG = "NewTV";
    private LogSDKManager(){
        mLogSDK = logSDK.getInstance();
    }

    public static synchronized LogSDKManager getInstance() {
        if (mLogSDKManager == null) {
            synchronized (LogSDKManager.class) {
                if (mLogSDKManager == null) {
                    mLogSDKManager = new LogSDKManager();
                }
            }
        }
        return mLogSDKManager;
    }
    /**
     * The instance check runs first, so a missing instance gives -10001 even before
     * initialization; otherwise the SDK's own result is returned unchanged.
     */
    public int logUpload(int type, String log) {
        if (mLogSDK == null) {
            android.util.Log.d(TAG,"logUpload ---> LogSDK 没有获取到实例");
            return -10001;
        }
        if (!isSdkInit){
            android.util.Log.d(TAG,"logUpload ---> LogSDK 没有初始化！");
            return -10002;
        }
        return mLogSDK.logUpload(type, log);
    }

    public int logger(String priority, String tag, String logInfo) {
        if (mLogSDK == null) {
            android.util.Log.d(TAG,"logger---------------> LogSDK 没有获取到实例");
            return -10001;
        }
        if (!isSdkInit){
            android.util.Log.d(TAG,"logger---------------> LogSDK 没有初始化！");
            return -10002;
        }
        // With Common.isOpenRunningLog on, a Log call that also forwards appears twice in logcat:
        // once under its own tag and once here.
        if (Common.isOpenRunningLog)
            android.util.Log.d(TAG,"logger---------------> level:"+priority+"   tag:"+tag+"   message:"+logInfo);
        return mLogSDK.logger(priority, tag, logInfo);
    }
    /**
     * After a success, later calls only log and return true; a failed or skipped attempt leaves
     * the flag false, so the next call retries.
     */
    public boolean sdkInit(String serverUrl, String pelbevexId, String uPid, String clienttype, String agent, String appver){
        if (!isSdkInit){
            if (mLogSDK!=null){
                isSdkInit = mLogSDK.sdkInit(serverUrl, pelbevexId, uPid, clienttype, agent, appver);
                /**设置默认的日志开头标记*/
                if (isSdkInit)
                    mLogSDK.setLoggerTag(DEFAULT_TAG);
            }else {
                android.util.Log.d(TAG,"initSDK ---> LogSDK 没有获取到实例");
            }
        }else {
            android.util.Log.d(TAG,"initSDK ---> LogSDK 已经初始化完成");
        }
        return isSdkInit;
    }

    /**
     * Guarded like logUpload, so a custom tag can be set only after sdkInit has succeeded.
     */
    public int setLoggerTag(String tag) {
        if (mLogSDK == null) {
            android.util.Log.d(TAG,"setLoggerTag---------------> LogSDK 没有获取到实例");
            return -10001;
        }
        if (!isSdkInit){
            android.util.Log.d(TAG,"setLoggerTag---------------> LogSDK 没有初始化！");
            return -10002;
        }
        return mLogSDK.setLoggerTag(tag);
    }

    public static  class Log{
        static String TAG = "LogClass";
        public static void e(String tag, String message){
            if (Common.isOpenRunningLog)
                android.util.Log.e(tag,message);
            if(Common.isOpenADSDKRunningLog) {
                // The return code of logger is ignored, so before sdkInit succeeds the message is
                // dropped, leaving only logger's -10002 notice.
                if (mLogSDKManager == null)
                    android.util.Log.d(TAG,"logger---> mLogSDKManager 没有获取到实例");
                else
                    mLogSDKManager.logger("error", tag, message);
            }
        }
        public static void i(String tag, String message){
            if (Common.isOpenRunningLog)
                android.util.Log.i(tag,message);
            if(Common.isOpenADSDKRunningLog) {
                if (mLogSDKManager == null)
                    android.util.Log.d(TAG,"logger---> mLogSDKManager 没有获取到实例");
                else {
                    mLogSDKManager.logger("info", tag, message);
                }
            }
        }
        public static void w(String tag, String message){
            if (Common.isOpenRunningLog)
                android.util.Log.w(tag,message);
            if(Common.isOpenADSDKRunningLog) {
                if (mLogSDKManager == null)
                    android.util.Log.d(TAG,"logger---> mLogSDKManager 没有获取到实例");
                else
                    mLogSDKManager.logger("warn", tag, message);
            }
        }
        /**
         * Verbose messages are forwarded with the level word info, the same as i and f.
         */
        public static void v(String tag, String message){
            if (Common.isOpenRunningLog)
                android.util.Log.v(tag,message);
            if(Common.isOpenADSDKRunningLog) {
                if (mLogSDKManager == null)
                    android.util.Log.d(TAG,"logger---> mLogSDKManager 没有获取到实例");
                else
                    mLogSDKManager.logger("info", tag, message);
            }
        }
        public static void d(String tag, String message){
            if (Common.isOpenRunningLog)
                android.util.Log.d(tag,message);
            if(Common.isOpenADSDKRunningLog) {
                if (mLogSDKManager == null)
                    android.util.Log.d(TAG,"logger---> mLogSDKManager 没有获取到实例");
                else
                    mLogSDKManager.logger("debug", tag, message);
            }
        }
        /**
         * No tag parameter: both the logcat print and the forwarded message use DEFAULT_TAG as it
         * stands at call time.
         */
        public static void f(String message){
            if (Common.isOpenRunningLog){
                android.util.Log.i(DEFAULT_TAG,message);
            }
            if(Common.isOpenADSDKRunningLog) {
                if (mLogSDKManager == null)
                    android.util.Log.i(TAG,"logger---> mLogSDKManager 没有获取到实例");
                else
                    mLogSDKManager.logger("info", DEFAULT_TAG, message);
            }
        }
    }
}
