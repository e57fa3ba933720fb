/*
 * Wraps a VideoPlayerAsyncOpt worker thread behind a plain player API. The constructor starts the
 * worker, hands it the proxy type, callback and surface holder, and, if the URL is not empty,
 * starts playback at once. Every public method then forwards to the worker, which queues the
 * operation on its own thread. Queries return values the worker has cached, with 0 or false when
 * there is no worker.
 */
package tv.pelbevex.icntvplayersdk;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

public class VideoPlayer {

	private final String TAG = "VideoPlayer";
	public VideoPlayerAsyncOpt mVideoPlayerAsyncOpt;

	private SurfaceHolder mSurfaceHolder;
	//播放地址
	private String playURL = "";

	/**
	 * 
	 * @param context
	 * @param playURL
	 * @param callback
	 * @param holder
	 * @param proxyType 0 vds   1 cde   2 p2p 
	 */
	public VideoPlayer(final Context context, final String playURL,iPelbeVexPlayInterface callback,SurfaceHolder holder,int proxyType) {
		
		/**
		 * proxyType = 0  vds
		 * proxyType = 1  cde
		 * proxyType = 2  p2p
		 */

		Log.i(TAG, "proxyType="+proxyType);
		// Constructing the worker also starts its thread. The proxy type must be set before
		// playback because the worker chooses how to resolve the URL by it.
		mVideoPlayerAsyncOpt = new VideoPlayerAsyncOpt("mVideoPlayerAsyncOpt.thread");
		mVideoPlayerAsyncOpt.setProxyType(proxyType);
		
		// The holder and callback must be in place before openMediaPlayer, since the worker's
		// listeners report through the callback and attach the display from the holder.
		mSurfaceHolder = holder;
		mVideoPlayerAsyncOpt.setCallback(callback);
		
		// On an empty URL the worker thread keeps running but no MediaPlayer is created, so later
		// controls that check for a player do nothing.
		if(playURL == null || playURL.equals(""))
		{
			Log.d(TAG, "VideoPlayer:------------------->playInfo.getPlayUrl is null !");
			return;
		}
		this.playURL = playURL;

		openMediaPlayer();
	}
	
	private void openMediaPlayer() {
		if (mVideoPlayerAsyncOpt != null) {
			// The URL is passed as the worker's handle: for proxy type 0 it is resolved through
			// VideoDataService to the real stream address.
			mVideoPlayerAsyncOpt.startPlayVideo(playURL, mSurfaceHolder);
		}
		
	}

	/**
	 * This is the position cached by the worker's 500 ms status poll, so it can lag playback and
	 * stays 0 until the first poll after prepare.
	 */
	public int getCurrentPosition() {
		int position = 0;
		if(mVideoPlayerAsyncOpt != null)
		{
			position = mVideoPlayerAsyncOpt.getCurrentPosition();
		}
		else
		{
			Log.i(TAG, "getCurrentPosition----------------->else to 1");
		}
		return position;
	}


	/**
	 * Stays 0 until the first status poll after prepare, and returns to 0 when setDataSource
	 * switches the source.
	 */
	public int getDuration() {
		int duration = 0;
		if(mVideoPlayerAsyncOpt != null)
		{
			duration = mVideoPlayerAsyncOpt.getDuration();
		}
		else
		{
			Log.i(TAG, "getDuration----------------->else to 1");
		}
		return duration;
	}

	public boolean isPlaying() {
		boolean isPlaying = false;
		if(mVideoPlayerAsyncOpt != null)
		{
			isPlaying = mVideoPlayerAsyncOpt.isPlaying();
		}
		else
		{
			Log.i(TAG, "isPlaying----------------->else to 1");
		}
		return isPlaying;
	}

	public boolean isPrepared() {
		boolean isPrepared = false;
		if(mVideoPlayerAsyncOpt != null)
		{
			isPrepared = mVideoPlayerAsyncOpt.isPrepared();
		}
		return isPrepared;
	}

	/**
	 * The pause is only queued; the worker ignores it unless playback is running and not
	 * completed.
	 */
	public void pause() {
		if(mVideoPlayerAsyncOpt != null)
		{
			mVideoPlayerAsyncOpt.pause();
		}
		else
		{
			Log.i(TAG, "pause----------------->else to 1");
		}		
	}

	/**
	 * Stop, release and exit are posted to the same queue, so they run in that order on the worker
	 * thread, and the looper quits only after the player has been released.
	 */
	public void release() {
		Log.i(TAG, "release--------->start");
		if(mVideoPlayerAsyncOpt != null)
		{
			try{
				Log.i(TAG, "release-------stop-->start");
				mVideoPlayerAsyncOpt.stopMP();
				Log.i(TAG, "release-------stop-->end");
				Log.i(TAG, "release-------release-->start");
				mVideoPlayerAsyncOpt.release();
				Log.i(TAG, "release-------release-->end");
				if(mVideoPlayerAsyncOpt != null){
					mVideoPlayerAsyncOpt.exit();
				}
			}catch(Exception e){
				e.printStackTrace();
			}

		}		
		Log.i(TAG, "release--------->end");
	}

	/**
	 * Ignored by the worker before prepare or after completion; once the seek finishes, the worker
	 * restarts playback.
	 */
	public void seekTo(int msec) {
		Log.i(TAG, "seekTo--------->seekTo start:"+msec);
		if(mVideoPlayerAsyncOpt != null)
		{
			mVideoPlayerAsyncOpt.seekTo(msec);
		}
		else
		{
			Log.i(TAG, "seekTo----------------->else to 1");
		}
	}



	/**
	 * Takes a direct stream URL, such as a value from the map given to callback.onPrepared, and
	 * prepares it in place of the current source.
	 */
	public void setDataSource(String definitionUrl) {
		if(mVideoPlayerAsyncOpt != null)
		{
			mVideoPlayerAsyncOpt.setDataSource(definitionUrl);
		}
		else
		{
			Log.i(TAG, "setDataSource----------------->else to 1");
		}		
	}


	public void start() {
		if(mVideoPlayerAsyncOpt != null)
		{
			mVideoPlayerAsyncOpt.startMP();
		}
		else
		{
			Log.i(TAG, "start----------------->else to 1");
		}		
	}

	public void stop() {
		if(mVideoPlayerAsyncOpt != null)
		{
			mVideoPlayerAsyncOpt.stopMP();
		}
		else
		{
			Log.i(TAG, "stop----------------->else to 1");
		}		
	}


}
