/*
 * Runs the MediaPlayer on its own HandlerThread. Public methods post message codes, and
 * handleMessage dispatches each one to an *Action method on this thread, so player operations run
 * one at a time in the order they were posted. The expected order of calls is setProxyType and
 * setCallback, then startPlayVideo, which creates the player and queues playUrl. playUrl resolves
 * the handle to a URL and prepares the player asynchronously. The MediaPlayer listener methods
 * update the shared flags (prepared, playing, completed, error, buffering) that the actions check,
 * and forward events to iPelbeVexPlayInterface. After prepare, a self-repeating status update
 * caches duration and position and fires callback.onPrepared once.
 */
package tv.pelbevex.icntvplayersdk;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import tv.pelbevex.vds.VideoDataService;

public class VideoPlayerAsyncOpt  extends HandlerThread implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, 
MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener{

	private String TAG = "VideoPlayerAsyncOpt";
	public static Semaphore mSemaphore = new Semaphore(1);
	public MediaPlayer mMediaPlayer;
	/**
	 * The URL resolved from handle by startPlayUrl; handle is the string given to startPlayVideo
	 * or playUrl.
	 */
	public String mPlayURL;
	public String handle;
	/**
	 * False before each prepare and true from onPrepared; start, seek and the status poll all wait
	 * for it.
	 */
	public boolean isPrepared;
	private boolean isError;
	private int proxyType;
	/**
	 * Once set, start, pause and seek are ignored until startPlayVideo or setDataSourceAction
	 * clears it.
	 */
	private boolean isOnCompletion;
	private boolean isPlaying;
	/**
	 * Lets a buffering-end info event reach the callback only after a matching start.
	 */
	private boolean isBufferStart = false;
	/**
	 * Makes callback.onPrepared fire once per prepare, from whichever comes first: the status poll
	 * or the 3200 ms timer in onPrepared.
	 */
	private boolean isThrowOnPrepared = false;

	/**
	 * A definition key containing this marker names the default stream in startPlayUrl.
	 */
	private final String DEFAULT_DEFINITION_FLAG = "*";
	
	private static final int PLAY_START = 1;
	private static final int PLAY_STOP = 2;
	private static final int PLAY_PAUSE = 3;
	private static final int PLAY_SEEKTO = 4;
	private static final int PLAY_RESET = 5;
	private static final int PLAY_RELEASE = 6;
	private static final int PLAY_PLAYURL = 7;
	private static final int PLAY_UPDATE_STATE = 8;
	private static final int PLAY_EXIT = 9;
	private static final int PLAY_ONCOMPLATION = 10;
	private static final int PLAY_STARTPLAYVIDEO = 11;
	private static final int PLAY_SETDATASOURCE = 12;

	/**
	 * 0 means not read yet; updateStatusAction reads the duration only while it is 0.
	 */
	private int mDuration;
	private int mCurrentPosition;

	/**
	 * Passed as the what code to onError when no playable URL could be resolved, set or prepared.
	 */
	protected static final int CDN_FAILED = 10001;

	private iPelbeVexPlayInterface callback;
	private SurfaceHolder mSurfaceHolder;	
	private Handler mHandler;
	/**
	 * Filled by VideoDataService.startPlay; a LinkedHashMap keeps its entries in insertion order,
	 * so "last entry" in startPlayUrl is well defined. It is also the map sent to
	 * callback.onPrepared.
	 */
	private LinkedHashMap<String, String> definistionMap;
	
	
	/**
	 * start() must come before getLooper(), which waits until the thread has prepared its looper.
	 * The handler built on that looper is what moves every posted operation onto this thread.
	 */
	public VideoPlayerAsyncOpt(String name) {
		super(name);
		Log.d(TAG, "-------init!!!");
		start();
		if(getLooper() == null)
		{
			Log.d(TAG, "-------getlooper is null!");
		}
		mHandler = new Handler(getLooper()){
			@Override
			public void handleMessage(Message msg){
				VideoPlayerAsyncOpt.this.handleMessage(msg);
			}
		};
		mDuration = 0;
		
	}

	/**
	 * Runs on the worker thread only.
	 */
	private void handleMessage(Message msg){
		switch (msg.what) {
		case PLAY_START:
			startAction();
			break;
		case PLAY_STOP:
			stopAction();
			break;
		case PLAY_PAUSE:
			pauseAction();
			break;
		case PLAY_SEEKTO:
			seekToAction(msg.arg1);
			break;	
		case PLAY_RESET:
			resetAction();
			break;	
		case PLAY_RELEASE:
			releaseAction();
			break;	
		case PLAY_PLAYURL:
			playUrl((String)msg.obj);
			break;	
		case PLAY_UPDATE_STATE:
			updateStatusAction();
			break;	
		case PLAY_EXIT:
			// Goes to the overridden quit below, which also clears the handler and the player
			// reference.
			this.quit();
			break;	
		case PLAY_ONCOMPLATION:
			SetMediaPlayerDisplay();
			break;
		case PLAY_SETDATASOURCE:
			setDataSourceAction((String)msg.obj);
			break;
		default:
			break;
		}
	}

	private void pauseAction(){
		if(mMediaPlayer != null && isPlaying)
		{
			Log.i(TAG, "pauseAction----------------->");
			if(isOnCompletion)
			{
				Log.i(TAG, "pauseAction----------------->onCompletion is true!");
			}
			else
			{
				mMediaPlayer.pause();
				isPlaying = false;
			}
		}
		else
		{
			Log.i(TAG, "pause----------------->else to");
		}	
	}
	
	/**
	 * Releases the player and detaches every listener, then ends the VDS session for handle. It
	 * also returns the mSemaphoreEnd permit so that a waiting playUrl can continue.
	 */
	private void releaseAction(){
		Log.i(TAG, "releaseAction----------------->");
		if(mMediaPlayer != null)
		{
			mMediaPlayer.release();
			isPlaying = false;
			mMediaPlayer.setOnErrorListener(null);
			mMediaPlayer.setOnInfoListener(null);
			mMediaPlayer.setOnPreparedListener(null);
			mMediaPlayer.setOnSeekCompleteListener(null);
			mMediaPlayer.setOnVideoSizeChangedListener(null);
			mMediaPlayer.setOnBufferingUpdateListener(null);
			mMediaPlayer.setOnCompletionListener(null);
			mMediaPlayer.setOnPreparedListener(null);

			stopPlayUrl(handle);
			Log.i(TAG, "releaseAction--------Sem----------->release mSemaphoreEnd start!");
			Constants.mSemaphoreEnd.release();
			Log.i(TAG, "releaseAction--------Sem----------->release mSemaphoreEnd finish!");
		}
	}

	private void resetAction(){
		Log.i(TAG, "resetAction----------------->threadname"+Thread.currentThread().getName());
		if(mMediaPlayer != null)
		{
			mMediaPlayer.reset();
			isPlaying = false;
		}
	}

	/**
	 * The seek listener is registered again before each seek so that onSeekComplete restarts
	 * playback. Exceptions are only printed.
	 */
	private void seekToAction(int msec){
		try{
			if(mMediaPlayer != null && isPrepared)
			{	
				Log.i(TAG, "seekToAction----------------->start ");
				if(isOnCompletion)
				{
					Log.i(TAG, "pauseAction----------------->onCompletion is true!");
				}
				else
				{
					mMediaPlayer.setOnSeekCompleteListener(this);
					mMediaPlayer.seekTo(msec);
				}
			}
			else
			{
				Log.i(TAG, "seekToAction----------------->else ");
			}
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}catch (Exception e) {
		}
	}

	/**
	 * Requires a prepared player; isPlaying is tracked here because MediaPlayer is never asked for
	 * it.
	 */
	private void startAction(){
		if(mMediaPlayer != null && isPrepared)
		{	
			Log.i(TAG, "startAction----------------->");
			if(isOnCompletion)
			{
				Log.i(TAG, "startAction----------------->isOnCompletion is true!");
			}
			else
			{
				mMediaPlayer.start();
				isPlaying = true;
			}
		}
		else
		{
			Log.i(TAG, "startAction----------------->else to");
		}	
	}

	/**
	 * Returns the URL to play, or null if VDS fails. For example, the map
	 * {"720":"a","1080*":"b","480":"c"} gives "b"; with no "*" key it gives "c", the last entry;
	 * if several keys are marked, the last marked one wins. Proxy types other than 0 return the
	 * empty string, which playUrl reports as CDN_FAILED.
	 */
	private String startPlayUrl(String handle){
		String playURL = "";
		switch (proxyType) {
		//vds
		case 0:
			Log.d(TAG, "VDS------startPlay-----------playUrl>handle:"+handle);
			if(definistionMap == null)
			{
				definistionMap = new LinkedHashMap<String, String>();
			}
			// Cleared before each call so entries from an earlier handle cannot be picked.
			definistionMap.clear();
			int startPlayReturnValue = VideoDataService.getInstance().startPlay(handle, definistionMap);
			if(startPlayReturnValue >= 0 && definistionMap != null && definistionMap.size() != 0)
			{
				String definistionKey = "";
				String definistionValue = "";
				// 优先取标记为默认清晰度的地址，否则取最后一个
				for (Map.Entry<String, String> entry : definistionMap.entrySet()) {
					definistionKey = entry.getKey().toString();
					definistionValue = entry.getValue().toString();
					Log.d(TAG, "VDS------startPlay----------->definistionMap "+ " definistionkey:" + definistionKey + "   definistionvalue:"+definistionValue);
					if(definistionKey.indexOf(DEFAULT_DEFINITION_FLAG) >= 0){
						playURL = definistionValue;
					}
				}
				// After the loop, definistionValue holds the last entry's value, which becomes the
				// fallback.
				if(playURL.equals("")){
					playURL = definistionValue;
				}
			}else{
				Log.i(TAG, "startPlay---failed---startPlayReturnValue="+startPlayReturnValue+"---definistionMap?=null:"+(definistionMap == null));
				return null;
			}
			break;
			//p2p
		case 2:
			Log.d(TAG, "p2p-----------playUrl="+handle);
			break;
		default:
			break;
		}

		Log.d(TAG, "startPlayUrl----------------->startPlayUrl return value:"+playURL);
		return playURL;
	}

	/**
	 * Goes through isPlaying(), so a paused player, whose flag is false, is not stopped here.
	 */
	private void stopAction(){
		if(mMediaPlayer != null && isPlaying())
		{
			Log.i(TAG, "stopAction----------------->");
			mMediaPlayer.stop();
			isPlaying = false;
		}
		else
		{
			Log.i(TAG, "stopAction----------------->else");
		}
	}

	private void stopPlayUrl(String handle){
		switch (proxyType) {
		//vds
		case 0:
			VideoDataService.getInstance().stopPlay(this.handle);
			Log.d(TAG, "VDS------stopPlay-----------releaseAction>handle:"+this.handle);
			break;
			//cde 
		case 1:
			Log.d(TAG, "CDE------stopPlay-----------releaseAction>handle:"+this.handle);
			break;
		default:
			break;
		}
	}
	
	public void exit(){
		mHandler.sendEmptyMessage(PLAY_EXIT);
	}

	/**
	 * Cached by updateStatusAction rather than read from the player, so it is safe to call from
	 * any thread.
	 */
	public int getCurrentPosition() {
		return mCurrentPosition; 
	}


	public int getDuration() {
		return mDuration;
	}

	public int getProxyType() {
		return proxyType;
	}

	public boolean isPlaying() {
		boolean isPlaying = false;
		if(mMediaPlayer != null)
		{
			Log.i(TAG, "isPlaying----------------->isPlaying:"+this.isPlaying);
			isPlaying = this.isPlaying;
		}
		else
		{
			Log.i(TAG, "isPlaying----------------->else");
		}
		return isPlaying;
	}

	public boolean isPrepared() {
		return isPrepared;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "ts--------onCompletion----------->"+System.currentTimeMillis());
		// Blocks start, pause and seek from here until a new source is set.
		isOnCompletion = true;
		// onError returns false, so MediaPlayer follows an error with onCompletion; isError keeps
		// that from being reported as a normal completion. A new source clears it.
		if(!isError)
		{
			callback.onCompletion();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.i(TAG, "onError--------->");
		isError = true;
		callback.onError(what, extra, null);
		return false;
	}

	/**
	 * Returns false in every case, so the info event is not marked as handled.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
		{
			isBufferStart = true;
			callback.onBufferStart(String.valueOf(MediaPlayer.MEDIA_INFO_BUFFERING_START));
		}
		else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END && isBufferStart)
		{
			callback.onBufferEnd(String.valueOf(MediaPlayer.MEDIA_INFO_BUFFERING_END));
			isBufferStart = false;
		}
		return false;
	}

	/**
	 * Queues the start, begins the 500 ms status loop, and arms a 3200 ms fallback that fires
	 * callback.onPrepared if the poll has not already done so.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) { 

		Log.d(TAG, "onPrepared------------------->ts:"+System.currentTimeMillis());
		isPrepared  = true;
		try {
			startMP();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared after the start is queued so that exactly one of the poll and the timer delivers
		// onPrepared for this prepare.
		isThrowOnPrepared = false;
		mHandler.sendEmptyMessage(PLAY_UPDATE_STATE);
		// 超时仍未回调onPrepared时强制回调
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!isThrowOnPrepared)
				{
					Log.d(TAG, "onPrepared---------------->time out throw!");
					callback.onPrepared(definistionMap);
					isThrowOnPrepared = true;
				}
				
			}
		}, 3200);
	}
	
	private void SetMediaPlayerDisplay(){
		if(mMediaPlayer != null)
		{
			Log.i(TAG, "SetMediaPlayerDisplay----------------->");
		}
		else
		{
			Log.i(TAG, "SetMediaPlayerDisplay----------------->else");
		}
	}

	/**
	 * The onBufferEnd("onSeekComplete") call happens in both branches and ends the buffering state
	 * for the seek; playback is restarted only if the stream has not completed.
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log.i(TAG, "onSeekComplete--------------->start");
		if(isOnCompletion)
		{
			Log.i(TAG, "pauseAction----------------->onCompletion is true!");
			callback.onBufferEnd("onSeekComplete");
		}
		else
		{
			startMP();
			callback.onBufferEnd("onSeekComplete");
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.i(TAG, "onVideoSizeChanged--------->width:" + width + " height: "+ height);
		// The display is attached again only when the surface is still valid, because setDisplay
		// with a destroyed surface would fail.
		if (mp != null && mSurfaceHolder != null && mSurfaceHolder.getSurface().isValid()) {
			mp.setDisplay(mSurfaceHolder);
		}
	}

	public void pause() {
		if(mMediaPlayer != null)
		{
			Log.i(TAG, "pause----------------->");
			mHandler.sendEmptyMessage(PLAY_PAUSE);
		}
	}


	/**
	 * Runs on the worker thread through PLAY_PLAYURL and needs mMediaPlayer already created by
	 * startPlayVideoAction. It configures the player, resolves handle, and calls prepareAsync,
	 * whose result arrives in onPrepared.
	 */
	public void playUrl(String handle){
		Log.i(TAG, "playUrl--------->start!");

		this.handle = handle;
		try
		{
			try {
				Log.i(TAG, "playUrl--------Sem----------->request mSemaphoreEnd start!");
				// Blocks this thread until a permit is free; releaseAction returns one.
				Constants.mSemaphoreEnd.acquire(); //申请拥有一个资源
				Log.i(TAG, "playUrl--------Sem----------->request mSemaphoreEnd finish!");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (mSurfaceHolder != null && mSurfaceHolder.getSurface().isValid()) 
			{
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}

			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnInfoListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnSeekCompleteListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			
			mPlayURL = startPlayUrl(handle);
			if(mPlayURL == null || mPlayURL.equals("")){
				Log.i(TAG, "mPlayURL == null");
				// The error is routed through mMainHandler, so callback.onError receives
				// CDN_FAILED on that handler's thread rather than here.
				mMainHandler.sendEmptyMessage(CDN_FAILED);
				return;
			}
			mMediaPlayer.setDataSource(mPlayURL);
			Log.i(TAG, "playUrl--------->before prepare "+mPlayURL);
			// Reset just before prepareAsync so that start, seek and the status poll wait for the
			// new onPrepared.
			isPrepared = false;
			mMediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			mMainHandler.sendEmptyMessage(CDN_FAILED);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mMainHandler.sendEmptyMessage(CDN_FAILED);
		} catch (IOException e) {
			e.printStackTrace();
			mMainHandler.sendEmptyMessage(CDN_FAILED);
		}
	}

	// 获取播放地址失败，或该地址无法设置、准备时，按错误回调通知
	private Handler mMainHandler = new Handler(){
		
		// mMainHandler is a no-arg Handler, so it is bound to the looper of the thread that
		// constructs this object, and onError runs there.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CDN_FAILED:
				onError(mMediaPlayer, CDN_FAILED, 0);
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Stops the status loop and drops both the handler and the player reference without releasing
	 * the player, so PLAY_RELEASE must run first. mHandler is null afterwards, so no public method
	 * that posts may be called after this.
	 */
	@Override
	public boolean quit() {

		Log.d(TAG, "-------quit!!!");
		if(mHandler != null){
			Log.d(TAG, "-------quit!!!mHandler==null");
			mHandler.removeMessages(PLAY_UPDATE_STATE);
			mHandler.removeMessages(PLAY_UPDATE_STATE);
			mHandler = null;
		}
		if(mMediaPlayer != null){
			mMediaPlayer = null;
		}
		interrupt();
		return super.quit();
	}

	public void release() {
		Log.i(TAG, "release----------------->");
		if(mMediaPlayer != null)
		{
			mHandler.sendEmptyMessage(PLAY_RELEASE);
		}
	}

	public void reset() {
		Log.i(TAG, "reset----------------->");
		if(mMediaPlayer != null)
		{	
			mHandler.sendEmptyMessage(PLAY_RESET);
		}
	}

	@Override
	public void run() {
		super.run();
	}

	/**
	 * The offset in milliseconds travels in arg1.
	 */
	public void seekTo(int msec) {
		Log.i(TAG, "seekTo--------->seekTo start!");
		if(mMediaPlayer != null)
		{	
			Message message = Message.obtain();
			message.what = PLAY_SEEKTO;
			message.arg1 = msec;
			mHandler.sendMessage(message);
		}
		else
		{
			Log.i(TAG, "seekToAction----------------->else");
		}
	}

	public void setCallback(iPelbeVexPlayInterface callback) {
		this.callback = callback;
	}


	/**
	 * Zeroing mDuration makes the next status update read the new source's duration.
	 */
	public void setDataSource(String definitionUrl) {
		if(mMediaPlayer != null)
		{
			mDuration = 0;
			Log.i(TAG, "setDataSource----------------->definitionUrl:"+definitionUrl);
			Message message = Message.obtain();
			message.what = PLAY_SETDATASOURCE;
			message.obj = definitionUrl;
			mHandler.sendMessage(message);
		}
	}
	
	/**
	 * Reuses the same player: it resets it, registers the listeners again and clears the
	 * completion and error flags. It then prepares synchronously, which holds the worker queue
	 * until preparation finishes. An empty URL leaves the player reset with no source. Every
	 * failure is reported as CDN_FAILED.
	 */
	public void setDataSourceAction(String definitionUrl) {
		if(mMediaPlayer != null)
		{
			Log.i(TAG, "setDataSourceAction----------------->definitionUrl:"+definitionUrl);
			try {
				mMediaPlayer.reset();
				if (mSurfaceHolder != null && mSurfaceHolder.getSurface().isValid()) 
				{
					mMediaPlayer.setDisplay(mSurfaceHolder);
				}
				mMediaPlayer.setScreenOnWhilePlaying(true);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setOnErrorListener(this);
				mMediaPlayer.setOnInfoListener(this);
				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setOnSeekCompleteListener(this);
				mMediaPlayer.setOnVideoSizeChangedListener(this);
				mMediaPlayer.setOnBufferingUpdateListener(this);
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setOnPreparedListener(this);

				isOnCompletion = false;
				isError = false;
				
				if(definitionUrl != null && !definitionUrl.equals("")){
					mMediaPlayer.setDataSource(definitionUrl);
					isPrepared = false;
					mMediaPlayer.prepare();
				}
				
			} catch (IllegalArgumentException e) {
				Log.i(TAG, "setDataSourceAction----------------->IllegalArgumentException");
				e.printStackTrace();
				mMainHandler.sendEmptyMessage(CDN_FAILED);
			} catch (SecurityException e) {
				Log.i(TAG, "setDataSourceAction----------------->SecurityException");
				e.printStackTrace();
				mMainHandler.sendEmptyMessage(CDN_FAILED);
			} catch (IllegalStateException e) {
				Log.i(TAG, "setDataSourceAction----------------->IllegalStateException");
				e.printStackTrace();
				mMainHandler.sendEmptyMessage(CDN_FAILED);
			} catch (IOException e) {
				Log.i(TAG, "setDataSourceAction----------------->IOException");
				e.printStackTrace();
				mMainHandler.sendEmptyMessage(CDN_FAILED);
			}
		}
		else
		{
			Log.i(TAG, "setDataSourceAction----------------->else 1");
		}
	}

	/**
	 * 
	 * @param proxyType 0 vds   1 cde   2 p2p 
	 */
	public void setProxyType(int proxyType) {
		this.proxyType = proxyType;
	}

	public void startMP() {
		Log.i(TAG, "startMP----------------->");		
		mHandler.sendEmptyMessage(PLAY_START);
	}
	
	/**
	 * An empty handle is ignored; otherwise all state flags are cleared before the new player is
	 * queued.
	 */
	public void startPlayVideo(String handle,SurfaceHolder holder){
		Log.i(TAG, "startPlayVideo--------->start!");
		if(handle == null || handle.equals("") )
		{
			Log.d(TAG, "playUrl is null");
			return;
		}
		this.handle = handle;
		this.mSurfaceHolder = holder;
		isOnCompletion = false;
		isError = false;
		isPlaying = false;
		isPrepared = false;
		
		startPlayVideoAction();
	}

	/**
	 * 新建MediaPlayer并投递播放消息
	 */
	public void startPlayVideoAction(){
		// Assigned before reset() so that reset's null check passes. PLAY_RESET is then queued
		// ahead of PLAY_PLAYURL, so the new player is reset on the worker thread before playUrl
		// sets it up.
		mMediaPlayer = new MediaPlayer();
		reset();
		Message message = Message.obtain();
		message.what = PLAY_PLAYURL;
		message.obj = handle;
		mHandler.sendMessage(message);
	}

	public void stopMP() {
		if(mMediaPlayer != null)
		{
			Log.i(TAG, "stopMP----------------->");
			mHandler.sendEmptyMessage(PLAY_STOP);
		}
	}

	/**
	 * Reads the duration once, while mDuration is 0, and fires callback.onPrepared if the timer
	 * has not, then refreshes the position on every pass. For example, the first poll right after
	 * onPrepared reads the duration and fires the callback, and the 3200 ms timer then finds the
	 * flag set and does nothing. Exceptions are ignored so that the loop keeps running.
	 */
	public synchronized void updateStatusAction(){
		try
		{
			if(mMediaPlayer != null && isPrepared)
			{
				if(mDuration == 0)
				{
					mDuration = mMediaPlayer.getDuration();
					Log.i(TAG, "updateStatusAction----------------->duration:"+mDuration);
					if(!isThrowOnPrepared)
					{
						Log.i(TAG, "onPrepared---------------->get Duration throw!");
						callback.onPrepared(definistionMap);
						isThrowOnPrepared = true;
					}
				}

				mCurrentPosition = mMediaPlayer.getCurrentPosition();

			}
			else
			{
				Log.i(TAG, "updateStatusAction----------------->else");
			}
		}
		catch (Exception e) {
		}
		// Reposts itself every 500 ms whatever the state; only quit removes it.
		mHandler.sendEmptyMessageDelayed(PLAY_UPDATE_STATE, 500);
	}	

}
