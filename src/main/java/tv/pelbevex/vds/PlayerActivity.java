/*
 * Plays a fixed list of stream URLs one after another on a SurfaceView, with a list for switching
 * between the variant URLs of the current stream. onCreate first registers every URL with
 * VideoDataService to get a handle, then startPlayVideo asks the service to fill the variant map
 * for the current handle, picks one entry and gives it to a new PlayerThread along with mHandler,
 * whose messages arrive in handleMessage. stopPlayback ends the thread and also advances
 * mCurrentPlayPos, so a completion followed by startPlayVideo moves on to the next URL. The public
 * control methods lock the activity while they read or replace mPlayerThread.
 */
package tv.pelbevex.vds;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixdarex.haochuan.jxtv.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayerActivity extends Activity implements Handler.Callback {

    /**
     * async message
     */
    private static final int MSG_ON_COMPLETION = 100;
    /**
     * These msg.what codes are switched on in handleMessage; for error and info messages arg1 and
     * arg2 carry the what and extra values.
     */
    private static final int MSG_ON_ERROR = 101;
    private static final int MSG_ON_INFO = 102;
    private static final int MSG_ON_PREPARED = 103;
    private static final int MSG_ON_SEEK_COMPLETE = 104;
    /**
     * multirate urls
     */
    private LinkedHashMap<String,String> mPlayUrls;
    /**
     * resolutions
     */
    private List<String> mResolutions;
    /**
     * urls to play
     */
    private String [] mTestUrls = {
            "https://devstreaming-cdn.apple.com/videos/streaming/examples/" +
                    "bipbop_4x3/gear4/prog_index.m3u8"
    };

    /**
     * program handle map
     */
    private Map<String,String> mProgramHandleMap = new LinkedHashMap<String,String>();
    /**
     * player thread
     */
    private PlayerThread mPlayerThread;
    /**
     * handler
     */
    private Handler mHandler;
    /**
     * surface view
     */
    private SurfaceView mSurfaceView;
    /**
     * progress bar
     */
    private ProgressBar mProgressBar;
    /**
     * list view
     */
    private ListView mListView;
    /**
     * current play position
     */
    private int mCurrentPlayPos = 0;

    private static final String TAG = "PlayerActivity";

    /**
     * Returns 0 whenever no PlayerThread exists, for example between stopPlayback and the next
     * start.
     */
    public synchronized int getCurrentPositionMillis(){
        return mPlayerThread!=null?mPlayerThread.getCurrentPositionMillis():0;
    }

    public synchronized int getDurationMillis(){
        return mPlayerThread!=null?mPlayerThread.getDurationMillis():0;
    }

    /**
     * Like getCurrentPositionMillis this falls back to 0, but it reads the thread's media position
     * and logs the missing thread.
     */
    public synchronized int getMediaCurrentPositionMillis(){
        if(mPlayerThread!=null){
            return mPlayerThread.getMediaCurrentPosition();
        }else{
            Log.d(TAG,"获取播放器视频当前时间失败，VideoThread is null");
            return 0;
        }
    }

    /**
     * Used by the right-key handler; with no thread it returns 0.
     */
    public synchronized int getMediaDurationMillis(){
        if(mPlayerThread!=null){
            return mPlayerThread.getMediaDuration();
        }else{
            Log.d(TAG,"获取播放器视频总时间失败，VideoThread is null");
            return 0;
        }
    }
    /**
     * handle async message
     * @param msg message
     * @return whether msg is handled
     */
    @Override
    public boolean handleMessage(Message msg) {
        // mHandler is built in onCreate without a Looper argument, so these messages run on the
        // main thread and may change mProgressBar directly.
        switch (msg.what){
            case MSG_ON_COMPLETION:
                Log.d(TAG,"MSG_ON_COMPLETION: position = " + getCurrentPositionMillis() +
                        "; mediaDurrentPosition = " + getMediaCurrentPositionMillis() +
                        "; mediaDuration = " + getMediaDurationMillis());
                // stopPlayback nulls the thread and advances mCurrentPlayPos, so startPlayVideo(0)
                // finds no thread and opens the next URL from its start; with one URL the index
                // becomes 1, 1 < 1 fails, and playback ends.
                stopPlayback();
                startPlayVideo(0); // 开始下一个视频播放
                break ;
            case MSG_ON_ERROR:
                Log.d(TAG,"MSG_ON_ERROR: what = " + msg.arg1 + "; extra = " + msg.arg2);
                break ;
            case MSG_ON_INFO:
            {
                int what = msg.arg1 ;
                Log.d(TAG,"MSG_ON_INFO: what = " + what + "; extra = " + msg.arg2
                        + "; position = " + getCurrentPositionMillis());
                switch (what){
                    // The spinner is shown only while the player reports buffering and hidden when
                    // buffering ends.
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        mProgressBar.setVisibility(View.VISIBLE);
                        break ;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        mProgressBar.setVisibility(View.INVISIBLE);
                        break ;
                }
                break ;
            }
            case MSG_ON_PREPARED:
                Log.d(TAG,"MSG_ON_PREPARED");
                break ;
            case MSG_ON_SEEK_COMPLETE:
                Log.d(TAG,"MSG_ON_SEEK_COMPLETE");
                break ;
        }
        // Returning false lets the Handler run its own handleMessage as well; this Handler is not
        // subclassed, so that adds nothing.
        return false;
    }

    /**
     * on create
     * @param savedInstanceState saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player);

        // Bound to the main thread's looper and passed to every PlayerThread created later.
        mHandler = new Handler(this);

        mSurfaceView = (SurfaceView)findViewById(R.id.surface_view);
        // Push buffers are needed by MediaPlayer output on older Android versions; later versions
        // ignore this setting.
        mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The surface never takes focus or clicks, so key presses are left to other views and to
        // onKeyDown.
        mSurfaceView.setClickable(false);
        mSurfaceView.setFocusable(false);
        mSurfaceView.setFocusableInTouchMode(false);

        mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
        mListView = (ListView)findViewById(R.id.resolution_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching variants restarts at the current position; position indexes
                // mResolutions because the adapter is built from that list in the same order.
                int currentPosition = mPlayerThread!=null?mPlayerThread.getCurrentPositionMillis():0;
                startPlayVideoMultirate(mResolutions.get(position), currentPosition);
            }
        });

        // Both collections must exist before startPlayVideo fills them.
        mPlayUrls = new LinkedHashMap<String, String>();
        mResolutions = new ArrayList<String>();

        // Must precede startPlayVideo, which looks up handles in mProgramHandleMap.
        preparePlayVideo();
        startPlayVideo(0);
    }

    @Override
    protected void onDestroy() {
        // Stopping first lets stopPlayback release the current URL's handle before removeProgram;
        // the null token then drops every pending message so none reaches a destroyed activity.
        stopPlayback();

        VideoDataService.getInstance().removeProgram();
        if(mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }


    /**
     * on key down
     * @param keyCode key code
     * @param event key event
     * @return whether keyCode is handled
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys handled here are consumed by returning true; all other keys go to the superclass.
        boolean ret = true ;
        switch (keyCode){
            case KeyEvent.KEYCODE_MENU:
                resumePlayback(); // 继续播放
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                pausePlayback(); // 暂停播放
                break ;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // A 300000 ms media seeks to 240000; media under a minute gives a negative value
                // passed on as is, and with no thread the duration is 0 and seekTo does nothing.
                seekTo(getMediaDurationMillis() - 60000); // 直接跳到末尾倒数第1分钟播放
                break ;
            default:
                ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    /**
     * on pause
     */
    @Override
    protected void onPause() {
        if(mPlayerThread!=null) {
            // Locks the thread object itself, not the activity, around its pause and resume.
            synchronized (mPlayerThread) {
                mPlayerThread.onPause();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mPlayerThread!=null) {
            synchronized (mPlayerThread) {
                mPlayerThread.onResume();
            }
        }

    }

    /**
     * pause playback
     */
    public synchronized void pausePlayback(){
        if(mPlayerThread!=null){
            mPlayerThread.pausePlayback();
        }else{
            // A key press with no thread reaches this; like seekTo, nothing is done.
            Log.d(TAG, "mPlayerThread is null");
        }
    }

    /**
     * prepare play video
     */
    public synchronized void preparePlayVideo() {
        // Clearing keeps a second call from holding handles of URLs no longer in the list.
        mProgramHandleMap.clear(); // 确保清空
        StringBuffer buffer = new StringBuffer(); // 缓冲区
        // add program
        for (String url : mTestUrls) {
            // The buffer is reused, so it is reset so that each handle holds only what addProgram
            // wrote for this URL.
            buffer.setLength(0);// 清空缓冲区
            if (url.startsWith("file://")){
                VideoDataService.getInstance().addProgram(url,VideoDataService.PROGRAM_TYPE_DIRECT,buffer);
            }else {
                if(url.contains(".m3u8")){
                    VideoDataService.getInstance().addProgram(url,VideoDataService.PROGRAM_TYPE_VOD,buffer);
                }else{
                    VideoDataService.getInstance().addProgram(url,VideoDataService.PROGRAM_TYPE_VOD,buffer);
                }
            }
            // A duplicate URL overwrites the handle stored for its earlier copy.
            mProgramHandleMap.put(url,buffer.toString());
        }
    }

    /**
     * resume playback
     */
    public synchronized void resumePlayback(){
        if(mPlayerThread!=null){
            mPlayerThread.resumePlayback();
        }else{
            Log.d(TAG, "mPlayerThread is null");
        }
    }

    /**
     * seek to media position specified
     * @param msec position to seek to, accurate to millisecond.
     */
    public synchronized void seekTo(int msec) {
        // With no thread the seek is silently dropped.
        if(mPlayerThread!=null){
            mPlayerThread.seekTo(msec);
        }
    }
    /**
     * start play video
     */
    public synchronized void startPlayVideo(long seekTime) {
        // stopPlayback here also advances mCurrentPlayPos, so calling this while a thread runs
        // opens the following URL, not the current one.
        if(mPlayerThread!=null){
            Log.d(TAG, "有新视频要播放, 停止上一个视频");
            stopPlayback();
        }
        Log.d(TAG, "已经进入startPlayVideo");
        // Past the last URL nothing is changed: the list keeps its old entries and no thread
        // starts.
        if(mCurrentPlayPos < mTestUrls.length) {
            String url = mTestUrls[mCurrentPlayPos];
            String handle = mProgramHandleMap.get(url);
            String source = "";
            mPlayUrls.clear(); // 缓存所有播放地址
            mResolutions.clear();
            // Fills mPlayUrls with name-to-URL entries for this handle; the clears above keep the
            // previous URL's variants out.
            VideoDataService.getInstance().startPlay(handle, mPlayUrls);
            int pos = 0;
            // Order follows the LinkedHashMap insertion order. A key starting with "*" always
            // takes over as the default. Otherwise the first entry wins, whatever its key. An entry
            // with an empty key sets source only while none is chosen yet, and never enters the
            // list or moves pos.
            // Example: {"":a, "720":b} plays a with pos 0 and the list ["720"].
            for(Map.Entry<String,String> item:mPlayUrls.entrySet()){
                String key = item.getKey();
                if(!key.isEmpty()){  // key为空的entry不加入分辨率列表
                    mResolutions.add(key);
                    // 默认播放以*开头的分辨率, 否则播放第一个分辨率
                    if(key.startsWith("*")||source.isEmpty()){
                        source = item.getValue();
                        pos = mResolutions.size() - 1;
                    }
                }else if(source.isEmpty()){
                    source = item.getValue();
                }
            }
            // The adapter shows mResolutions in map order, and pos highlights the chosen entry.
            mListView.setAdapter(new ArrayAdapter(this,android.R.layout.simple_expandable_list_item_1,mResolutions));
            mListView.setSelection(pos);
            // If no entry gave a URL, no thread is created and mPlayerThread stays null.
            if(!source.isEmpty()){
                mPlayerThread = new PlayerThread(mSurfaceView,source,mHandler);
                mPlayerThread.startPlayback(seekTime);
            }
        }
    }

    /**
     * start play video specified by resolution
     * @param resolution resolution
     */
    public synchronized void startPlayVideoMultirate(String resolution, long seekTime) {
        // The thread is stopped directly rather than via stopPlayback, so mCurrentPlayPos and the
        // service handle stay on the current URL and only the variant changes.
        if(mPlayerThread!=null){ // 存在视频播放线程再停止
            Log.d(TAG,"有新视频要播放, 停止上一个视频");
            mPlayerThread.stopPlayback();
            mPlayerThread = null;
        }
        Log.d(TAG,"已经进入startPlayVideoMultirate");
        // resolution comes from the list, which never holds the empty key, so that entry can't be
        // chosen here.
        String playUrl = mPlayUrls.get(resolution); // 获得特定分辨率对应播放地址
        if(playUrl!=null) {
            mPlayerThread = new PlayerThread(mSurfaceView,playUrl,mHandler);
            mPlayerThread.startPlayback(seekTime);
        }else{
            // Playback stays stopped, since the old thread is already released.
            Log.d(TAG,"无法获取"+resolution+"分辨率的播放地址");
        }
    }

    /**
     * stop playback
     */
    public synchronized void stopPlayback(){
        Log.d(TAG, "stopPlayback");
        if (mPlayerThread != null) {
            mPlayerThread.stopPlayback();
            mPlayerThread = null;
        }
        // Once the index passes the end, stopPlay is no longer called for any handle.
        if(mCurrentPlayPos < mTestUrls.length) {
            // Post-increment reads the URL now playing, then moves the index to the next one.
            String url = mTestUrls[mCurrentPlayPos++];
            String handle = mProgramHandleMap.get(url);
            if (handle != null) {
                VideoDataService.getInstance().stopPlay(handle);
            }
        }
    }
}
