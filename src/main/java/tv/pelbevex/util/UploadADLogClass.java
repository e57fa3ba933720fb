/*
 * Builds comma-separated ad playback event records and hands them to the shared LogSDKManager
 * under log type 6. Each record starts with an event number (0 start, 1 real start, 2 close), then
 * id, code, cid, pid and aid, followed by a trailing value. Records reach the SDK only after the
 * background thread from initLogSDKManager has completed sdkInit; earlier calls get -10002, which
 * is ignored.
 */
package tv.pelbevex.util;

import android.util.Log;

public class UploadADLogClass {
    private static UploadADLogClass mUploadLogClass;
    private LogSDKManager mLogSDKManager;
    /**广告日志类型*/
    private final int AD_LOG_TYPE = 6;
    private String TAG = "UploadLogClass";
    private UploadADLogClass(){
        mLogSDKManager = LogSDKManager.getInstance();
    }

    public static synchronized UploadADLogClass getInstance() {
        if (mUploadLogClass == null) {
            mUploadLogClass = new UploadADLogClass();
        }
        return mUploadLogClass;
    }

    /**
     * 广告开始播放日志上报
     */
    public void  adUploadLog_N0(String id,String code, int cnt ,int cid, int pid, int aid) {
        // The field order differs from the parameter order, because cnt goes last. Example: id a,
        // code b, cid 1, pid 2, aid 3 and cnt 5 give 0,a,b,1,2,3,5.
        StringBuffer buffer = new StringBuffer();
        buffer.append(0);
        buffer.append(",");
        buffer.append(id);
        buffer.append(",");
        buffer.append(code);
        buffer.append(",");
        buffer.append(cid);
        buffer.append(",");
        buffer.append(pid);
        buffer.append(",");
        buffer.append(aid);
        // A cnt of -1 drops the trailing field, giving 0,a,b,1,2,3 for the example above.
        if (cnt!=-1) {
            buffer.append(",");
            buffer.append(cnt);
        }
        mLogSDKManager.logUpload(AD_LOG_TYPE,buffer.toString());
        Log.d(TAG, "adUploadLog_0-------------->play ad start log report!" + buffer.toString());
    }

    /**
     *广告开始播放（真正播放）日志上报
     */
    public void adUploadLog_N1(String id, String code, Long dur, int cid ,int pid, int aid){
        StringBuffer buffer = new StringBuffer();
        buffer.append(1);
        buffer.append(",");
        buffer.append(id);
        buffer.append(",");
        buffer.append(code);
        buffer.append(",");
        buffer.append(cid);
        buffer.append(",");
        buffer.append(pid);
        buffer.append(",");
        buffer.append(aid);
        buffer.append(",");
        // dur is a boxed Long; StringBuffer writes a null one as the text null.
        buffer.append(dur);
        mLogSDKManager.logUpload(AD_LOG_TYPE,buffer.toString());
        Log.d(TAG,"adUploadLog_1-------------->play ad real start log report!"+buffer.toString());

    }

    /**
     *  广告播放关闭日志上报
     */
    public void adUploadLog_N2(String id, String code, int cnt, int cid, int pid, int aid){
        StringBuffer buffer = new StringBuffer();
        buffer.append(2);
        buffer.append(",");
        buffer.append(id);
        buffer.append(",");
        buffer.append(code);
        buffer.append(",");
        buffer.append(cid);
        buffer.append(",");
        buffer.append(pid);
        buffer.append(",");
        buffer.append(aid);
        buffer.append(",");
        // Unlike event 0, cnt is always written here, even when it is -1.
        buffer.append(cnt);
        mLogSDKManager.logUpload(AD_LOG_TYPE,buffer.toString());
        Log.d(TAG,"adUploadLog_2-------------->play ad stop log report!"+buffer.toString());

    }
    /**
     *  初始化LogSDKManager 如果不初始化成功不能上报广告日志
     *
     * @param serverUrl    日志服务器地址
     */
     public void initLogSDKManager(final String serverUrl,final String pelbevexId,final String uPid,final String clienttype,final String agent,final String appver){
       // An earlier init thread is interrupted and dropped before a new one starts; whether it
       // actually stops depends on how sdkInit reacts to interruption.
       if (mLogSdkInitThread!=null){
           mLogSdkInitThread.interrupt();
           mLogSdkInitThread =null;
       }
        mLogSdkInitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread and discards the result; because LogSDKManager is a
                // shared singleton, success here enables every caller of that manager.
                mLogSDKManager.sdkInit(serverUrl,pelbevexId,uPid,clienttype,agent,appver);
            }
        });
        mLogSdkInitThread.start();

    }
    Thread mLogSdkInitThread;
}
