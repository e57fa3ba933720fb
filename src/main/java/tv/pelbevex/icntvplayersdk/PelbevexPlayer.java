/*
 * Runs one video-on-demand session inside a caller's FrameLayout. It checks access to the content,
 * plays any before ads, then plays the program, and meanwhile shows countdown, pause and float
 * image ads and sends play and ad logs. Work moves between two threads: mThreadHandler does the
 * login lookups, the access check, the shared semaphore wait, the video data service setup and the
 * ad request on this HandlerThread, and mMainHandler does all view and player work. The calls run
 * in this order: constructor, lockStep, initPlayerSDK, the first surfaceCreated, the init steps,
 * then showADPlayer or showVideoPlayer. mPelbeVexPlayInterface moves playback from ad to ad and on
 * to the program. release tears down the views and the player, then queues quit on the worker,
 * which removes the program and gives back the semaphore permit.
 */
package tv.pelbevex.icntvplayersdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.pelbevex.been.FloatADInfo;
import tv.pelbevex.been.PelbevexPlayerInfo;
import tv.pelbevex.ottlogin.loginSDK;
import tv.pelbevex.util.CheckQuery;
import tv.pelbevex.util.DisplayUtil;
import tv.pelbevex.util.LogSDKManager;
import tv.pelbevex.util.UploadADLogClass;
import tv.pelbevex.util.UploadVodLogClass;
import tv.pelbevex.vds.VideoDataService;

/**
 * Extends HandlerThread so the object is itself the worker thread: the constructor starts it, and
 * its Looper backs mThreadHandler.
 */
@SuppressWarnings("deprecation")
public class PelbevexPlayer extends HandlerThread {
	/**
	 * The TAG of the media player
	 */
	private final String TAG = "PelbevexPlayer";
	/**
	 * 浮层广告ImageView的TAG
	 */
	private final String floatADImageViewTAG = "floatImageView";

	/**
	 * Tag for the player's SurfaceView in mFrameLayout; addSurfaceView and removeSurfaceView look
	 * it up, so the frame holds a single surface.
	 */
	private final String VIEW_SURFACEVIEW_TAG = "SURFACEVIEW";

	/**
	 * The surface holder of the video view
	 */
	private SurfaceHolder mSurfaceHolder;
	/**
	 * The one VideoPlayer in use, playing either a video ad or the program; playUrl releases the
	 * old instance before making a new one, and its isPrepared gates the public controls.
	 */
	private VideoPlayer mVideoPlayer;
	private SurfaceView mSurfaceView;

	private TextView mTextView;
	/**
	 * Full-frame view of the current image ad; removePicAD takes it out of the frame and nulls it,
	 * so an image that finishes loading after that adds nothing.
	 */
	private ImageView mSeriesPicAD;
	private String mTextViewTag = "text";
	/**
	 * Prefix of the countdown text; addADTextView appends the seconds left and a unit.
	 */
	private String mTextViewDisplay = "广告剩余 ";

	/**
	 * Container owned by the caller; every view made here (surface, countdown, image ad, pause ad,
	 * float ad) is added to it and found again by tag.
	 */
	private FrameLayout mFrameLayout;
	/**
	 * Set only when the constructor's URL check passes. It is called on the main thread and also
	 * on this worker thread when lockStep's access check fails.
	 */
	private iPelbeVexPlayInterface callback;// 播放回调成功失败等
	private PelbevexPlayerInfo mPelbevexPlayerInfo;

	private VideoDataService mVideoDataService;
	private Context mContext;
	/**
	 * Seconds left on the image-ad countdown; showADPlayer resets it from the material's play
	 * time, using 15 when that is zero or less, and each addADTextView tick takes one off.
	 */
	protected int PIC_AD_DURATION = 15;

	private String mDeviceID;
	private String mPlatformId;

	/**
	 * Program length from playerInfo; requestADInfo sends it divided by 1000, so 5400000 goes out
	 * as "5400".
	 */
	private long mDuration = 0;
	private String mColumnId = "";
	private String mSeriesID = "";
	private String mProgramID = "";
	private float mPrice = 0;
	private String mCpCode = "";
	private String mSecretKey = "";
	private String mFSource = "";
	private String mTempleteId;
	private String mLogServerAddr = "";
	private String mADServerAddr = "";
	/**
	 * Stays "SD" unless playerInfo gives a value that is not null, not empty and not a single
	 * space.
	 */
	private String mResolution = "SD";
	private String mExtend = "";
	private String mPlayType = Constants.PLAY_MODEL_VOD;

	/**
	 * Result of the ad request, read by addProgram under the keys "before", "middle", "pause" and
	 * "float"; it stays null when the ad SDK does not start or there is no VDS.
	 */
	private Map<String, Object> mAdDataMap = null;
	/**
	 * Before-ad list that showADPlayer walks, read from the main thread and from the player
	 * callbacks.
	 */
	private List<PelbevexAdManager.BeforeInfo> beforeInfos;
	private FloatADInfo mFloatADInfo;
	private List<PelbevexAdManager.PauseInfo> pauseinInfos;

	/**
	 * Index of the next before ad; setting it to the list size skips all the ads left, which both
	 * the image-ad path and the ad timeout do.
	 */
	private int beforeADIndex;

	private PelbevexAdManager.BeforeInfo currentADInfo;

	/**
	 * Index of the next pause ad; showPauseImageView advances it and wraps it to 0 at the end of
	 * the list.
	 */
	private int pauseADIndex;
	/**
	 * Play time of the ad now showing, from its material. It is sent in seconds to the ad manager
	 * and times 1000 to UploadADLogClass, and the next video ad subtracts it from adDuration.
	 */
	private int beforeDuration = 0;
	/**
	 * Position and ids of the pause ad on screen, saved when it is shown so removePauseImageView
	 * can log its removal.
	 */
	private int pauseADShowTime = 0;
	private int pauseADMid = 0;
	private int pauseADAid = 0;
	private int pauseADMtid = 0;

	/**
	 * Total ad seconds from the ad manager, lowered as each video ad starts so the countdown shows
	 * the time left for all ads: ads of 15 and 10 seconds give 25, then 10 once the second one
	 * starts.
	 */
	private int adDuration = 0;

	/**
	 * "image" or "video"; it picks how addADTextView counts down.
	 */
	private String mADType;

	/**
	 * Counts set on TimerClass's video monitor before each playUrl: the smaller while an ad loads,
	 * the larger for the program.
	 */
	private final int AD_VIDEO_TIMEOUT = 10;
	private final int VIDEO_TIMEOUT = 60;

	/**
	 * What values for mThreadHandler, handled on this thread by handleMessageThread.
	 */
	private final int THREAD_HANDLER_FLAG_LOCK = 1000;
	private final int THREAD_HANDLER_FLAG_INIT = 1001;
	private final int THREAD_HANDLER_FLAG_RELEASE = 1002;
	private final int THREAD_HANDLER_FLAG_REPORT_AD_LOG = 1003;

	/**
	 * What values for mMainHandler, handled on the thread that built the player.
	 */
	private final int MAIN_HANDLER_START = 2000;
	private final int MAIN_HANDLER_FLAG_AD_TEXT = 2001;
	private final int MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL = 2002;
	private final int MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT = 2003;
	private final int MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE = 2004;
	private final int MAIN_HANDLER_FLAG_THREAD_PREPARE = 2005;

	/**
	 * Set once showVideoPlayer starts the program; onCompletion uses it to tell the end of the
	 * last ad from the end of the program.
	 */
	private boolean isStartVideo = false;
	/**
	 * Whether VDS start succeeded; unInitVDS stops the service only when it is true.
	 */
	private boolean isVideoDataServiceInit;
	/**
	 * True from showADPlayer until showVideoPlayer. While it is set, pause and seek are ignored,
	 * isPlaying returns false and no buffering logs are sent.
	 */
	private boolean isADPlaying;
	/**
	 * Decides whether the next float-control message hides or shows the float ad.
	 */
	private boolean isShowFloatAD = false;

	/**
	 * isPauseStatus pairs each pauseVideo with one pause-end log in startVideo; completion and
	 * error pick the end code that release reports.
	 */
	private boolean isPauseStatus = false;
	private boolean isCompletionStatus = false;
	private boolean isErrorStatus = false;
	/** Set once lockStep holds mSemaphoreUnit, so quit() gives back only a permit taken. */
	private boolean isSemaphoreUnitHeld = false;
	/** Set by the first surfaceCreated, which starts the program setup. */
	private boolean isProgramInitSent = false;

