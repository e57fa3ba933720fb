/*
 * Builds comma-separated video-on-demand playback event records and uploads them as log type 4
 * directly through logSDK.getInstance(). As a result, the instance and init checks in
 * LogSDKManager are not applied, and the upload results are ignored. Every record starts with an
 * event number, then contentId, sourceId, a 1/0 flag for channel above zero and a 0/1 flag for HD
 * or not. Event-specific times follow, and the record ends with the play id from setPlayId. Start
 * and end events are paired by number: seek 11 and 1, pause 12 and 2, buffering 13 and 4, and play
 * 0, 7 and 3.
 */
package tv.pelbevex.util;

import android.util.Log;

import tv.pelbevex.logsdk.logSDK;

public class UploadVodLogClass {
    private static UploadVodLogClass mUploadLogClass;
    private LogSDKManager mLogSDKManager;
    private static  final String TAG ="UploadVodLogClass";
    /**
     * Shared by every record until setPlayId replaces it; while it is null, records end with the
     * text null.
     */
    private String mPlayId;

    private UploadVodLogClass() {
        mLogSDKManager = LogSDKManager.getInstance();
    }

    /**
     * The first call also builds the LogSDKManager singleton through the constructor, though the
     * upload methods here call logSDK directly.
     */
    public static synchronized UploadVodLogClass getInstance() {
        if (mUploadLogClass == null) {
            Log.i(TAG, "getInstance: mUploadLogClass == null");
            mUploadLogClass = new UploadVodLogClass();
        }
        return mUploadLogClass;
    }
    /**
     * 播放ID生成规则为时间戳 + 四位随机数
     */
    public void setPlayId(){
        double number = Math.random();
        // Same rule as the live class: a value in [0,1) is scaled to [1000,10000) and truncated,
        // so 0.25 gives 3250 and the id reads T-3250 for millisecond time T.
        int num = (int) ((number*9D+1)*1000);
        mPlayId = System.currentTimeMillis()+"-"+num;
        Log.i(TAG, "setPlayId: mPlayId="+mPlayId);
    }

    /**
     * 点播开始日志上报
     */
    public void vodPlayLog201T4N0_Start(String contentId,String sourceId,Float channel,String screenType,long sTime){
        // Example: contentId c, sourceId s, channel 2.5, screenType HD and sTime 100 give
        // 0,c,s,1,0,100 followed by the play id.
        StringBuffer buffer = new StringBuffer();
        buffer.append(0);
        buffer.append(",");
        buffer.append(contentId);
        buffer.append(",");
        buffer.append(sourceId);
        buffer.append(",");
        // channel is a boxed Float here and in the seek-end method, so it is unboxed for the
        // comparison and a null one throws; 0 or a negative value gives 0.
        buffer.append(channel>0?1:0);
        buffer.append(",");
        // Only the exact string HD maps to 0 and every other value maps to 1, a different coding
        // from the live class, where HD is 1; a null screenType throws.
        buffer.append(screenType.equals("HD") ? 0:1);
        buffer.append(",");
        buffer.append(sTime);
        buffer.append(",");
        buffer.append(mPlayId);
        // Type 4 is the same log type the live class uses; the SDK's return value is discarded.
        logSDK.getInstance().logUpload(4,buffer.toString());
        Log.d(TAG,"vodPlayLog201T4N0_Start-------------->vod start log report!"+buffer.toString());

    }
    /**
     *  播放器真实开始播放日志上报
     */
    public void vodPlayLog201T4N7_VodStart(String contentId,String sourceId,float channel,String screenType, long sTime, long eTime,
                                           long dTime){
        // Event 7 is the only record with three parameter times, named s, e and d; they are
        // written in that order before the play id.
        StringBuffer buffer = new StringBuffer();
        buffer.append(7);
        buffer.append(",");
        buffer.append(contentId);
        buffer.append(",");
        buffer.append(sourceId);
        buffer.append(",");
        buffer.append(channel>0?1:0);
        buffer.append(",");
        buffer.append(screenType.equals("HD") ? 0:1);
        buffer.append(",");
        buffer.append(sTime);
        buffer.append(",");
        buffer.append(eTime);
        buffer.append(",");
        buffer.append(dTime);
        buffer.append(",");
        buffer.append(mPlayId);
        logSDK.getInstance().logUpload(4,buffer.toString());

        Log.d(TAG,"vodPlayLog201T4N7_VodStart-------------->vod real start log report!"+buffer.toString());
    }
    /**
     * 视频结束
     */
    public void vodPlayLog201T4N3_VodEnd(String contentId,String sourceId,float channel,String screenType,long xTime,
                                         long sTime,int nType){
        // Event 3 ends with the int nType after xTime and sTime, so its last field before the play
        // id is not a time.
        StringBuffer buffer = new StringBuffer();
        buffer.append(3);
        buffer.append(",");
        buffer.append(contentId);
        buffer.append(",");
        buffer.append(sourceId);
        buffer.append(",");
        buffer.append(channel>0?1:0);
        buffer.append(",");
        buffer.append(screenType.equals("HD") ? 0:1);
        buffer.append(",");
        buffer.append(xTime);
        buffer.append(",");
        buffer.append(sTime);
        buffer.append(",");
        buffer.append(nType);
        buffer.append(",");
        buffer.append(mPlayId);
        logSDK.getInstance().logUpload(4,buffer.toString());
        Log.d(TAG,"vodPlayLog201T4N3_VodEnd-------------->vod end log report!"+buffer.toString());
    }

