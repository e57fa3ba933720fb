/*
 * Builds comma-separated live playback event records (21 enter, 22 end, 23 stall end, 24 real
 * start, 28 stall start) and uploads them as log type 4 straight through logSDK.getInstance(), not
 * through the guards in LogSDKManager. Each record carries the id, a 2/1 flag for dur above zero,
 * a 1/2 flag for HD or not, any event-specific values, and the play id made by setPlayId. For that
 * reason, setPlayId should run before a play session's events. initLogSDKManager starts the shared
 * manager's sdkInit on a background thread.
 */
package tv.pelbevex.util;

import android.util.Log;

import tv.pelbevex.logsdk.logSDK;

public class UploadLiveLogClass {
    private static UploadLiveLogClass mUploadLogClass;
    private LogSDKManager mLogSDKManager;
    /**
     * 广告日志类型
     */
    private final int AD_LOG_TYPE = 6;
    private String TAG = "UploadLiveLogClass";
    /**
     * Null until setPlayId runs; until then each record ends with the text null.
     */
    private String mPlayId;
    Thread mLogSdkInitThread;
    private UploadLiveLogClass(){
        mLogSDKManager = LogSDKManager.getInstance();
    }

    public static synchronized UploadLiveLogClass getInstance() {
        if (mUploadLogClass == null) {
            mUploadLogClass = new UploadLiveLogClass();
        }
        return mUploadLogClass;
    }
    /**
     *  初始化LogSDKManager
     *
     * @param serverUrl    日志服务器地址
     */
    public void initLogSDKManager(final String serverUrl,final String pelbevexId,final String uPid,final String clienttype,final String agent,final String appver){
        // A previous init thread is interrupted and its reference dropped; sdkInit itself returns
        // early once the shared manager is initialized.
        if (mLogSdkInitThread!=null){
            mLogSdkInitThread.interrupt();
            mLogSdkInitThread =null;
        }
        mLogSdkInitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mLogSDKManager.sdkInit(serverUrl,pelbevexId,uPid,clienttype,agent,appver);
            }
        });
        mLogSdkInitThread.start();

    }
    /**
     *进入直播日志上报
     */
    public void liveUploadLog_N21( String id, float dur,String priority){
        StringBuffer buffer = new StringBuffer();
        buffer.append(21);
        buffer.append(",");
        buffer.append(id);
        buffer.append(",");
        // A dur above 0 maps to 2, and anything else, including 0 and NaN, maps to 1. Priority HD
        // maps to 1 and any other value to 2; a null priority throws.
        buffer.append(dur >0?2:1);
        buffer.append(",");
        buffer.append(priority.equals("HD") ? 1:2);
        buffer.append(",");
        buffer.append(mPlayId);
        // Calling logSDK directly skips the -10001/-10002 checks in LogSDKManager, and the SDK's
        // return value is ignored.
        logSDK.getInstance().logUpload(4,buffer.toString());
        Log.d(TAG,"liveUploadLog_21-------------->live start log report!"+buffer.toString());

    }
    /**
     *播放结束日志上报
     */
    public void liveUploadLog_N22(String id, int code,float dur,String priority){
        StringBuffer buffer = new StringBuffer();
        buffer.append(22);
        buffer.append(",");
        buffer.append(id);
        buffer.append(",");
        buffer.append(dur >0?2:1);
        buffer.append(",");
        buffer.append(priority.equals("HD") ? 1:2);
        buffer.append(",");
        // The end code sits between the quality flag and the play id. Example: id c1, code 3, dur
        // 0 and priority SD give 22,c1,1,2,3 followed by the play id.
        buffer.append(code);
        buffer.append(",");
        buffer.append(mPlayId);
        logSDK.getInstance().logUpload(4,buffer.toString());
        Log.d(TAG,"liveUploadLog_22-------------->live stop log reort!"+buffer.toString());

    }

    /**
     *卡顿结束日志上报
     */
    public void liveUploadLog_N23(String id,float dur, String priority){
        StringBuffer buffer = new StringBuffer();
        buffer.append(23);
        buffer.append(",");
        buffer.append(id);
        buffer.append(",");
        buffer.append(dur >0?2:1);
        buffer.append(",");
        buffer.append(priority.equals("HD") ? 1:2);
        buffer.append(",");
        buffer.append(mPlayId);
        logSDK.getInstance().logUpload(4,buffer.toString());
        Log.d(TAG,"liveUploadLog_23-------------->live bufferend log report!"+buffer.toString());

    }
    /**
     *  开始播放（真正开始）日志上报
     */
    public void liveUploadLog_N24(String id, float dur,String priority ,long playTime ){
        StringBuffer buffer = new StringBuffer();
        buffer.append(24);
        buffer.append(",");
        buffer.append(id);
        buffer.append(",");
        buffer.append(dur >0?2:1);
        buffer.append(",");
        buffer.append(priority.equals("HD") ? 1:2);
        buffer.append(",");
        buffer.append(playTime);
        buffer.append(",");
        buffer.append(mPlayId);
        logSDK.getInstance().logUpload(4,buffer.toString());
        Log.d(TAG,"liveUploadLog_24-------------->live real start log report!"+buffer.toString());

    }


    /**
     *卡顿开始日志上报
     */
    public void liveUploadLog_N28(String id,float dur,String priority){
        StringBuffer buffer = new StringBuffer();
        buffer.append(28);
        buffer.append(",");
        buffer.append(id);
        buffer.append(",");
        buffer.append(dur >0?2:1);
        buffer.append(",");
        buffer.append(priority.equals("HD") ? 1:2);
        buffer.append(",");
        buffer.append(mPlayId);
        logSDK.getInstance().logUpload(4,buffer.toString());
        Log.d(TAG,"liveUploadLog_28-------------->live bufferstart log report!"+buffer.toString());

    }

    /**
     * 播放ID生成规则为时间戳 + 四位随机数
     */
    public void setPlayId(){
        double number = Math.random();
        // Math.random() is in [0,1), so number*9+1 is in [1,10) and the product is in
        // [1000,10000); the cast gives four digits, so 0.5 gives 5500.
        int num = (int) ((number*9D+1)*1000);
        // The id has the form T-5500, where T is the current time in milliseconds; calling this
        // again replaces the id for all later events.
        mPlayId = System.currentTimeMillis()+"-"+num;
        Log.i(TAG, "setPlayId: mPlayId="+mPlayId);
    }
}