	/**
	 * Starts the ad SDK, fetches ad data and sends the ad reports; handleMessageThread makes those
	 * report calls on the worker.
	 */
	private PelbevexAdManager mPelbevexAdManager = new PelbevexAdManager();
	/**
	 * Delivers to this thread's Looper; quit sets it to null, and after that release and the
	 * callbacks queue nothing more.
	 */
	public Handler mThreadHandler;
	/**
	 * Time of construction; the program-start log gets the milliseconds since then, so the access
	 * check and ad time count in that figure.
	 */
	private long vodStartBufferTime = 0;
	/**
	 * Field initializers run during construction, so this handler is bound to the Looper of the
	 * thread that builds the player; that thread needs a Looper, and the view work done here
	 * requires it to be the UI thread. release clears the handler's messages and nulls it.
	 */
	private Handler mMainHandler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {

			// Sent by lockStep once any semaphore wait is over.
			case MAIN_HANDLER_START:
				initPlayerSDK();
				break;

			// Each countdown tick runs addADTextView again; the message's arg1 is not read here,
			// because the method works out the value anew.
			case MAIN_HANDLER_FLAG_AD_TEXT:
				addADTextView();
				break;

			case MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL:
				if (isShowFloatAD) {
					dissmissFloatAD();
				} else {
					showFloatAD();
				}
				break;

			// An ad that fails to prepare in time skips every ad left and starts the program.
			case MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT:
				if (isADPlaying) {
					Log.d(TAG,
							"mHandler-----------------play ad timeout!play program!");
					if (beforeInfos != null && beforeInfos.size() > 0) {
						// With the index at the end, any later onCompletion falls through to the
						// program branch.
						beforeADIndex = beforeInfos.size();
					}
					if (mTimerClass != null) {
						// The monitor is closed here; playUrl arms it again for the program.
						mTimerClass.closeVideoMonitor();
					}
					showVideoPlayer();
				} else {
					// A program that fails to prepare in time is passed to the app as a timeout.
					callback.onTimeout();
				}
				break;
			// Carries a prepare event from mPelbeVexPlayInterface to OnPrepared on this thread.
			case MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE:
				OnPrepared((LinkedHashMap<String, String>) msg.obj);
				break;
			// Sent by addProgram after the play URL has been converted through VDS.
			case MAIN_HANDLER_FLAG_THREAD_PREPARE:
				if (beforeInfos != null && beforeInfos.size() > 0) {
					showADPlayer(beforeInfos);
				} else {
					showVideoPlayer();
				}
				break;
			// removePicAD drops pending messages of this kind.
			case PLAY_MOVIE:
				showVideoPlayer();
				break;

			default:
				break;
			}