    /**
     *定位结束
     */
    public void vodPlayLog201T4N1_SeekEnd(String contentId,String sourceId,Float channel,String screenType,long xTime, long sTime, long eTime){
        // Seek, pause and buffer records share one layout: event number, ids, flags, xTime, sTime,
        // eTime and play id; only the leading number tells them apart.
        StringBuffer buffer = new StringBuffer();
        buffer.append(1);
        buffer.append(",");
        buffer.append(contentId);
        buffer.append(",");
        buffer.append(sourceId);
        buffer.append(",");
        buffer.append(channel>0?1:0);
        buffer.append(",");
        buffer.append(screenType.equals("HD") ? 0:1);
        buffer.append(",");
        buffer.append(xTime);
        buffer.append(",");
        buffer.append(sTime);
        buffer.append(",");
        buffer.append(eTime);
        buffer.append(",");
        buffer.append(mPlayId);
        logSDK.getInstance().logUpload(4,buffer.toString());
        Log.d(TAG,"vodPlayLog201T4N1_SeekEnd-------------->seek end log report!"+buffer.toString());
    }

    /**
     *定位开始
     */
    public void vodPlayLog201T4N11_SeekStart(String contentId,String sourceId,float channel,String screenType,long xTime, long sTime, long eTime){
        // Event 11 opens a seek that event 1 closes, and both write the current play id, so
        // calling setPlayId between them gives the pair different ids.
        StringBuffer buffer = new StringBuffer();
        buffer.append(11);
        buffer.append(",");
        buffer.append(contentId);
        buffer.append(",");
        buffer.append(sourceId);
        buffer.append(",");
        buffer.append(channel>0?1:0);
        buffer.append(",");
        buffer.append(screenType.equals("HD") ? 0:1);
        buffer.append(",");
        buffer.append(xTime);
        buffer.append(",");
        buffer.append(sTime);
        buffer.append(",");
        buffer.append(eTime);
        buffer.append(",");
        buffer.append(mPlayId);
        logSDK.getInstance().logUpload(4,buffer.toString());
        Log.d(TAG,"vodPlayLog201T4N11_SeekStart-------------->seek start log report!"+buffer.toString());
    }

