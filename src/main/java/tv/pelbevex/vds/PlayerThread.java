/*
 * Plays one video URL on a SurfaceView inside its own looper thread, and reports player events to
 * a UI Handler. Public calls such as startPlayback, seekTo, pausePlayback and stopPlayback only
 * queue ACTION_* messages to mHandler. Those messages run in order on this thread through
 * handleMessage. MediaPlayer listener callbacks are also reposted as ACTION_ON_* messages, so all
 * player state changes run on the same thread. Results go to mUIHandler as MSG_* messages with
 * what/extra in arg1/arg2. A static one-permit semaphore lets only one instance at a time get from
 * preparing through to stopping, and stopPlaybackAction releases the player and ends the thread.
 */
package tv.pelbevex.vds;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.IOException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayerThread extends HandlerThread implements SurfaceHolder.Callback {

	/**
	 * Internal command codes, used only as Message.what on mHandler. They are kept apart from the
	 * public MSG_* codes (100–104) that go to the UI handler.
	 */
	private final static int ACTION_CHECK_NETWORK = 6;
	
	private final static int ACTION_ON_COMPLETION = 9;

	private final static int ACTION_ON_ERROR = 7;
	
	private final static int ACTION_ON_INFO = 11;
	
	private final static int ACTION_ON_PREPARED = 12;

	private final static int ACTION_ON_SEEK_COMPLETE = 8;

	private final static int ACTION_PAUSE_PLAYBACK = 3;
	private final static int ACTION_RESUME_PLAYBACK = 4;

	private final static int ACTION_SEEK_TO = 5;

	private final static int ACTION_START_PLAYBACK = 1;
	private final static int ACTION_STOP_PLAYBACK = 2;
	private final static int ACTION_UPDATE_STATE = 10;
	
	/**
	 * IO 错误
	 */
	public static final int MEDIA_ERROR_IO = -1004;
	
	/**
	 * 缓冲结束
	 */
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	/**
	 * 缓冲开始
	 */
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	
	/**
	 * 播放完成
	 */
	public static final int MSG_ON_COMPLETION = 100;
	
	/**
	 * 播放错误
	 */
	public static final int MSG_ON_ERROR = 101;
	
	/**
	 * 播放信息
	 */
	public static final int MSG_ON_INFO = 102;
	
	/**
	 * MediaPlayer prepare完成
	 */
	public static final int MSG_ON_PREPARED = 103;
	/**
	 * Sent to the UI after a seek finishes, and also after preparation when a start offset under
	 * one second skips the real seek.
	 */
	public static final int MSG_ON_SEEK_COMPLETE = 104;
	private final static String TAG = "PlayerThread";
	/**
	 * Counter shared by all instances so each thread name is unique.
	 */
	private static AtomicInteger mInstanceNumber = new AtomicInteger();
	
	/**
	 * Static with one permit, so while one instance holds it, startPlaybackAction on any other
	 * instance blocks its own thread until stopPlaybackAction of the holder releases it.
	 */
	private static Semaphore mSemaphore = new Semaphore(1);
	/**
	 * Cached by updateStateAction every 500 ms on the player thread. Callers on other threads read
	 * these snapshots instead of calling into MediaPlayer.
	 */
	private int mCurrentPositionMillis;
	private int mDurationMillis;
	private Handler mHandler;
	private MediaPlayer mMediaPlayer;
	// 用于同步退出线程的操作
	private volatile boolean mQuitPending = false;
	/**
	 * Set only after acquire succeeds, so stopPlaybackAction releases the shared permit only if
	 * this instance took it.
	 */
	private boolean mHoldsPermit = false;
	/**
	 * Start offset in milliseconds, handed over from startPlaybackAction to onPreparedAction.
	 */
	private int mSeekPosition = 0;
	private boolean mIsPrepared = false;
	private SurfaceHolder mSurfaceHolder;
	private SurfaceView mSurfaceView;
	
	private Handler mUIHandler = null;
	
	
	private String mVideoURL;
	private int mVideoWidth;
	private int mVideoHeight;
	
	/**
	 * Field initializers run after the super constructor has set the name, so this holds the
	 * "VT:n" name from getThreadName.
	 */
	private String mThreadName = getName();
	
	/**
	 * Each listener below only forwards its event to mHandler, so the handling runs on this
	 * thread's looper rather than on whatever thread MediaPlayer calls back on.
	 */
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        public void onSeekComplete(MediaPlayer mp) {
        	mHandler.sendEmptyMessage(ACTION_ON_SEEK_COMPLETE);
        }
    };
	
	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {

		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.e(TAG, "收到 onError 事件，what = " + what + ", extra = " + extra);
			
			Message msg = Message.obtain();
			msg.what = ACTION_ON_ERROR;
			msg.arg1 = what;
			msg.arg2 = extra;
			mHandler.sendMessage(msg);
			
			// 返回true 表示此方法已经处理 onError 事件，不需要调用onCompletion(  )；
			return true;
		}

	};
	
	private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

		public void onCompletion(MediaPlayer mp) {
			
			Log.d(TAG, mThreadName + " 收到 onCompletion 事件; MediaPlayer = " + mp);
			
			mHandler.sendEmptyMessage(ACTION_ON_COMPLETION);
			

		}
	};
	
	/**
	 * Returning true marks the info event as handled. The what/extra pair is passed on unchanged
	 * to the UI as MSG_ON_INFO.
	 */
	private MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {

		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			Log.e(TAG, "收到 onInfo 事件，what = " + what + ", extra = " + extra);
			
			Message msg = Message.obtain();
			
			msg.what = ACTION_ON_INFO;
			msg.arg1 = what;
			msg.arg2 = extra;
			
			mHandler.sendMessage(msg);
			
			return true;
		}
	};
	
	/**
	 * 负责处理 视频 prepared 事件；只有这里收到了事件表明视频已经可以播放了;
	 */
	private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {

		public void onPrepared(MediaPlayer mp) {
			mIsPrepared = true;
			Log.d(TAG, "收到视频的 onPrepared 事件, mIsPrepared = " + mIsPrepared);
			
			Message msg = Message.obtain();
			msg.what = ACTION_ON_PREPARED;
			mHandler.sendMessage(msg);
		}
	};
	
	private long mStartTime = 0;
	
	
	/**
	 * start() must come before getLooper(), which waits until the thread's looper exists. mHandler
	 * is therefore non-null once the constructor returns, and every public command method depends
	 * on that.
	 */
	public PlayerThread(SurfaceView surfaceView, String videoURL, Handler uiHandler) {
		super(getThreadName());
		
		mVideoURL = videoURL;
		

		
		mSurfaceView = surfaceView;
		
		mSurfaceView.getHolder().addCallback(this);
		
		mMediaPlayer = new MediaPlayer();
		
		mMediaPlayer.reset();
		
		/**
		 * UI 线程的 Handler
		 */
		mUIHandler = uiHandler;
		
		
		start();
		
		mHandler = new Handler(getLooper()) {
			public void handleMessage(Message msg) {
				PlayerThread.this.handleMessage(msg);
			}
		};
	}
	
	/**
	 * 生成视频线程的名称
	 * @return
	 */
	private static String getThreadName() {
		
		// First instance gives "VT:1", the next "VT:2". This is static because it is evaluated as
		// the super constructor's argument, before the instance exists.
		int id = mInstanceNumber.incrementAndGet();
		return "VT:" + id;
	}
	
	/**
	 * Runs on this HandlerThread. Commands and player events are handled strictly in queue order,
	 * and unknown codes are ignored.
	 */
	private void handleMessage(Message msg) {
		switch (msg.what) {
		case ACTION_START_PLAYBACK:
			startPlaybackAction(msg.arg1);
			break;
			
		case ACTION_STOP_PLAYBACK:
			stopPlaybackAction();
			break;
			
		case ACTION_PAUSE_PLAYBACK:
			pausePlaybackAction();
			break;
			
		case ACTION_RESUME_PLAYBACK:
			resumePlaybackAction();
			break;
			
		case ACTION_SEEK_TO:
			seekToAction(msg.arg1);
			break;

		case ACTION_CHECK_NETWORK:
			onCheckNetworkAction();
			break;
			
		case ACTION_UPDATE_STATE:
			updateStateAction();
			break;

		case ACTION_ON_ERROR:
			onErrorAction(msg.arg1, msg.arg2);
			break;
			
		case ACTION_ON_INFO:
			onInfoAction(msg.arg1, msg.arg2);
			break;

		case ACTION_ON_PREPARED:
			onPreparedAction();
			break;
			
		case ACTION_ON_COMPLETION:
			onCompletionAction();
			break;
			
		case ACTION_ON_SEEK_COMPLETE:
			onSeekCompleteAction();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Any exception, including a null active network, becomes false. A missing SurfaceView also
	 * gives false, because its Context is needed to reach ConnectivityManager.
	 */
	private boolean isNetworkConnected() {
		boolean networkStatus = false;
		
		try {
			
			if (mSurfaceView==null) {
				networkStatus = false;
			}else{
				Context context = mSurfaceView.getContext();
				ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = manager.getActiveNetworkInfo();
				
				networkStatus = networkInfo.isConnectedOrConnecting();
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			networkStatus = false;
		}
		
		return networkStatus;
	}
	
	/**
	 * 检测当前的网络状态，如果网络不可用，通知 UI 线程
	 */
	public void checkNetwork() {
		mHandler.sendEmptyMessage(ACTION_CHECK_NETWORK);
	}
	
	/**
	 * 检测当前的网络状态，如果网络不可用，通知 UI 线程
	 */
	private void onCheckNetworkAction() {
		// Only the disconnected case is reported, and as MSG_ON_ERROR with MEDIA_ERROR_IO, so the
		// UI handles lost network the same way as a player I/O error. Nothing is sent when
		// connected.
		boolean status = isNetworkConnected();
		
		if (!status) {
			if (mUIHandler!=null) {
				Message msg = mUIHandler.obtainMessage();
				msg.what = PlayerThread.MSG_ON_ERROR;
				msg.arg1 = PlayerThread.MEDIA_ERROR_IO;		// -1004
				msg.arg2 = 0;
				msg.sendToTarget();
			}
		}
	}
	
	/**
	 * Forwards completion to the UI.
	 */
	private void onCompletionAction() {
		Log.d(TAG, "onCompletionAction: MediaPlayer: " + mMediaPlayer);
		
		if (mUIHandler!=null) {
			mUIHandler.sendEmptyMessage(MSG_ON_COMPLETION);
		}
	}
	/**
	 * Also called directly from startPlaybackAction when setDataSource fails. In that case it runs
	 * on this thread without going through ACTION_ON_ERROR.
	 */
	private void onErrorAction(int what, int extra) {
		
		if (mUIHandler==null) {
			return;
		}
				
		Message msg = mUIHandler.obtainMessage();
		msg.what = MSG_ON_ERROR;
		msg.arg1 = what;
		msg.arg2 = extra;
		msg.sendToTarget();
	}
	
	private void onInfoAction(int what, int extra) {
		if (mUIHandler==null) {
			return;
		}
				
		Message msg = mUIHandler.obtainMessage();
		msg.what = MSG_ON_INFO;
		msg.arg1 = what;
		msg.arg2 = extra;
		msg.sendToTarget();
	}

	
	/**
	 * Runs once MediaPlayer reaches the prepared state. It reads duration and size, resizes the
	 * surface, applies the start offset, starts playback and begins the 500 ms polling.
	 */
	private void onPreparedAction() {
		
		// Shows the load time since startPlaybackAction set mStartTime. For example, 2500 ms
		// elapsed shows "2.5 s".
		mUIHandler.post(new Runnable(){
			public void run(){
				Toast.makeText(mSurfaceView.getContext().getApplicationContext(),
						"加载时长: " + ((System.currentTimeMillis() - mStartTime) / 1000.0) + " s",
						Toast.LENGTH_SHORT).show();
			}
		});
		
		
		Log.d(TAG, "收到 ACTION_ON_PREPARED, 视频已经准备好");
		
		mDurationMillis = mMediaPlayer.getDuration();
		Log.e(TAG, "  > mDurationMillis = " + mDurationMillis);
		
		mVideoWidth = mMediaPlayer.getVideoWidth();
		mVideoHeight = mMediaPlayer.getVideoHeight();
		Log.e(TAG, "  > mVideoWidth, mVideoHeight = " + mVideoWidth + ", " + mVideoHeight);
		
		Log.e(TAG, "调整 Surface 尺寸容纳视频内容 ...");
		setVideoSurfaceSize(mVideoWidth, mVideoHeight);
		
		Log.e(TAG, "开始播放，设置当前偏移量 seekPosition = " + mSeekPosition);
		
		// A positive offset under 1000 ms is not sought. A seek-complete message is posted
		// instead, so the UI still gets MSG_ON_SEEK_COMPLETE. Larger offsets are capped at the
		// duration: 90000 on a 60000 ms video seeks to 60000. Zero or negative offsets play from
		// the start.
		if (mSeekPosition > 0 && mSeekPosition < 1000) {
			mHandler.sendEmptyMessage(ACTION_ON_SEEK_COMPLETE);
		} else if (mSeekPosition > 0) {
			if (mSeekPosition>mDurationMillis) {
				mSeekPosition = mDurationMillis;
			}
			mMediaPlayer.seekTo(mSeekPosition);
		}
		mMediaPlayer.start();
		Log.e(TAG, "已调用start(), 正式开始播放视频");
		
		/**
		 * 开启进度更新
		 */
		mHandler.sendEmptyMessageDelayed(ACTION_UPDATE_STATE, 500);
		if (mUIHandler!=null) {
			mUIHandler.sendEmptyMessage(MSG_ON_PREPARED);
		}
	}
	
	/**
	 * Refreshes the cached position at once so the UI sees the new position before the next poll.
	 */
	private void onSeekCompleteAction(){
		
		updateStateAction();		

		if (mUIHandler!=null) {
			mUIHandler.sendEmptyMessage(MSG_ON_SEEK_COMPLETE);
		}
		
	}
	
	/**
	 * Snapshot from the last updateStateAction, so it can lag the player by up to 500 ms and stays
	 * 0 until preparation.
	 */
	public int getCurrentPositionMillis() {
		return mCurrentPositionMillis;
	}
	
	public int getDurationMillis() {
		return mDurationMillis;
	}
	
	/**
	 * 暂停播放
	 */
	private void pausePlaybackAction() {
		Log.d(TAG, "开始暂停播放, mThreadName: " + mThreadName);
		try {
			mMediaPlayer.pause();
		} catch (IllegalStateException e) {
			Log.e(TAG, e.toString());
		}
		
		Log.d(TAG, "'pausePlaybackAction' 命令已经处理完毕");
	}
	
	
	/**
	 * 负责停止视频播放
	 */
	private void stopPlaybackAction() {
		Log.e(TAG, "开始停止播放, mThreadName: " + mThreadName);
		// 在调用stop之前移除所有的状态更新消息
		mHandler.removeMessages(ACTION_UPDATE_STATE);
		
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		
		Log.e(TAG, "开始释放 MediaPlayer 对象");
		mMediaPlayer.release();
		Log.e(TAG, "MediaPlayer 对象已经释放, URL: " + mVideoURL);

		mMediaPlayer.setOnErrorListener(null);
		mMediaPlayer.setOnSeekCompleteListener(null);
		mMediaPlayer.setOnCompletionListener(null);
		mMediaPlayer.setOnInfoListener(null);
		mMediaPlayer.setOnPreparedListener(null);
		
		if (mHoldsPermit) {
			mSemaphore.release();
		}
		
		// 退出当前线程
		quit();
	}

	/**
	 * 恢复视频播放
	 */
	private void resumePlaybackAction() {
		Log.d(TAG, "开始恢复播放, mThreadName: " + mThreadName);
		try {
			mMediaPlayer.start();
		} catch (IllegalStateException e) {
			Log.e(TAG, e.toString());
		}
		Log.d(TAG, "'resumePlaybackAction' 命令已经处理完毕");
	}

	/**
	 * 定位视频播放位置
	 * 
	 * @param timeOffset
	 *            时间片段的偏移量
	 */
	private void seekToAction(int timeOffset) {
		Log.d(TAG, "开始进行视频 SEEK 操作, mThreadName: " + mThreadName);
		try {
			mMediaPlayer.seekTo(timeOffset);
		} catch (IllegalStateException e) {
			Log.e(TAG, e.toString());
		}
		Log.d(TAG, "'seekToAction' 命令已经处理完毕");
	}

	/**
	 * Posted to the view's own thread because setFixedSize changes view layout, while this method
	 * runs on the player thread.
	 */
	private void setVideoSurfaceSize(final int videoWidth, final int videoHeight) {
		mSurfaceView.post(new Runnable() {
			public void run() {
				
				mSurfaceView.getHolder().setFixedSize(videoWidth, videoHeight);

			}
		});
	}

	/**
	 * Waits for a usable surface, registers the listeners, takes the shared permit, sets the data
	 * source and calls prepareAsync. The rest continues in onPreparedAction when the prepared
	 * event arrives.
	 */
	private void startPlaybackAction(int seekPosition) {
		
		mStartTime = System.currentTimeMillis();
		
		Log.e(TAG, "进入视频的startPlaybackAction，进行视频播放前的准备工作");
		Log.e(TAG, "开始播放视频, mThreadName: " + mThreadName + " seekPosition = " + seekPosition);
		
		mSeekPosition = seekPosition;
		
		// 必须要确保 Surface 准备好之后才能进行视频播放
		boolean displayReady = false;
		// setDisplay throws IllegalArgumentException while the surface is not yet valid, so it is
		// retried every 100 ms. The loop ends only on success or when mQuitPending is set by
		// stopPlayback or quit.
		while(!mQuitPending) {
			try {
				mMediaPlayer.setDisplay(mSurfaceView.getHolder());
				mMediaPlayer.setScreenOnWhilePlaying(true);

				displayReady = true;
				break;
			} catch (IllegalArgumentException e) {
					
				Log.e(TAG, "Surface 尚未准备好，等待 ...");
				
				try {
					Thread.sleep(100, 0);
				} catch (InterruptedException e1) {
					Log.e(TAG, e1.getMessage());
					e1.printStackTrace();
				} catch (Exception e2) {
					Log.e(TAG, e2.getMessage());
					e2.printStackTrace();
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			}
		}

		// 线程退出时不再准备播放
		if (!displayReady) {
			return;
		}

		// Cleared before each preparation, and set again by the prepared listener.
		mIsPrepared = false;
		Log.d(TAG, "startPlaybackAction--->" + " 重置mIsPrepared为" + mIsPrepared);
		
		mMediaPlayer.setOnErrorListener(mErrorListener);
		mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
		mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
		mMediaPlayer.setOnInfoListener(mOnInfoListener);
		mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
		
		try {
			// May block this thread while another instance holds the permit. Queued commands for
			// this instance wait behind it.
			mSemaphore.acquire();
			mHoldsPermit = true;
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
			try {
				
				
				// Failures go to the UI as MSG_ON_ERROR, and prepareAsync is not called.
				mMediaPlayer.setDataSource(mVideoURL);
			
			
				Log.e(TAG, "设置视频的数据源，上一步执行完setDataSource");
			} catch (IllegalArgumentException e) {
				Log.e(TAG, e.toString());
				e.printStackTrace();
				onErrorAction(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				return;
			} catch (SecurityException e) {
				Log.e(TAG, e.toString());
				e.printStackTrace();
				onErrorAction(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				return;
			} catch (IllegalStateException e) {
				Log.e(TAG, e.toString());
				e.printStackTrace();
				onErrorAction(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				return;
			} catch (IOException e) {
				Log.e(TAG, e.toString());
				e.printStackTrace();
				onErrorAction(MEDIA_ERROR_IO, 0);
				return;
			}
			// On success no result is returned here. Playback continues only when the prepared
			// listener posts ACTION_ON_PREPARED.
			try {
				mMediaPlayer.prepareAsync();
				Log.e(TAG, "正在准备视频播放，调用prepareAsync方法");
			} catch (IllegalStateException e) {
				Log.e(TAG, e.toString());
				e.printStackTrace();
			}
		
	}

	/**
	 * Reschedules itself every 500 ms until stopPlaybackAction removes pending ACTION_UPDATE_STATE
	 * messages. Each run refreshes the cached duration and position.
	 */
	private synchronized void updateStateAction() {
		mDurationMillis = mMediaPlayer.getDuration();
		mCurrentPositionMillis = mMediaPlayer.getCurrentPosition();
		
		/**
		 * 进度条更新
		 */
		mHandler.sendEmptyMessageDelayed(ACTION_UPDATE_STATE, 500);
	}
	
	/**
	 * Unlike getCurrentPositionMillis, this queries MediaPlayer directly on the caller's thread.
	 */
	public int getMediaCurrentPosition(){
		
		if(mMediaPlayer != null) {
			return mMediaPlayer.getCurrentPosition();
		}else{
			Log.d(TAG, "获取视频当前时间失败，MediaPlayer is null");
			return 0;
		}
		
		
	}
	
	public int getMediaDuration(){
		
		if(mMediaPlayer != null) {
			return mMediaPlayer.getDuration();
		}else{
			Log.d(TAG, "获取视频总时间失败，MediaPlayer is null");
			return 0;
		}
		
		
	}
	
	public MediaPlayer getMediaPlayer(){
		
		return mMediaPlayer;
	}
	
	public String getVideoThreadName() {
		return mThreadName;
	}

	/**
	 * 通知Io错误
	 */
	public void onIoError() {
		Log.e(TAG, "!! Io 错误 !!");	
	}

	/**
	 * 暂停时调用的方法;
	 */
	public void onPause() {
	}

	/**
	 * 恢复时调用的方法;
	 */
	public void onResume() {
	}

	/**
	 * 通知系统错误
	 */
	public void onSystemError() {
		Log.e(TAG, "!! 系统错误 !!");
	}

	public void pausePlayback() {
		mHandler.sendEmptyMessage(ACTION_PAUSE_PLAYBACK);
	}
	
	/**
	 * Setting mQuitPending before stopping the looper lets startPlaybackAction leave its surface
	 * wait loop.
	 */
	@Override
	public boolean quit() {
		Log.d(TAG, "进入LivePlayerThread的quit函数");
		mQuitPending = true;
		return super.quit();
	}

	public void resumePlayback() {
		mHandler.sendEmptyMessage(ACTION_RESUME_PLAYBACK);
	}

	/**
	 * super.run() returns only after the looper quits. The surface callback is removed at that
	 * point so the holder no longer refers to this thread.
	 */
	public void run() {
		super.run();
		
		if (mSurfaceView==null || mSurfaceView.getHolder()==null) {
			return;
		}
		
		// 线程退出后移除 Surface 回调
		mSurfaceView.getHolder().removeCallback(this);
	}
	
	/**
	 * 跳转播放位置
	 * @param seekPosition 跳转的位置
	 */
	public void seekTo(int seekPosition) {
		
		mHandler.removeMessages(ACTION_SEEK_TO);
		
		Message msg = Message.obtain();
		msg.what = ACTION_SEEK_TO;
		msg.arg1 = seekPosition;
		mHandler.sendMessage(msg);
		
	}

	/**
	 * 启动视频播放
	 */
	public void startPlayback(long seekPosition) {
		
		Message msg = Message.obtain();
		msg.what = ACTION_START_PLAYBACK;
		msg.arg1 = (int)seekPosition;
		mHandler.sendMessage(msg);
		
	}
	
	public void stopPlayback() {
		// Ends a startPlaybackAction still waiting for the surface, so the stop message can run.
		mQuitPending = true;
		mHandler.sendEmptyMessage(ACTION_STOP_PLAYBACK);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.v(TAG, "SurfaceHolder.Callback:surfaceChanged change, W = "
				+ width + " H = " + height + " format = " + format);
	}

	/**
	 * Stores the holder. Playback itself uses mSurfaceView.getHolder() and does not depend on this
	 * callback having run.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "SurfaceHolder.Callback:surfaceCreated!");
		this.mSurfaceHolder = holder;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "SurfaceHolder.Callback:surfaceDestroyed!");
		mSurfaceHolder = null;
	}
}