			// Returning false lets Handler.handleMessage run as well, and it does nothing here.
			return false;
		}
	});

	/**
	 * Ids of the current before ad, used by the completion, timeout and release reports.
	 */
	private int mid;

	private int aid;

	private int mtid;

	/**
	 * Shared instance from getTimerInstance; it is set to null after a failed access check or on
	 * release.
	 */
	private TimerClass mTimerClass;
	protected static final int PLAY_MOVIE = 3000;

	/**
	 * The constructor of the media player
	 */
	@SuppressLint("HandlerLeak")
	public PelbevexPlayer(Context context, FrameLayout frameLayout,
			PelbevexPlayerInfo playerInfo, iPelbeVexPlayInterface callback) {

		// start() must come before getLooper(), which waits until the started thread has made its
		// Looper; mThreadHandler then delivers to this thread.
		super("VodPlayerControlThread");
		this.start();

		if (this.getLooper() == null) {
			Log.d(TAG, "PelbevexMediaPlayer------------>getlooper is null!");
		}

		Log.d(TAG, "PelbevexMediaPlayer------------> play thread start");

		mThreadHandler = new Handler(this.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleMessageThread(msg);
			}
		};

		Log.i(TAG, "PelbevexPlayer ------------------->Version:2.1.7 Date:2018-2-9 "
				+ this + "threadName="
				+ Thread.currentThread().getName());
		// Without a usable URL no field is set and nothing is queued, so the player stays idle and
		// callback stays null.
		if (playerInfo == null) {
			Log.i(TAG, "PelbevexPlayer:------------------->playInfo is null !");
		} else if (playerInfo.getPlayUrl() == null) {
			Log.i(TAG,
					"PelbevexPlayer:------------------->playInfo.getPlayUrl is null !");
		} else if (playerInfo.getPlayUrl().equals("")) {
			Log.i(TAG,
					"PelbevexPlayer:------------------->playInfo.getPlayUrl().equals() !");
		} else {

			vodStartBufferTime = System.currentTimeMillis();

			mContext = context;
			this.callback = callback;
			this.mFrameLayout = frameLayout;
			mPelbevexPlayerInfo = playerInfo;
			currentADInfo = null;

			// Temporary value from playerInfo, replaced by the login SDK's platform ID when that
			// lookup succeeds.
			mPlatformId = playerInfo.getPlatformId();

			StringBuffer mStringBuffer = new StringBuffer();
			// Each login SDK lookup returns 0 on success and fills the shared buffer, which is
			// emptied after every read so values don't run together. Any failure or empty value
			// only logs and ends setup here, with no callback.
			if (loginSDK.getInstance().getDeviceID(mStringBuffer) != 0) {
				Log.i(TAG,
						"PelbevexPlayer:------------------->mDeviceID get failed !");
			} else {
				mDeviceID = mStringBuffer.toString();
				mStringBuffer.delete(0, mStringBuffer.length());
				if (loginSDK.getInstance().getPlatformID(mStringBuffer) != 0) {
					Log.i(TAG,
							"PelbevexPlayer:------------------->mPlatformId get failed !");
				} else {
					mPlatformId = mStringBuffer.toString();
					mStringBuffer.delete(0, mStringBuffer.length());
					if (loginSDK.getInstance().getTemplateID(
							mStringBuffer) != 0) {
						Log.i(TAG,
								"PelbevexPlayer:------------------->mTempleteId get failed !");
					} else {
						mTempleteId = mStringBuffer.toString();
						mStringBuffer.delete(0, mStringBuffer.length());

						Log.i(TAG, "mDeviceID=" + mDeviceID + "---"
								+ "mPlatformId=" + mPlatformId + "---"
								+ "mTempleteId=" + mTempleteId);

						if (mDeviceID == null || mDeviceID.equals("")) {
							Log.i(TAG,
									"PelbevexPlayer:------------------->mDeviceID is null !");
						} else if (mPlatformId == null
								|| mPlatformId.equals("")) {
							Log.i(TAG,
									"PelbevexPlayer:------------------->mPlatformId is null !");
						} else if (mTempleteId == null
								|| mTempleteId.equals("")) {
							Log.i(TAG,
									"PelbevexPlayer:------------------->mTempleteId is null !");
						} else {
							if (loginSDK.getInstance()
									.getServerAddress("USER_LOG", mStringBuffer) != 0) {
								Log.i(TAG,
										"PelbevexPlayer:------------------->mLogServerAddr get failed !");
							} else {
								mLogServerAddr = mStringBuffer.toString();
								mStringBuffer.delete(0, mStringBuffer.length());
								if (mLogServerAddr == null
										|| mLogServerAddr.equals("")) {
									Log.i(TAG,
											"PelbevexPlayer:------------------->mLogServerAddr is null !");
								} else {
									if (loginSDK.getInstance()
											.getServerAddress("AD",
													mStringBuffer) != 0) {
										Log.i(TAG,
												"PelbevexPlayer:------------------->mADServerAddr get failed !");
									} else {
										mADServerAddr = mStringBuffer
												.toString();
										mStringBuffer
												.delete(0, mStringBuffer.length());
										if (mADServerAddr == null
												|| mADServerAddr.equals("")) {
											Log.i(TAG,
													"PelbevexPlayer:------------------->mADServerAddr is null !");
										} else {
											mFSource = playerInfo.getfSource();
											mSeriesID = playerInfo
													.getProgramListID();
											mColumnId = playerInfo
													.getColumnId();
											mProgramID = playerInfo
													.getProgramID();
											mDuration = playerInfo.getDuration();
											mPrice = playerInfo.getPrice();
											mCpCode = playerInfo.getCpCode();
											mSecretKey = playerInfo
													.getSecureKey();
											if (playerInfo.getResolution() != null
													&& !playerInfo
															.getResolution()
															.equals("")
													&& !playerInfo
															.getResolution()
															.equals(" ")) {
												mResolution = playerInfo
														.getResolution();
											}
											mExtend = playerInfo.getExtend();
											mPlayType = Constants.PLAY_MODEL_VOD;
											// Before ads and pause ads both start from their first
											// entry.
											beforeADIndex = 0;
											pauseADIndex = 0;

											mTimerClass = TimerClass
													.getTimerInstance();
											// Timeouts from TimerClass come back through
											// mPelbeVexPlayInterface.onTimeout. Field initializers
											// run before this constructor body, so it is already
											// non-null here.
											mTimerClass
													.setCallback(mPelbeVexPlayInterface);

											// Sets a play id for UploadVodLogClass before any play
											// log is sent.
											UploadVodLogClass.getInstance()
													.setPlayId();

											// The access check and the semaphore wait run on the
											// worker in lockStep, so a blocking acquire never
											// holds the caller's thread.
											Message.obtain(mThreadHandler,
													THREAD_HANDLER_FLAG_LOCK)
													.sendToTarget();
										}
									}
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * 播放回调
	 */
	private iPelbeVexPlayInterface mPelbeVexPlayInterface = new iPelbeVexPlayInterface() {

		// Passes the map to OnPrepared through mMainHandler, so the view work there runs on that
		// handler's thread; once release has nulled the handler, the event is dropped.
		@Override
		public void onPrepared(LinkedHashMap<String, String> hashMap) {
			if (mMainHandler != null) {
				Message msg = Message.obtain();
				msg.what = MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE;
				msg.obj = hashMap;
				mMainHandler.sendMessage(msg);
			}
		}

		// Three cases. A before ad ends with more left: report it and play the next. The last ad
		// ends before the program started: report it and start the program. The program ends: mark
		// completion and tell the app. An image ad sets beforeADIndex to the list size, so its end
		// always takes the second case.
		@Override
		public void onCompletion() {
			if (beforeInfos != null && beforeInfos.size() > 0
					&& beforeADIndex < beforeInfos.size()) {
				if (mThreadHandler != null) {
					Log.d(TAG,
							"reportBeforADLog-----------------report ad：(PELBEVEX before ad)>mid："
									+ mid + "   aid:" + aid + "    mtid:"
									+ mtid + "  mSeriesID:" + mSeriesID
									+ "   mProgramID:" + mProgramID);
					// Keys must match the ones handleMessageThread reads back. The duration goes
					// in seconds to the ad manager and in milliseconds to UploadADLogClass, so 15
					// becomes 15000.
					Map<String, Integer> map = new HashMap<String, Integer>();
					map.put("lmid", mid);
					map.put("laid", aid);
					map.put("lmtid", mtid);
					map.put("lbeforeDuration", beforeDuration);
					Message.obtain(mThreadHandler,
							THREAD_HANDLER_FLAG_REPORT_AD_LOG, map)
							.sendToTarget();
					UploadADLogClass.getInstance().adUploadLog_N2(mSeriesID,
							mProgramID, beforeDuration * 1000, mid, aid, mtid);
				}
				showADPlayer(beforeInfos);

			} else if (!isStartVideo) {
				if (mThreadHandler != null) {
					Log.d(TAG,
							"reportBeforADLog-----------------report ad：(PELBEVEX before ad)>mid："
									+ mid + "   aid:" + aid + "    mtid:"
									+ mtid + "  mSeriesID:" + mSeriesID
									+ "   mProgramID:" + mProgramID);
					Map<String, Integer> map = new HashMap<String, Integer>();
					map.put("lmid", mid);
					map.put("laid", aid);
					map.put("lmtid", mtid);
					map.put("lbeforeDuration", beforeDuration);
					Message.obtain(mThreadHandler,
							THREAD_HANDLER_FLAG_REPORT_AD_LOG, map)
							.sendToTarget();
					UploadADLogClass.getInstance().adUploadLog_N2(mSeriesID,
							mProgramID, beforeDuration * 1000, mid, aid, mtid);
				}
				showVideoPlayer();
			} else {
				// release reads this to send end code 0.
				isCompletionStatus = true;

				callback.onCompletion();
			}
		}

		// Called by TimerClass; it is posted to the main thread, where the handler chooses between
		// skipping ads and telling the app.
		@Override
		public void onTimeout() {
			Log.d(TAG, "onTimeout--------VideoMonitor-----------start!isADPlaying:"
					+ isADPlaying);
			if (mMainHandler != null) {
				mMainHandler.sendEmptyMessage(MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT);
			}
		}

		@Override
		public void onError(int what, int extra, String msg) {
			// Marks the session so release reports end code 2.
			isErrorStatus = true;
			callback.onError(what, extra, msg);
		}

		@Override
		public void onBufferStart(String msg) {
			Log.d(TAG, "mPelbeVexPlayInterface-------------------onBufferStart>");
			callback.onBufferStart(msg);

			// Only the "701" message is logged as a buffering start, and only while the program,
			// not an ad, is playing; other messages such as "ADStartBuffer" go to the app alone.
			if (msg.equals("701") && isPlaying() && !isADPlaying) {
				long currentTime = 0;
				if (mVideoPlayer != null) {
					currentTime = mVideoPlayer.getCurrentPosition();
				}

				UploadVodLogClass.getInstance().vodPlayLog201T4N13_BufferStart(
						mSeriesID, mProgramID, mPrice, mResolution, mDuration,
						currentTime, 0);
			}
		}

		@Override
		public void onBufferEnd(String msg) {
			Log.d(TAG, "mPelbeVexPlayInterface-------------------onBufferEnd>");
			// A finished seek takes down the pause ad and logs the seek end at the new position,
			// pairing with the seek-start log in seekTo.
			if (msg.equals("onSeekComplete")) {
				removePauseImageView();
				long currentTime = 0;
				if (mVideoPlayer != null) {
					currentTime = mVideoPlayer.getCurrentPosition();
				}
				UploadVodLogClass.getInstance().vodPlayLog201T4N1_SeekEnd(
						mSeriesID, mProgramID, mPrice, mResolution, mDuration,
						currentTime, 0);
			}
			// "702" is logged as a buffering end under the same conditions as "701".
			if (msg.equals("702") && isPlaying() && !isADPlaying) {
				long currentTime = 0;
				if (mVideoPlayer != null) {
					currentTime = mVideoPlayer.getCurrentPosition();
				}
				UploadVodLogClass.getInstance().vodPlayLog201T4N4_BufferEnd(
						mSeriesID, mProgramID, mPrice, mResolution, mDuration,
						currentTime, 0);
			}
			callback.onBufferEnd(msg);
		}

	};
	/**
	 * Builds the float-ad view under the tag that showFloatAD, dissmissFloatAD and
	 * refreshFloatADPosition look up, and passes the URL to ImageLoader, which fills the view when
	 * the image arrives; an empty URL leaves the view blank, and a null one throws at equals.
	 */
	private ImageView loadFloatImageView(String pathurl) {
		final ImageView mImageView = new ImageView(mContext);
		mImageView.setTag(floatADImageViewTAG);

		// 交给ImageLoader加载图片，并放在ImageView上
		if (!pathurl.equals("")) {
			ImageLoader.getInstance().displayImage(pathurl, mImageView);
		}

		return mImageView;
	}

	/**
	 * Surface回调
	 */
	SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {

		// The first surface creation starts VDS, ads and program setup on the worker thread. A
		// surface created again (back from the background) only gets the display in surfaceChanged.
		@Override
		public void surfaceCreated(SurfaceHolder holder) {

			Log.i(TAG,
					"mSurfaceHolderCallback---------------> surfaceCreated start!");

			if (isProgramInitSent) {
				return;
			}
			if (mThreadHandler != null) {
				// The flag is set only when the message is really queued, so a creation that finds
				// mThreadHandler null leaves a later one free to try.
				isProgramInitSent = true;
				Log.i(TAG,
						"mSurfaceHolderCallback---------------> surfaceCreated mThreadHandler send THREAD_HANDLER_FLAG_INIT!");
				Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_INIT)
						.sendToTarget();
			} else {
				Log.i(TAG,
						"mSurfaceHolderCallback---------------> surfaceCreated mThreadHandler is null!!");
			}
		}

		@Override
		public void surfaceChanged(final SurfaceHolder holder, int format,
				int width, int height) {
			Log.i(TAG, "surfaceChanged---------------->start! format:" + format
					+ "  width:" + width + "   height:" + height);
			// Hands a recreated surface back to the existing MediaPlayer; this is skipped before a
			// player exists or when the surface is not valid.
			if (mVideoPlayer != null
					&& mVideoPlayer.mVideoPlayerAsyncOpt != null
					&& mVideoPlayer.mVideoPlayerAsyncOpt.mMediaPlayer != null
					&& (holder.getSurface().isValid())) {
				mVideoPlayer.mVideoPlayerAsyncOpt.mMediaPlayer
						.setDisplay(holder);
			}

			// The float ad is rescaled to the new surface size on mMainHandler's thread.
			if (mMainHandler != null) {
				final int fw = width;
				final int fH = height;
				mMainHandler.post(new Runnable() {

					@Override
					public void run() {
						refreshFloatADPosition(fw, fH);
					}
				});
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Only logs; the player is not released when the surface goes away.
			Log.i(TAG, "surfaceDestroyed---------------->start!");
		}

	};

	/**
	 * Runs on the main thread for each prepare and first closes the video monitor. For an ad it
	 * ends buffering and logs the load time, now minus mADStartTime (for example 850 ms), using
	 * the currentADInfo set by showADPlayer. For the program it tells the app, schedules the first
	 * float ad getStart seconds later and logs the start with the time since construction.
	 */
	private void OnPrepared(
			LinkedHashMap<String, String> hashMap) {

		Log.d(TAG, "OnPrepared------------------->onPrepared");
		if (mTimerClass != null) {
			mTimerClass.closeVideoMonitor();
		}
		
		if (isADPlaying) {
			if (mPelbeVexPlayInterface != null) {
				mPelbeVexPlayInterface.onBufferEnd("ad_onPrepared");
			}
			Long currentTime = System.currentTimeMillis();
			Long wastedTime = currentTime - mADStartTime;
			UploadADLogClass.getInstance().adUploadLog_N1(mSeriesID, mProgramID,
					wastedTime, currentADInfo.getM_mid(),
					currentADInfo.getM_aid(),
					currentADInfo.getMaterialInfo().m_id);

		} else {
			if (mPelbeVexPlayInterface != null) {
				callback.onPrepared(hashMap);
			}

			if (mFloatADInfo != null) {
				int delay = mFloatADInfo.getStart();
				Log.d(TAG, "OnPrepared----------------->delay" + delay
						+ "  second show float ad");
				if (mMainHandler != null) {
					Message msg = Message.obtain();
					msg.what = MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL;
					mMainHandler.sendMessageDelayed(msg, delay * 1000);
				} else {
					Log.d(TAG,
							"OnPrepared----------------->mMainHandler is null!");
				}
			} else {
				Log.d(TAG,
						"OnPrepared----------------->mFloatADInfo is null!");
			}

			UploadVodLogClass.getInstance().vodPlayLog201T4N7_VodStart(
					mSeriesID, mProgramID, mPrice, mResolution, mDuration, 0,
					System.currentTimeMillis() - vodStartBufferTime);

		}
		
	}

	/**
	 * 带秒数的广告
	 */
	@SuppressLint("RtlHardcoded")
	private void addADTextView() {
		// Each call shows one countdown value and schedules the next tick a second later; once
		// isADPlaying is false, the ticks stop.
		if (isADPlaying) {
			Message msg = Message.obtain();
			// Seconds left of all ads: adDuration minus the whole seconds played, so 25 -
			// 12500/1000 = 13.
			if (mADType.equals("video")) {
				int currentPosition = mVideoPlayer.getCurrentPosition();
				msg.what = MAIN_HANDLER_FLAG_AD_TEXT;
				msg.arg1 = adDuration - currentPosition / 1000;
			} else if (mADType.equals("image")) {
				msg.what = MAIN_HANDLER_FLAG_AD_TEXT;
				// Post-decrement shows the current value and lowers the field, so 15 shows 15 down
				// to 1; the call after that sees 0 and ends the ad through onCompletion without
				// drawing or scheduling again.
				msg.arg1 = PIC_AD_DURATION--;
				if (msg.arg1 == 0) {
					mPelbeVexPlayInterface.onCompletion();
					return;
				}
			}

			// A video ad running past adDuration gives a negative value, which is shown as 0.
			if (msg.arg1 < 0) {
				msg.arg1 = 0;
			}

			// Found by tag so an existing countdown is updated in place rather than stacked.
			mTextView = (TextView) mFrameLayout.findViewWithTag(mTextViewTag);
			if (mFrameLayout.findViewWithTag(mTextViewTag) == null) {
				mTextView = new TextView(mContext);
				mTextView.setTag(mTextViewTag);
				mTextView.setText(mTextViewDisplay + msg.arg1 + " 秒");
				mTextView.setTextColor(Color.WHITE);
				mTextView.setTextSize(24);
				mTextView.setBackgroundColor(Color.BLACK);
				mTextView.setAlpha(0.6f);
				mTextView.setPadding(15, 5, 15, 5);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.RIGHT;
				params.topMargin = 20;
				params.rightMargin = 60;
				mFrameLayout.addView(mTextView, params);
			} else {
				mTextView.setText(mTextViewDisplay + msg.arg1 + " 秒");
			}

			// After release has nulled mMainHandler, no further tick is queued.
			if (mMainHandler != null) {
				mMainHandler.sendMessageDelayed(msg, 1000);
			}
		}
	}

	/**
	 * Runs on the worker after the ad request. It picks up the ad lists, converts the play URL
	 * through VDS, then lets the main thread choose between ads and the program.
	 */
	@SuppressWarnings("unchecked")
	private void addProgram() {
		if (mAdDataMap != null) {
			if (mAdDataMap.get("before") != null) {
				beforeInfos = (List<PelbevexAdManager.BeforeInfo>) mAdDataMap.get("before");
			}

			// Assigned after "before", so when both keys are present the "middle" list is the one
			// played.
			if (mAdDataMap.get("middle") != null) {
				beforeInfos = (List<PelbevexAdManager.BeforeInfo>) mAdDataMap.get("middle");
			}

			if (mAdDataMap.get("pause") != null) {
				pauseinInfos = (List<PelbevexAdManager.PauseInfo>) mAdDataMap.get("pause");
			}

			if (mAdDataMap.get("float") != null) {
				mFloatADInfo = (FloatADInfo) mAdDataMap.get("float");
			}

		}

		StringBuffer destBuffer = new StringBuffer();
		Log.d(TAG, "addProgram-------------->play program URL："
				+ mPelbevexPlayerInfo.getPlayUrl());
		// VDS gives back a URL for the program in destBuffer.
		mVideoDataService.addProgram(mPelbevexPlayerInfo.getPlayUrl(), VideoDataService.PROGRAM_TYPE_DIRECT,
				destBuffer);
		Log.d(TAG, "addProgram-------------->play program VDS Url："
				+ destBuffer);
		// From here on, showVideoPlayer plays the converted URL.
		mPelbevexPlayerInfo.setPlayUrl(destBuffer.toString());

		if (mMainHandler != null) {
			Message.obtain(mMainHandler, MAIN_HANDLER_FLAG_THREAD_PREPARE)
					.sendToTarget();
		}
	}

	/**
	 * Removes any earlier surface by tag first so only one is in the frame; attaching the new one
	 * at full size is what later brings surfaceCreated.
	 */
	private void addSurfaceView() {
		View sv = mFrameLayout.findViewWithTag(VIEW_SURFACEVIEW_TAG);
		if (sv != null) {
			mFrameLayout.removeView(sv);
		}
		mSurfaceView.setTag(VIEW_SURFACEVIEW_TAG);
		mFrameLayout.addView(
				mSurfaceView,
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Shrinks the float ad to nothing around its centre, and setFillAfter keeps it shrunk because
	 * the view stays in the frame. It then schedules the next show getInterval seconds later. With
	 * no float view in the frame, nothing is scheduled and the show/hide cycle stops.
	 */
	private void dissmissFloatAD() {

		View floatADImageView = mFrameLayout
				.findViewWithTag(floatADImageViewTAG);
		if (floatADImageView != null) {
			floatADImageView.clearAnimation();
			ScaleAnimation anim = new ScaleAnimation(1, 0, 1, 0,
					Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, 0.5F);
			anim.setDuration(300);
			anim.setFillAfter(true);// 设置保持动画最后的状态
			floatADImageView.setAnimation(anim);// 设置动画
			isShowFloatAD = false;

			Log.d(TAG, "dissmissFloatAD-----------------FloatAD>close float ad delay "
					+ mFloatADInfo.getInterval() + " second start!");
			Message msg = Message.obtain();
			msg.what = MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL;
			if (mMainHandler != null) {
				mMainHandler.sendMessageDelayed(msg, mFloatADInfo.getInterval() * 1000);
			}

		}

	}

	@SuppressWarnings("unchecked")
	private void handleMessageThread(Message msg) {
		Log.i(TAG, "handleMessageThread------------------->what:" + msg.what);

		switch (msg.what) {

		case THREAD_HANDLER_FLAG_LOCK:
			lockStep();
			break;

		// Order matters: requestADInfo passes the VDS just started, and addProgram reads the ad
		// map and converts the URL through that VDS.
		case THREAD_HANDLER_FLAG_INIT:
			initVideoDataService();
			requestADInfo();
			addProgram();
			break;
		// The map comes from the poster with keys lmid, laid, lmtid and lbeforeDuration; a missing
		// key would unbox null and throw.
		case THREAD_HANDLER_FLAG_REPORT_AD_LOG:
			if (msg.obj != null) {
				Map<String, Integer> map = (Map<String, Integer>) msg.obj;
				reportBeforADLogByThread(map.get("lmid"), map.get("laid"),
						map.get("lmtid"), map.get("lbeforeDuration"));
			}
			break;
		// Queued by release, so quit runs on this thread after anything queued before it.
		case THREAD_HANDLER_FLAG_RELEASE:
			quit();
			break;
		}

	}

	/**
	 * Runs on the main thread once lockStep is done. It sets up ImageLoader with default settings
	 * for the ad images, builds the SurfaceView with mSurfaceHolderCallback and adds it to the
	 * frame, whose surface creation then drives the rest of setup.
	 */
	private void initPlayerSDK() {

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));

		mSurfaceView = new SurfaceView(mContext);
		// 获取SurfaceView的持有者
		mSurfaceHolder = mSurfaceView.getHolder();
		// 告诉surfaceview 这种类型我只做传送，它的数据我自己不管 交给底层或者第三方来，能够提高性能
		mSurfaceHolder
				.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// 设置holder的回调
		mSurfaceHolder.addCallback(mSurfaceHolderCallback);

		addSurfaceView();

	}

	/**
	 * 鉴权并初始化LogSDK，获取信号量后通知主线程初始化播放器.
	 */
	private void lockStep() {
		Log.i(TAG, "lockStep----------sem--------->"
				+ Thread.currentThread().getName());
		CheckQuery mCheckQuery = new CheckQuery();
		// An empty check type, or one other than "programset" or "program", ends here without
		// starting playback or calling back.
		if (TextUtils.isEmpty(mPelbevexPlayerInfo.getCheckType())) {
			Log.i(TAG, "lockStep: CheckType is null");
		} else {
			String checkID = "";
			if (mPelbevexPlayerInfo.getCheckType().equals("programset")) {
				checkID = mSeriesID;
			} else if (mPelbevexPlayerInfo.getCheckType().equals("program")) {
				checkID = mProgramID;
			} else {
				Log.i(TAG,
						"lockStep: CheckType="
								+ mPelbevexPlayerInfo.getCheckType());
				return;
			}

			// The ID checked is the series for "programset" and the program for "program"; the
			// check runs on this worker thread.
			boolean hasChecked = mCheckQuery.checkQueryNew(
					mPelbevexPlayerInfo.getApp_id(), checkID,
					mPelbevexPlayerInfo.getCheckType());

			// When access is refused, the timer is cancelled and dropped, so release later finds
			// neither player nor timer and reports an error end.
			if (!hasChecked) {
				// 鉴权失败
				Log.i(TAG, "hasChecked==false");
				if (mTimerClass != null) {
					mTimerClass.cancel();
					mTimerClass = null;
				}
				callback.onError(123456, 0,
						mCheckQuery.getResultMessage());
			} else {
				boolean sdkInit = LogSDKManager.getInstance().sdkInit(
						mLogServerAddr, mDeviceID, mPlatformId, mTempleteId,
						"4", mFSource);
				// If the log SDK does not start, setup stops here with no callback.
				if (!sdkInit) {
					// sdk初始化失败
					Log.i(TAG, "logsdk init failed");
				} else {
					Log.i(TAG, "logsdk init successed");
					// sdk初始化成功，上传log，开始播放
					UploadVodLogClass.getInstance().vodPlayLog201T4N0_Start(
							mSeriesID, mProgramID, mPrice, mResolution,
							mDuration);

					// 初始化播放器
					try {
						Log.i(TAG,
								"lockStep--------Sem----------->request mSemaphoreUnit start!"
										+ Constants.mSemaphoreUnit);
						// acquire blocks this thread while Constants.mSemaphoreUnit has no permit
						// left, and quit of a player holding one gives it back; a null semaphore
						// skips the wait and leaves the held flag unset.
						if(Constants.mSemaphoreUnit != null){
							Constants.mSemaphoreUnit.acquire();
							isSemaphoreUnitHeld = true;
						}
						Log.i(TAG,
								"lockStep--------Sem----------->request mSemaphoreUnit finish!");

						// Sent once any wait is over, whether or not the semaphore exists.
						Message.obtain(mMainHandler, MAIN_HANDLER_START)
								.sendToTarget();
					} catch (InterruptedException e) {
						Log.i(TAG,
								"lockStep----------sem--------->InterruptedException error");
						e.printStackTrace();
					} catch (Exception e) {
						Log.i(TAG,
								"lockStep----------sem--------->Exception error");
						e.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * play with params
	 * 
	 * @param playURL
	 *            the url of the clip or ts
	 */
	private void playUrl(String playURL) {
		// Replaces the current player with one for playURL on mSurfaceHolder and arms the video
		// monitor with the count its caller just set; a prepare that doesn't arrive in time comes
		// back as onTimeout.
		Log.i(TAG, "playUrl--------->start!");
		View videoview = mFrameLayout.findViewWithTag("video");
		if (videoview != null) {
			mFrameLayout.removeView(videoview);
		}

		if (mVideoPlayer != null) {
			Log.i(TAG, "playUrl--------->mVideoPlayer!=null");
			// The old player is released first, so only one exists at a time.
			mVideoPlayer.release();
			mVideoPlayer = null;
		}

		mVideoPlayer = new VideoPlayer(mContext, playURL, mPelbeVexPlayInterface,
				mSurfaceHolder, 0);
		
		if (mTimerClass != null) {
			mTimerClass.startVideoMonitor();
		}

	}

	/**
	 * 刷新浮层广告位置信息
	 * @param fw
	 * @param fH
	 */
	private void refreshFloatADPosition(int fw, int fH) {
		// Scales the float ad's position and size from screen coordinates to a surface of fw by
		// fH, rounding by adding 0.5 before the int cast. On a 1920x1080 screen, a 960x540 surface
		// turns x 100 and width 300 into a margin of 50 and a width of 150.
		View floatADImageView = mFrameLayout
				.findViewWithTag(floatADImageViewTAG);
		int left;
		int top;
		int vWidth;
		int vHeight;
		float pw;
		float ph;

		if (floatADImageView != null) {
			pw = fw * 1.0F
					/ (DisplayUtil.getScreenWidth(mContext) * 1.0F);
			ph = fH * 1.0F
					/ (DisplayUtil.getScreenHeight(mContext) * 1.0F);
			vWidth = (int) ((mFloatADInfo.getW() * 1.0F
					* fw / DisplayUtil.getScreenWidth(mContext)) + 0.5);
			vHeight = (int) ((mFloatADInfo.getH() * 1.0F
					* fH / DisplayUtil.getScreenHeight(mContext)) + 0.5);
			left = (int) ((mFloatADInfo.getX() * 1.0F * pw) + 0.5);
			top = (int) ((mFloatADInfo.getY() * 1.0F * ph) + 0.5);

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					vWidth, vHeight);
			layoutParams.leftMargin = left;
			layoutParams.topMargin = top;
			layoutParams.width = vWidth;
			layoutParams.height = vHeight;
			floatADImageView.setLayoutParams(layoutParams);
			Log.i(TAG, "refreshFloatADPosition4" + " fw:" + fw + "   fH:" + fH
					+ "   vWidth:" + vWidth + "    vHeight:" + vHeight
					+ "   pw:" + pw + "   ph:" + ph + "   leftMargin:"
					+ layoutParams.leftMargin + "    topMargin: "
					+ layoutParams.topMargin);
		}
	}

	/**
	 * remove the ad countdown text view
	 */
	private void removeADTextView() {
		Log.i(TAG, "removeADTextView--------------->start!");
		if (mMainHandler != null) {
			// Pending ticks are dropped first, or a queued one would add the countdown back.
			mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_TEXT);
		}
		if (mTextView != null && mFrameLayout != null) {
			mFrameLayout.removeView(mTextView);
			mTextView = null;
		}
	}

	private void removePauseImageView() {
		if (mFrameLayout != null) {
			final ImageView imageView = (ImageView) mFrameLayout
					.findViewWithTag("imageView");
			if (mFrameLayout != null && imageView != null) {

				mFrameLayout.removeView(imageView);
				// The removal log uses the position and ids saved by showPauseImageView; the index
				// check passes for any non-empty list, because the index wraps to 0 instead of
				// reaching the size.
				if (pauseinInfos != null && pauseinInfos.size() > 0
						&& pauseADIndex < pauseinInfos.size()) {
					UploadADLogClass.getInstance().adUploadLog_N2(mSeriesID,
							mProgramID, pauseADShowTime, pauseADMid,
							pauseADAid, pauseADMtid);
				}

			}

		}
	}

	private void removePicAD() {
		Log.i(TAG, "removePicAD--------------->start!");
		if (mMainHandler != null) {
			// Keeps a queued PLAY_MOVIE from starting the program after the image ad is gone.
			mMainHandler.removeMessages(PLAY_MOVIE);
		}
		if (mFrameLayout != null && mSeriesPicAD != null) {
			Log.i(TAG,
					"removePicAD---mFrameLayout!=null && this.mFrameLayout.findViewWithTag(seriespicad) != null");
			mFrameLayout.removeView(mSeriesPicAD);
			mSeriesPicAD = null;
		} else {
			Log.i(TAG,
					"removePicAD---mFrameLayout!=null---"
							+ (mFrameLayout != null));
		}
	}

	private void removeSurfaceView() {
		Log.i(TAG, "removeSurfaceView");
		if (mFrameLayout != null) {
			View sv = mFrameLayout.findViewWithTag(VIEW_SURFACEVIEW_TAG);
			if (sv != null) {
				mFrameLayout.removeView(sv);
			}
		}
	}

	/**
	 * 上报log 在子线程中.
	 * 
	 * @param leadMid
	 * @param leadAid
	 * @param leadMtid
	 * @param beforeDuration
	 */
	private void reportBeforADLogByThread(int leadMid, int leadAid,
			int leadMtid, int beforeDuration) {
		// Runs on the worker for THREAD_HANDLER_FLAG_REPORT_AD_LOG, so the ad manager's report
		// leaves the main thread; before, float, pause and interrupted ads all come through here.
		Log.d(TAG, "reportBeforADLogByThread------------------>lmid:" + leadMid
				+ " laid:" + leadAid + "  lmtid:" + leadMtid
				+ "   lbeforeDuration:" + beforeDuration);
		mPelbevexAdManager.reportBeforADLog(leadMid, leadAid, leadMtid,
				beforeDuration);
	}

	/**
	 * Needs the ad SDK started with the AD server address and a VDS in place; otherwise mAdDataMap
	 * stays null and addProgram goes straight to the program.
	 */
	private void requestADInfo() {
		boolean result = mPelbevexAdManager.initAdSdk(mContext, mADServerAddr,
				mDeviceID, mPlatformId);
		if (result) {
			if (mPelbevexPlayerInfo != null) {
				// String concatenation turns a null mExtend into "null".
				String userId = "" + mExtend;
				if (mVideoDataService != null) {
					mAdDataMap = mPelbevexAdManager.requestADInfo(mContext,
							mPlayType, "", mColumnId, mSeriesID, mProgramID, ""
									+ (mDuration / 1000), userId,
							mVideoDataService);
					// Total seconds for the countdown; showADPlayer lowers it as video ads go by.
					adDuration = mPelbevexAdManager.getAdDurationTotal();
				} else {
					Log.d(TAG,
							"requestADInfo----------------->mVDS is null!");
				}
			} else {
				Log.d(TAG,
						"requestADInfo----------------->mPelbevexPlayerInfo is null!");
			}
		}
	}

	/**
	 * Time an ad began loading; OnPrepared subtracts it for the load-time log.
	 */
	private Long mADStartTime;

	/**
	 * 
	 * @param listBeforeInfo
	 */
	private void showADPlayer(List<PelbevexAdManager.BeforeInfo> listBeforeInfo) {
		// Shows the entry at beforeADIndex as an image or a video ad, or starts the program when
		// the index is past the end.
		Log.i(TAG, "showADPlayer:------------------->start!");
		// Set first, so onPrepared, onTimeout and the countdown treat what follows as an ad.
		isADPlaying = true;
		if (listBeforeInfo != null && listBeforeInfo.size() > 0
				&& beforeADIndex < listBeforeInfo.size()) {
			currentADInfo = listBeforeInfo.get(beforeADIndex);
			if (currentADInfo.getMaterialInfo() != null) {
				if (currentADInfo.getMaterialInfo().m_type.equals("image")) {
					mADType = "image";
					Log.i(TAG, "before ad type is image");
					if (currentADInfo.getMaterialInfo().m_playTime > 0) {
						PIC_AD_DURATION = currentADInfo.getMaterialInfo().m_playTime;
					} else {
						PIC_AD_DURATION = 15;
					}
					Log.i(TAG, "PIC_AD_DURATION=" + PIC_AD_DURATION
							+ "---"
							+ "currentADInfo.getMaterialInfo().m_playTime="
							+ currentADInfo.getMaterialInfo().m_playTime);
					String picPath = currentADInfo.getMaterialInfo().m_filePath;

					mSeriesPicAD = new ImageView(mContext);
					mSeriesPicAD.setTag("seriespicad");

					mid = currentADInfo.getM_mid();
					aid = currentADInfo.getM_aid();
					mtid = currentADInfo.getMaterialInfo().m_id;
					beforeDuration = listBeforeInfo.get(beforeADIndex)
							.getMaterialInfo().m_playTime;

					// Jumping to the end makes this image the last before ad shown, whatever
					// follows it in the list.
					beforeADIndex = listBeforeInfo.size();

					mADStartTime = System.currentTimeMillis();

					ImageLoader.getInstance().displayImage(picPath, mSeriesPicAD,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									Log.i(TAG,
											"showADPlayer---onLoadingStarted");
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view,
										FailReason failReason) {
									Log.i(TAG, "showADPlayer---onLoadingFailed");

									// A failed image goes straight to the program, with no ad log.
									showVideoPlayer();
								}

								@Override
								public void onLoadingComplete(
										String imageUri, View view,
										Bitmap loadedImage) {
									Log.i(TAG,
											"showADPlayer---onLoadingComplete");
									FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
											mFrameLayout.getWidth(),
											mFrameLayout.getHeight());
									// Null when removePicAD ran before the load finished, for
									// example after release; then nothing is shown.
									if (mSeriesPicAD != null) {
										mFrameLayout.addView(mSeriesPicAD,
												params);
										// Ends the app's buffering state as the image appears.
										callback.onBufferEnd("picAD");
										View textView = mFrameLayout
												.findViewWithTag(mTextViewTag);
										if (textView != null) {
											mFrameLayout
													.removeView(textView);
										}
										addADTextView();

									}

								}

								@Override
								public void onLoadingCancelled(
										String imageUri, View view) {
									Log.i(TAG,
											"showADPlayer---onLoadingCancelled");
								}
							});
				} else if (currentADInfo.getMaterialInfo().m_type
						.equals("video")) {
					mADType = "video";
					// Tells the app buffering began; this is not a "701" message, so nothing is
					// logged.
					mPelbeVexPlayInterface.onBufferStart("ADStartBuffer");
					if (mTimerClass != null) {
						mTimerClass.setmVideoMonitor_Count(AD_VIDEO_TIMEOUT);
					}
					Log.d(TAG, "showADPlayer------------------>beforeADIndex:"
							+ beforeADIndex);
					mid = currentADInfo.getM_mid();
					aid = currentADInfo.getM_aid();
					mtid = currentADInfo.getMaterialInfo().m_id;
					// Takes off the previous ad's play time before beforeDuration is replaced, so
					// the countdown covers only the ads still to come.
					adDuration -= beforeDuration;
					mADStartTime = System.currentTimeMillis();
					beforeDuration = listBeforeInfo.get(beforeADIndex)
							.getMaterialInfo().m_playTime;
					UploadADLogClass.getInstance().adUploadLog_N0(mSeriesID,
							mProgramID, -1, mid, aid, mtid);
					playUrl(listBeforeInfo.get(beforeADIndex)
							.getMaterialInfo().m_filePath);

					// Advanced after playUrl so the next onCompletion picks the following entry.
					beforeADIndex++;

					View timerView = mFrameLayout.findViewWithTag(mTextViewTag);
					if (timerView != null) {
						mFrameLayout.removeView(timerView);
					}

					addADTextView();

				}
			}
		} else {
			showVideoPlayer();
		}

	}

	private void showFloatAD() {

		View floatADImageView = mFrameLayout
				.findViewWithTag(floatADImageViewTAG);
		// The first show creates the view at the raw coordinates, adds it and rescales it to the
		// frame's size; later shows only replay the grow animation on the existing view.
		if (floatADImageView == null) {
			ImageView mFloatImageView = loadFloatImageView(mFloatADInfo
					.getPathurl());
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					mFloatADInfo.getW(), mFloatADInfo.getH());
			layoutParams.leftMargin = mFloatADInfo.getX();
			layoutParams.topMargin = mFloatADInfo.getY();
			mFrameLayout.addView(mFloatImageView, layoutParams);

			refreshFloatADPosition(mFrameLayout.getWidth(),
					mFrameLayout.getHeight());

			ScaleAnimation anim = new ScaleAnimation(0.1F, 1, 0.1F, 1,
					Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, 0.5F);
			anim.setDuration(300);
			anim.setFillAfter(true);// 设置保持动画最后的状态
			mFloatImageView.setAnimation(anim);// 设置动画
			// Keeps the float ad above the surface and the other ad views.
			mFloatImageView.bringToFront();
		} else {
			floatADImageView.clearAnimation();
			ScaleAnimation anim = new ScaleAnimation(0.1F, 1, 0.1F, 1,
					Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, 0.5F);
			anim.setDuration(300);
			anim.setFillAfter(true);
			floatADImageView.setAnimation(anim);
			floatADImageView.bringToFront();
		}

		// Marks it shown, so the next toggle, getDuration seconds from now, hides it.
		isShowFloatAD = true;
		Log.d(TAG, "showFloatAD----------------->open float ad delay "
				+ mFloatADInfo.getDuration() + " second close!");
		Message msg = Message.obtain();
		msg.what = MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL;
		if (mMainHandler != null) {
			mMainHandler.sendMessageDelayed(msg, mFloatADInfo.getDuration() * 1000);
		}

		// Each showing is reported through the worker, with the display duration in the duration
		// slot.
		if (mThreadHandler != null) {
			Log.d(TAG,
					"showFloatAD-----------------report ad：(PELBEVEX vod float ad)>mid："
							+ mFloatADInfo.getMid() + "   aid:"
							+ mFloatADInfo.getAid() + "    mtid:"
							+ mFloatADInfo.getMtid() + "  mSeriesID:"
							+ mSeriesID + "   mProgramID:" + mProgramID);
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("lmid", mFloatADInfo.getMid());
			map.put("laid", mFloatADInfo.getAid());
			map.put("lmtid", mFloatADInfo.getMtid());
			map.put("lbeforeDuration", mFloatADInfo.getDuration());
			Message.obtain(mThreadHandler,
					THREAD_HANDLER_FLAG_REPORT_AD_LOG, map).sendToTarget();
		} else {
			Log.d(TAG,
					"showFloatAD-----------------mThreadHandler is null");
		}
	}

	private void showPauseImageView(int pauseADShowTimeT) {
		Log.i(TAG, "showPauseImageView----------------->start");
		if (pauseinInfos != null && pauseinInfos.size() > 0
				&& pauseADIndex < pauseinInfos.size()) {

			// The ad countdown is removed before the pause ad appears.
			removeADTextView();

			ImageView imageView = (ImageView) mFrameLayout
					.findViewWithTag("imageView");

			// Runs only when no view tagged "imageView" is in the frame; otherwise the current one
			// stays and the index doesn't move.
			if (imageView == null) {   
					// Two thirds of the frame, divided first: a width of 1000 gives 333 * 2 = 666.
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							mFrameLayout.getWidth() / 3 * 2,
							mFrameLayout.getHeight() / 3 * 2);
					params.gravity = Gravity.CENTER;

					PelbevexAdManager.PauseInfo pauseInfo = pauseinInfos.get(pauseADIndex);
					Log.i(TAG,
							"showPauseImageView----------------->pauseinInfos size:"
									+ pauseinInfos.size());
					imageView = pauseInfo.getImageView();
					mFrameLayout.addView(imageView, params);

					Log.d(TAG,
							"showPauseImageView-----------------report ad：(PELBEVEX vod pause ad)>mid："
									+ pauseInfo.getM_mid() + "   aid:"
									+ pauseInfo.getM_aid() + "    mtid:"
									+ pauseInfo.getM_id() + "  mSeriesID:"
									+ mSeriesID + "   mProgramID:"
									+ mProgramID);

					if (mThreadHandler != null) {
						Map<String, Integer> map = new HashMap<String, Integer>();
						map.put("lmid", pauseInfo.getM_mid());
						map.put("laid", pauseInfo.getM_aid());
						map.put("lmtid", pauseInfo.getM_id());
						// The duration slot is 0 for pause ads, unlike before and float ads.
						map.put("lbeforeDuration", 0);
						Message.obtain(mThreadHandler,
								THREAD_HANDLER_FLAG_REPORT_AD_LOG, map)
								.sendToTarget();
					}
					pauseADShowTime = pauseADShowTimeT;
					pauseADMid = pauseInfo.getM_mid();
					pauseADAid = pauseInfo.getM_aid();
					pauseADMtid = pauseInfo.getM_id();

					UploadADLogClass.getInstance().adUploadLog_N0(mSeriesID,
							mProgramID, pauseADShowTime, pauseADMid,
							pauseADAid, pauseADMtid);
					Log.d(TAG,
							"showPauseImageView----------------->pause ad log: mid:"
									+ pauseInfo.getM_mid() + "    aid:"
									+ pauseInfo.getM_aid() + "   id:"
									+ pauseInfo.getM_id());
					pauseInfo.setShow(true);
					pauseADIndex++;
			} 
			// Wraps around, so three pause ads are shown in the order 0, 1, 2, 0.
			if (pauseADIndex == pauseinInfos.size()) {
				pauseADIndex = 0;
			}

		} else {
			Log.i(TAG, "showPauseImageView----------------->failed");
		}
	}

	private void showVideoPlayer() {
		Log.i(TAG, "showVideoPlayer:------------------->start!");
		// Starts the program: tells the app buffering began, with no log, and sets the longer
		// monitor count.
		mPelbeVexPlayInterface.onBufferStart("VideoStartBuffer");
		// Cleared before playUrl so the coming onPrepared takes the program branch.
		isADPlaying = false;
		if (mTimerClass != null) {
			mTimerClass.setmVideoMonitor_Count(VIDEO_TIMEOUT);
		}
		currentADInfo = null;

		// Takes down the image ad and any ad countdown.
		removePicAD();
		removeADTextView();

		isStartVideo = true;

		playUrl(mPelbevexPlayerInfo.getPlayUrl());
	}

	/**
	 * get the current play time when video is playing
	 * 
	 * @return current play time
	 */
	public int getCurrentPosition() {
		// Returns 0 while no player is prepared or if the query throws; during a video ad it is
		// the ad's position.
		int mCurrentPosition = 0;
		if (mVideoPlayer != null && mVideoPlayer.isPrepared() == true) {
			try {
				mCurrentPosition = mVideoPlayer.getCurrentPosition();
			} catch (Exception e) {

			}
		}
		return mCurrentPosition;
	}

	/**
	 * 返回视频时长
	 */
	public int getDuration() {
		// Returns 0 while no player is prepared or if the query throws.
		int duration = 0;
		if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
			try {
				duration = mVideoPlayer.getDuration();
			} catch (Exception e) {

			}
		}

		return duration;
	}

	/**
	 * 初始化VDS
	 */
	public void initVideoDataService() {

		Log.d(TAG, "initVideoDataService----------------->start mDeviceID:"
				+ mDeviceID + "  mPlatformId:" + mPlatformId);

		mVideoDataService = VideoDataService.getInstance();
		if (mVideoDataService != null) {

			StringBuffer outCdnUrl = new StringBuffer();
			// The CDN dispatch lookup happens inside this log call and fills outCdnUrl for start
			// below, so removing the log line would drop the lookup; its result code is only
			// logged.
			Log.i(TAG,
					"CDN_DISPATCH---result="
							+ loginSDK.getInstance().getServerAddress(
									"CDN_DISPATCH", outCdnUrl)
							+ "address=" + outCdnUrl.toString());

			// The outcome is kept for unInitVDS; setup goes on either way.
			isVideoDataServiceInit = mVideoDataService.start(mDeviceID,
					mPlatformId, mResolution, outCdnUrl.toString());

			if (!isVideoDataServiceInit) {
				Log.i(TAG,
						"initVideoDataService----------------->vds start failed");
			} else {
				StringBuffer mStringBuffer = new StringBuffer();
				mVideoDataService.getVersion(mStringBuffer);
				Log.d(TAG,
						"initVideoDataService----------------->VDS Version:"
								+ mStringBuffer.toString());

			}
		} else {
			Log.d(TAG,
					"initVideoDataService----------------->mVideoDataService getInstance is null!");
		}
	}

	/**
	 * judge if the ad is playing now
	 * 
	 * @return true if ad is playing now
	 */
	public boolean isADPlaying() {

		return isADPlaying;
	}

	/**
	 * judge if the player is playing now
	 * 
	 * @return true if player is playing now
	 */
	public boolean isPlaying() {
		// Returns false during ads even while the ad itself plays, which keeps the buffering logs
		// to the program.
		boolean mPlaying = false;
		if (mVideoPlayer != null && !isADPlaying) {
			mPlaying = mVideoPlayer.isPlaying();
		} else {
			Log.i(TAG, "isPlaying----------------->player is null!");
		}
		return mPlaying;
	}

	/**
	 * pause the play
	 */
	public void pauseVideo() {
		if (isADPlaying) {
			Log.i(TAG, "------------->play ad can not pause");
		} else {
			if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
				Log.i(TAG, "------------->pause start");
				mVideoPlayer.pause();

				// Shows the next pause ad at the current position and logs the pause start;
				// startVideo later logs the matching end.
				isPauseStatus = true;
				showPauseImageView(mVideoPlayer.getCurrentPosition());

				UploadVodLogClass.getInstance().vodPlayLog201T4N12_PauseStart(
						mSeriesID, mProgramID, mPrice, mResolution, mDuration,
						mVideoPlayer.getCurrentPosition(), 0);
			}
		}
	}

	@Override
	public boolean quit() {
		Log.i(TAG, "quit:------------------->start!   "
				+ Thread.currentThread().getName());

		// Pending worker messages are dropped and the handler nulled, so nothing new is queued
		// while the looper stops.
		if (mThreadHandler != null) {
			mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_LOCK);
			mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_INIT);
			mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_RELEASE);
			mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_REPORT_AD_LOG);
			mThreadHandler = null;
		}

		try {
			Log.i(TAG, "quit:--------Sem----------->request mSemaphoreEnd start!");
			// removeProgram runs while a permit of Constants.mSemaphoreEnd is held, and the permit
			// is given back right after.
			Constants.mSemaphoreEnd.acquire();
			Log.i(TAG, "quit:--------Sem----------->request mSemaphoreEnd finish!");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		VideoDataService.getInstance().removeProgram();

		Log.i(TAG, "quit:--------Sem----------->release mSemaphoreEnd start!");
		Constants.mSemaphoreEnd.release();
		Log.i(TAG, "quit:--------Sem----------->release mSemaphoreEnd finish!");

		Log.i(TAG, "quit:--------Sem----------->release mSemaphoreUnit start!" + Constants.mSemaphoreUnit);
		// mSemaphoreUnit is released only after the program is removed, so the next player blocked
		// in lockStep starts only after this one's VDS program is gone. A player that never got
		// the permit (refused, log SDK failed, or released before lockStep) gives none back.
		if(Constants.mSemaphoreUnit != null && isSemaphoreUnitHeld){
			Constants.mSemaphoreUnit.release();
		}else{
			Log.i(TAG, "quit:--------Sem----------->release mSemaphoreUnit failed!");
		}
		Log.i(TAG, "quit:--------Sem----------->release mSemaphoreUnit finish!");

		// Stops this thread's looper.
		return super.quit();
	}

	/**
	 * 上报结束日志并释放播放器及界面资源
	 */
	public synchronized void release() {
		// The end log code is 1 for interrupted, 0 for completed and 2 for error. An ad cut short
		// is reported with its position, in seconds for the ad manager (7400 ms -> 7) and in
		// milliseconds for UploadADLogClass. Released while still loading (no player yet, timer
		// kept) is interrupted too; a refused player has no timer left and stays an error.
		Log.i(TAG, "release------------------------>start" + this);
		// Read before the player is released below, since afterwards it would be 0.
		int currentPosition = getCurrentPosition();
		if (isADPlaying()) {
			Log.i(TAG, "release--------->play ad interrupt report ad log duration:"
					+ currentPosition
					+ "  mid:"
					+ mid
					+ "  aid:"
					+ aid
					+ "  mtid:" + mtid);
			Log.d(TAG,
					"release-----------------report ad (PELBEVEX vod before ad interrupt)>mid："
							+ mid + "   aid:" + aid + "    mtid:" + mtid
							+ "  mSeriesID:" + mSeriesID + "   mProgramID:"
							+ mProgramID);
			if (mThreadHandler != null) {
				Map<String, Integer> map = new HashMap<String, Integer>();
				map.put("lmid", mid);
				map.put("laid", aid);
				map.put("lmtid", mtid);
				map.put("lbeforeDuration", currentPosition / 1000);
				Message.obtain(mThreadHandler,
						THREAD_HANDLER_FLAG_REPORT_AD_LOG, map).sendToTarget();
			}
			Log.i(TAG, "release--------->play ad interrupt report ad log!");
			UploadADLogClass.getInstance().adUploadLog_N2(mSeriesID,
					mProgramID, currentPosition, mid, aid, mtid);
			Log.i(TAG, "release--------->play ad interrupt report ad log!");
		} else {
			if ((mVideoPlayer != null || mTimerClass != null) && isCompletionStatus == false
					&& isErrorStatus == false) { // 播放过程中中断
				UploadVodLogClass.getInstance().vodPlayLog201T4N3_VodEnd(
						mSeriesID, mProgramID, mPrice, mResolution, mDuration,
						currentPosition, 1);
			} else if (isCompletionStatus == true && isErrorStatus == false) {// 播放完成退出
				UploadVodLogClass.getInstance().vodPlayLog201T4N3_VodEnd(
						mSeriesID, mProgramID, mPrice, mResolution, mDuration,
						currentPosition, 0);
			} else {// 播放出错退出
				UploadVodLogClass.getInstance().vodPlayLog201T4N3_VodEnd(
						mSeriesID, mProgramID, mPrice, mResolution, mDuration,
						currentPosition, 2);
			}
		}

		// Monitors are closed and the timer cancelled; a later onTimeout would find mMainHandler
		// null after the step below and be dropped.
		if (mTimerClass != null) {
			mTimerClass.closeAllMonitor();
			mTimerClass.cancel();
			mTimerClass = null;
		}

		removeADTextView();
		removePauseImageView();
		removePicAD();

		if (mFrameLayout != null) {
			View floatADImageView = mFrameLayout
					.findViewWithTag(floatADImageViewTAG);
			if (floatADImageView != null) {
				mFrameLayout.removeView(floatADImageView);
			}
		}

		// The holder is dropped before the player is released.
		mSurfaceHolder = null;

		if (mVideoPlayer != null) {

			mVideoPlayer.release();
			mVideoPlayer = null;
		}

		removeSurfaceView();

		// Clearing and nulling mMainHandler stops the countdown and float-ad loops, and makes
		// onPrepared and onTimeout drop late events.
		if (mMainHandler != null) {
			mMainHandler.removeMessages(MAIN_HANDLER_START);
			mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_TEXT);
			mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL);
			mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT);
			mMainHandler.removeMessages(MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE);
			mMainHandler.removeMessages(MAIN_HANDLER_FLAG_THREAD_PREPARE);
			mMainHandler = null;
		}

		// Queued behind any pending worker message, and behind lockStep while it waits for a
		// permit, so quit and the permit return come after that work.
		if (mThreadHandler != null) {
			Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_RELEASE)
					.sendToTarget();
		}
	}

	@Override
	public void run() {
		// Runs HandlerThread's message loop for mThreadHandler until quit.
		super.run();
	}

	/**
	 * Control the play position
	 * 
	 * @param milliseconds
	 *            seek to milliseconds
	 */
	public void seekTo(int milliseconds) {
		Log.i(TAG, "seekTo--------->seekTo start!");
		// Ignored during ads; the pause ad is taken down before seeking.
		if (!isADPlaying) {
			Log.i(TAG, "seek to milliseconds= " + milliseconds + "second");
			try {
				removePauseImageView();
				if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
					Log.i(TAG, "seekTo----------------->start!");
					mVideoPlayer.seekTo(milliseconds);
					Log.i(TAG, "seekTo----------------->end!");
				}

				// The seek start is logged with the target position even when no prepared player
				// did the seek.
				UploadVodLogClass.getInstance().vodPlayLog201T4N11_SeekStart(
						mSeriesID, mProgramID, mPrice, mResolution, mDuration,
						milliseconds, 0);

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Set the data source of the media when the player is prepared.
	 * 
	 * @param dataSource
	 *            The location of the data source
	 */
	public void setDataSource(String dataSource) {
		// Does nothing until the current player is prepared.
		if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
			mVideoPlayer.setDataSource(dataSource);
		}
	}

	public void startVideo() {
		removePauseImageView();
		if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
			mVideoPlayer.start();

			// Logs the pause end once for each pauseVideo, at the position where play resumes.
			if (isPauseStatus) {
				long currentTime = 0;
				if (mVideoPlayer != null) {
					currentTime = mVideoPlayer.getCurrentPosition();
				}
				UploadVodLogClass.getInstance().vodPlayLog201T4N2_PauseEnd(
						mSeriesID, mProgramID, mPrice, mResolution, mDuration,
						currentTime, 0);
				isPauseStatus = false;
			}

		}
	}

	/**
	 * stop the play
	 */
	public void stopVideo() {
		if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
			mVideoPlayer.stop();
		}
	}

	/**
	 * Stops the video data service only if initVideoDataService started it; release and quit
	 * remove the program but leave the service running, so this is a separate call.
	 */
	public void unInitVDS() {
		if (mVideoDataService != null && isVideoDataServiceInit) {
			mVideoDataService.stop();
			Log.d(TAG, "VDS------stop-----------unInitVDS>");
		} else {
			Log.d(TAG, "VDS------stop-----------unInitVDS failed!>");
		}
	}

}