    /**
     *暂停结束
     */
    public void vodPlayLog201T4N2_PauseEnd(String contentId,String sourceId,float channel,String screenType,long xTime, long sTime, long eTime){
        StringBuffer buffer = new StringBuffer();
        // Pause end is event 2; its channel parameter is a primitive float, unlike the boxed Float
        // in the seek-end and start methods.
        buffer. append(2);
        buffer.append(",");
        buffer.append(contentId);
        buffer.append(",");
        buffer.append(sourceId);
        buffer.append(",");
        buffer.append(channel>0?1:0);
        buffer.append(",");
        buffer.append(screenType.equals("HD") ? 0:1);
        buffer.append(",");
        buffer.append(xTime);
        buffer.append(",");
        buffer.append(sTime);
        buffer.append(",");
        buffer.append(eTime);
        buffer.append(",");
        buffer.append(mPlayId);
        logSDK.getInstance().logUpload(4,buffer.toString());
        Log.d(TAG,"vodPlayLog201T4N2_PauseEnd-------------->vod pause end log report!"+buffer.toString());
    }

    /**
     *  暂停开始
     */
    public void vodPlayLog201T4N12_PauseStart(String contentId,String sourceId,float channel,String screenType,long xTime, long sTime, long eTime){
        // Built exactly like pause end except for the leading 12.
        StringBuffer buffer = new StringBuffer();
        buffer.append(12);
        buffer.append(",");
        buffer.append(contentId);
        buffer.append(",");
        buffer.append(sourceId);
        buffer.append(",");
        buffer.append(channel>0?1:0);
        buffer.append(",");
        buffer.append(screenType.equals("HD") ? 0:1);
        buffer.append(",");
        buffer.append(xTime);
        buffer.append(",");
        buffer.append(sTime);
        buffer.append(",");
        buffer.append(eTime);
        buffer.append(",");
        buffer.append(mPlayId);
        logSDK.getInstance().logUpload(4,buffer.toString());
        Log.d(TAG,"vodPlayLog201T4N12_PauseStart-------------->vod pause start log report!"+buffer.toString());
    }

    /**
     * 卡顿结束
     */
    public void  vodPlayLog201T4N4_BufferEnd(String contentId,String sourceId,float channel,String screenType,long xTime, long sTime, long eTime){
        StringBuffer buffer = new StringBuffer();
        // Buffer end is 4, paired with 13; the live class's stall events 28 and 23 keep a separate
        // play id, since each class holds its own mPlayId.
        buffer.append(4);
        buffer.append(",");
        buffer.append(contentId);
        buffer.append(",");
        buffer.append(sourceId);
        buffer.append(",");
        buffer.append(channel>0?1:0);
        buffer.append(",");
        buffer.append(screenType.equals("HD") ? 0:1);
        buffer.append(",");
        buffer.append(xTime);
        buffer.append(",");
        buffer.append(sTime);
        buffer.append(",");
        buffer.append(eTime);
        buffer.append(",");
        buffer.append(mPlayId);
        logSDK.getInstance().logUpload(4,buffer.toString());
        Log.d(TAG,"vodPlayLog201T4N4_BufferEnd-------------->vod bufferend log report!"+buffer.toString());
    }


    /**
     * 卡顿开始
     */
    public void  vodPlayLog201T4N13_BufferStart(String contentId,String sourceId,float channel,String screenType,long xTime, long sTime, long eTime){
        StringBuffer buffer = new StringBuffer();
        // Event 13 has the same layout as the other seek, pause and buffer records, with eTime as
        // its last time field.
        buffer.append(13);
        buffer.append(",");
        buffer.append(contentId);
        buffer.append(",");
        buffer.append(sourceId);
        buffer.append(",");
        buffer.append(channel>0?1:0);
        buffer.append(",");
        buffer.append(screenType.equals("HD") ? 0:1);
        buffer.append(",");
        buffer.append(xTime);
        buffer.append(",");
        buffer.append(sTime);
        buffer.append(",");
        buffer.append(eTime);
        buffer.append(",");
        buffer.append(mPlayId);
        logSDK.getInstance().logUpload(4,buffer.toString());
        Log.d(TAG,"vodPlayLog201T4N13_BufferStart-------------->vod bufferstart log report!"+buffer.toString());
    }
}
