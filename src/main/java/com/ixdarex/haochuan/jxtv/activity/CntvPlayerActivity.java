/*
 * Runs the TV playback screen. onCreate reads the intent extras, sets up the views, logs in
 * through OttLoginUtil when no device id is known, and then builds the player. Player callbacks
 * show or hide the loading layout, fill the seek bar and open dialogs. D-pad keys seek, pause and
 * hide the bars. Three java.util.Timer chains (clock label, delayed seek, trial check) fire on a
 * timer thread, pass through a short-lived looper thread and touch views on the UI thread. onStop
 * releases the player and onRestart builds a new one.
 */
package com.ixdarex.haochuan.jxtv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarex.haochuan.jxtv.R;
import com.ixdarex.haochuan.jxtv.util.CrashHandler;
import com.ixdarex.haochuan.jxtv.util.OttLoginUtil;
import com.ixdarex.haochuan.jxtv.util.UserPrefs;

import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

import tv.pelbevex.been.PelbevexPlayerInfo;
import tv.pelbevex.icntvplayersdk.PelbevexPlayer;
import tv.pelbevex.icntvplayersdk.iPelbeVexPlayInterface;

/**
 * Plays one program through PelbevexPlayer inside video_view. It receives the player callbacks and
 * the end dialog's button events. For non-VIP users with fee flag "2", playback ends after a
 * 30-second trial and the activity finishes with result 3.
 */
public class CntvPlayerActivity extends Activity implements VideoEndDialog.OnClickListener,
        iPelbeVexPlayInterface
{
    private PelbevexPlayer player = null; // 电视播放器对象
    private final String appId = "YOUR_APP_ID";
    /**
     * Passed to the player as its fSource value.
     */
    private final String sourceCode = "1018";
    private String sourceId = "";
    private String title = "";
    private String videoUrl = "";
    private String feeFlag = "";
    private String examineId = "";
    private String examineStatus = "";
    private String examineType = "";
    /**
     * Seek step as a percentage of the program duration; with 1, each left or right press moves 1%
     * of the program.
     */
    private int seekPercent = 1;
    /**
     * Milliseconds scheduleAutoHide waits before hiding the bars.
     */
    private int autoHideDelay = 3000;
    private FrameLayout videoContainer;
    private Timer trialTimer;
    private Timer progressTimer;
    private TimerTask progressTask;
    private TimerTask trialTask;
    private Timer seekTimer;
    private TimerTask seekTask;
    /**
     * True while the end dialog is up; BACK uses it to choose between opening the dialog and
     * passing the key on.
     */
    private boolean endDialogShown = false;
    private TextView titleView;
    private FrameLayout loadingLayout;
    private TextView payNoticeView;
    private ImageView playPauseButton;
    private ImageView loadingAnimation;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private RelativeLayout topBar;
    private RelativeLayout bottomBar;
    String logTag = "CntvPlayerActivity";
    /**
     * Set by onCompletion so that the dialog's continue button replays the program; cleared by
     * restartPlayback.
     */
    private boolean restartPending = false;

    /**
     * 读取 intent 附加数据
     */
    private void readIntentExtras()
    {
        // initViews and onPrepared call equals on feeFlag, so the isFee extra is expected to be
        // present.
        Intent intent = getIntent();
        sourceId = intent.getStringExtra( "sourceId" );
        title = intent.getStringExtra( "title" ); // 视频标题
        videoUrl = intent.getStringExtra( "url" );
        feeFlag = intent.getStringExtra( "isFee" );
        examineId = intent.getStringExtra( "examineId" );
        examineStatus = intent.getStringExtra( "examineStatus" );
        examineType = intent.getStringExtra( "examineType" );
    }

    /**
     * 3秒后自动隐藏控制
     */
    private void scheduleAutoHide()
    {
        // showControls also restarts the progress timer, so the clock label runs while the bars
        // are visible.
        showControls();

        // The helper thread only supplies the delay and then ends. hideControls itself is posted to
        // the UI thread, because views may only be touched there, and is skipped once onDestroy
        // has dropped the bars.
        new Thread()
        {
            public void run()
            {
                // Looper.prepare gives the helper thread a queue for its Handler; Looper.loop
                // blocks until the delayed runnable calls quit.
                Looper.prepare();

                new Handler().postDelayed( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        runOnUiThread( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if ( topBar != null )
                                {
                                    hideControls();
                                }
                            }
                        } );
                        Looper.myLooper().quit();
                    }
                }, autoHideDelay );

                Looper.loop();
            }
        }.start();
    }

    /**
     * 初始化控件及其参数
     */
    private void initViews()
    {
        // Views exist only after setContentView, and title and feeFlag must already be read, so
        // onCreate calls this after readIntentExtras.
        titleView = (TextView) findViewById( R.id.title );
        payNoticeView = (TextView) findViewById( R.id.pay_notice );
        playPauseButton = (ImageView) findViewById( R.id.play_pause );
        loadingAnimation = (ImageView) findViewById( R.id.loading_animation );
        loadingLayout = (FrameLayout) findViewById( R.id.loading );
        seekBar = (SeekBar) findViewById( R.id.seek_bar );
        currentTimeView = (TextView) findViewById( R.id.time_current );
        totalTimeView = (TextView) findViewById( R.id.time_total );
        topBar = (RelativeLayout) findViewById( R.id.top_bar );
        bottomBar = (RelativeLayout) findViewById( R.id.bottom_bar );
        videoContainer = (FrameLayout) findViewById( R.id.video_view );

        titleView.setText( title );

        // Fee flag "2" shows the pay notice and "1" hides it; any other value leaves the
        // visibility set in the layout.
        if ( feeFlag.equals( "2" ) )
        {
            payNoticeView.setVisibility( View.VISIBLE );
        }
        else if ( feeFlag.equals( "1" ) )
        {
            payNoticeView.setVisibility( View.INVISIBLE );
        }

        showLoadingAnimation();
    }

    /**
     * 显示loading动画
     */
    private void showLoadingAnimation()
    {
        // The resource is set first so that getDrawable returns the frame animation that the
        // AnimationDrawable cast below expects.
        loadingAnimation.setImageResource( R.drawable.tv_load_animation );

        AnimationDrawable animationDrawable = (AnimationDrawable) loadingAnimation.getDrawable();

        animationDrawable.start();
    }

    /**
     * 启动CNTV播放器
     */
    private void startPlayer()
    {
        try
        {
            // 初始化播放信息
            PelbevexPlayerInfo playInfo = new PelbevexPlayerInfo();

            // URL, check type and program id come from the intent extras; duration 0 and play type
            // "0" are passed as fixed values.
            playInfo.setPlayUrl( videoUrl ); // 播放地址
            playInfo.setApp_id( appId );

            playInfo.setCheckType( examineType );
            playInfo.setfSource( sourceCode ); // 业务分的id
            playInfo.setProgramID( examineId ); // examineId
            playInfo.setDuration( 0L );
            playInfo.setPlayType( "0" );

            Log.d( logTag, "初始化播放器" );

            // Any earlier instance is released and dropped before a new one is built, so
            // video_view is not handed to two players.
            if ( player != null )
            {
                releasePlayer();
                player = null;
            }

            // The activity is also passed as the iPelbeVexPlayInterface listener, so the player
            // callbacks below drive the loading layout, seek bar and dialogs.
            player = new PelbevexPlayer( this, videoContainer, playInfo, this );
        }
        catch ( Exception e )
        {
            // A failure is printed and shown through onError, whose dialog exits; the key handlers
            // do nothing while player is null.
            e.printStackTrace();
            onError( 0, 0, e.toString() );
        }
    }

    /**
     * 显示播放器控制条
     */
    private void showControls()
    {
        // Each call restarts the progress timer.
        topBar.setVisibility( View.VISIBLE );
        bottomBar.setVisibility( View.VISIBLE );

        // 开始进度计时器
        startProgressTimer();
    }

    /**
     * 隐藏播放器控制条
     */
    private void hideControls()
    {
        // Stopping the timer here means the clock label only updates while the bars are shown.
        topBar.setVisibility( View.GONE );
        bottomBar.setVisibility( View.GONE );

        // 停止进度计时器
        stopProgressTimer();
    }

    private void cancelTrialTimer()
    {
        // Does nothing until startTrialTimer has run. After that it can be called repeatedly, as
        // onStop, onExitClicked and the trial end do.
        if ( trialTask != null )
        {
            trialTask.cancel();
            trialTimer.cancel();
        }
    }

    /**
     * 开始进度计时器
     */
    private void startProgressTimer()
    {
        // Each call cancels the previous Timer and replaces it with a new one. Ticks start at once
        // and repeat every 1000 ms.
        if ( progressTimer != null )
        {
            progressTimer.cancel();
        }
        progressTimer = new Timer();
        progressTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // Checked on the timer thread, so no helper thread is started once the player is
                // gone.
                if ( player != null )
                {
                    new Thread()
                    {
                        public void run()
                        {
                            Looper.prepare();

                            new Handler().post( new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    runOnUiThread( new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // The position is read on the UI thread at tick time
                                            // and formatted as mm:ss or hh:mm:ss. A tick that
                                            // arrives after onDestroy finds no player.
                                            if ( player != null )
                                            {
                                                String current = formatTime( player.getCurrentPosition() );
                                                currentTimeView.setText( current );
                                            }
                                        }
                                    } );
                                    Looper.myLooper().quit();
                                }
                            } );

                            Looper.loop();
                        }
                    }.start();
                }
            }
        };

        progressTimer.schedule( progressTask, 0, 1000 );
    }

    /**
     * 停止进度计时器
     */
    private void stopProgressTimer()
    {
        // Cancelling the task stops further ticks and purge removes it from the Timer's queue. The
        // Timer itself stays until startProgressTimer replaces it.
        if ( progressTask != null )
            progressTask.cancel();

        progressTimer.purge();
    }

    private void restartPlayback()
    {
        // Builds a new player from the same fields so the program plays again, shows the bars with
        // the auto-hide countdown, and clears the flag so a later continue does nothing.
        releasePlayer();
        startPlayer();
        scheduleAutoHide();

        restartPending = false;
    }

    private void togglePlayPause()
    {
        // Pausing swaps in the play icon and shows the bars so the position is visible. Resuming
        // swaps in the pause icon and hides them.
        if ( player != null )
        {
            if ( player.isPlaying() )
            {
                player.pauseVideo();
                playPauseButton.setImageResource( R.drawable.icon_play );
                showControls();
            }
            else
            {
                player.startVideo();
                playPauseButton.setImageResource( R.drawable.icon_pause );
                hideControls();
            }
        }
    }

    private void showEndDialog()
    {
        try
        {
            // The flag is set only after show returns; if show throws, it stays false and the next
            // BACK tries again.
            VideoEndDialog dialog = new VideoEndDialog();
            dialog.show( getFragmentManager(), "VideoEndDialog" );

            endDialogShown = true;
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    private void seekBackward()
    {
        if ( player != null )
        {
            showControls();

            // The step is a share of the duration. With seekPercent 1 and a 600000 ms program it
            // is 6000 ms, so from 100000 the target is 94000. SeekBar clamps a target below 0 to
            // 0.
            int step = player.getDuration() * seekPercent / 100;
            int current = player.getCurrentPosition();
            int backward = current - step;

            // Only the bar moves now; scheduleSeek hands its value to the player 2000 ms later.
            seekBar.setProgress( backward );

            scheduleSeek();
            // showControls restarted the progress timer, so it is stopped again to hold the clock
            // label while the seek waits.
            stopProgressTimer();
        }
    }

    private void seekForward()
    {
        if ( player != null )
        {
            showControls();

            // Each press starts from the player's position, not the bar. Two presses within the
            // 2000 ms wait at 100000 ms with a 6000 ms step both set 106000. SeekBar clamps a
            // target past the duration to its max.
            int step = player.getDuration() * seekPercent / 100;
            int current = player.getCurrentPosition();
            int forward = current + step;

            seekBar.setProgress( forward );

            scheduleSeek();
            stopProgressTimer();
        }
    }

    private void scheduleSeek()
    {
        // The old Timer and task are cancelled before a new one is scheduled, so among quick
        // repeated presses only the last reaches the player.
        if ( seekTimer != null )
        {
            seekTimer.cancel();
        }
        seekTimer = new Timer();

        if ( seekTask != null )
        {
            seekTask.cancel();
        }

        seekTimer.purge();

        seekTask = new TimerTask()
        {
            @Override
            public void run()
            {
                new Thread()
                {
                    public void run()
                    {
                        Looper.prepare();

                        new Handler().post( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                runOnUiThread( new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if ( player != null )
                                        {
                                            // onPrepared set the bar's max to the duration in
                                            // milliseconds, so its progress is a position seekTo
                                            // takes directly.
                                            int current = seekBar.getProgress();
                                            player.seekTo( current );

                                            startProgressTimer();
                                            hideControls();
                                        }
                                    }
                                } );
                                Looper.myLooper().quit();
                            }
                        } );

                        Looper.loop();
                    }
                }.start();
            }
        };

        seekTimer.schedule( seekTask, 2000 );
    }

    private void startTrialTimer()
    {
        // Cancelling first keeps at most one trial timer, even when a rebuilt player reports
        // onPrepared again.
        cancelTrialTimer();
        trialTimer = new Timer();
        trialTask = new TimerTask()
        {
            @Override
            public void run()
            {
                new Thread()
                {
                    public void run()
                    {
                        Looper.prepare();

                        new Handler().post( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Counts whole seconds. At 30999 ms time is 30 and playback goes
                                // on; at 31000 ms time is 31, over the threshold, and the next
                                // 1000 ms check ends playback.
                                int time = player.getCurrentPosition() / 1000;
                                int threshold = 30;

                                if ( time > threshold )
                                {
                                    // Release, result code 3 and finish run on the UI thread;
                                    // cancelling the timer stops the checks that would follow.
                                    runOnUiThread( new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            releasePlayer();
                                            setResult( 3 );
                                            cancelTrialTimer();
                                            finish();
                                        }
                                    } );
                                }
                                Looper.myLooper().quit();
                            }
                        } );

                        Looper.loop();
                    }
                }.start();
            }
        };

        trialTimer.schedule( trialTask, 0, 1000 );
    }

    /**
     * 格式化毫秒字符串
     */
    public String formatTime( long t )
    {
        // Example: 3725000 ms gives hour 1, minute 2, second 5 and "01:02:05". 65000 ms gives
        // "01:05" because the hour part is dropped when it is zero. Parts below 10 get a leading
        // zero.
        final long hour = ( t / ( 1000 * 60 * 60 ) ); // 小时
        final long minute = ( t - ( hour * ( 1000 * 60 * 60 ) ) ) / ( 1000 * 60 ); // 分钟
        final long second = ( ( t - ( hour * ( 1000 * 60 * 60 ) ) - ( minute * ( 1000 * 60 ) ) ) / ( 1000 ) ); // 秒

        String strHour = ( hour < 10 ) ?

                "0" + hour : "" + hour;
        String strMinute = ( minute < 10 ) ?

                "0" + minute : "" + minute;
        String strSecond = ( second < 10 ) ?

                "0" + second : "" + second;

        return ( hour > 0 ) ?

                ( strHour + ":" + strMinute + ":" + strSecond ) : ( strMinute + ":" + strSecond );
    }

    // 释放播放器
    public void releasePlayer()
    {
        // The progress timer stops first, so no tick reads a released player. stopVideo runs only
        // while playing, but release always runs. player stays set afterwards, and onRestart
        // checks that reference before it rebuilds.
        stopProgressTimer();

        if ( player != null )
        {
            // 停止播放
            if ( player.isPlaying() )
            {
                player.stopVideo();
            }

            // 释放资源
            player.release();
        }
    }

    @Override
    public void onContinueClicked()
    {
        // Continue only restarts after onCompletion has set restartPending; after BACK it does
        // nothing here.
        if ( restartPending )
        {
            restartPlayback();
        }
    }

    @Override
    public void onExitClicked()
    {
        // Result 3 is the same code the trial end sets.
        releasePlayer();
        cancelTrialTimer();

        setResult( 3 );
        finish();
    }

    @Override
    public void onDialogDismissed()
    {
        // Clearing the flag lets the next BACK open the dialog again instead of passing the key
        // on.
        endDialogShown = false;
    }

    @Override
    public void onBufferEnd( String message )
    {
        loadingLayout.setVisibility( View.GONE );
    }

    @Override
    public void onBufferStart( String message )
    {
        // Stays visible until onBufferEnd or onPrepared hides it again.
        loadingLayout.setVisibility( View.VISIBLE );
    }

    @Override
    public void onCompletion()
    {
        // Playback end opens the same dialog as BACK; "continue" then replays from the start.
        restartPending = true;
        showEndDialog();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        // Order matters: extras are read before initViews uses title and feeFlag, and the bars
        // start visible with the auto-hide countdown before any player exists.
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_cntv_player );

        readIntentExtras();
        initViews();
        scheduleAutoHide();

        String deviceId = OttLoginUtil.getInstance().getDeviceId();

        // A missing or empty device id means no login yet. The player is then built only after
        // login succeeds, and a failed login leaves only the exit dialog.
        if ( deviceId == null || deviceId.isEmpty() )
        {
            // 未登录时先登录，再开始播放
            OttLoginUtil.getInstance().login( this, new OttLoginUtil.OnLoginListener()
            {
                @Override
                public void onLoginSuccess()
                {
                    // 开始播放节目
                    startPlayer();
                }

                @Override
                public void onLoginFailed( String message )
                {
                    // 登录失败，点击"确定"退出当前播放
                    new AlertDialog.Builder( CntvPlayerActivity.this ).setMessage( "抱歉!播放器初始化失败，点击'确定'退出当前播放" ).setNegativeButton( "确定",
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick( DialogInterface dialog,
                                        int which )
                                {
                                    // No player has been built on this path, so releasePlayer only
                                    // stops the progress timer here.
                                    releasePlayer();
                                    cancelTrialTimer();
                                    finish();
                                }
                            } ).show();
                }
            } );
        }
        else
        {
            startPlayer();
        }
    }

    @Override
    protected void onDestroy()
    {
        sourceId = null;
        titleView = null;
        player = null;
        videoContainer = null;
        trialTimer = null;
        progressTimer = null;
        progressTask = null;
        trialTask = null;
        seekTimer = null;
        seekTask = null;
        titleView = null;
        loadingAnimation = null;
        loadingLayout = null;
        payNoticeView = null;
        playPauseButton = null;
        seekBar = null;
        currentTimeView = null;
        totalTimeView = null;
        topBar = null;
        bottomBar = null;

        super.onDestroy();
    }

    /**
     * 播放异常回调方法
     * 
     * @param what
     *            异常类型
     * @param extra
     *            异常数据
     * @param message
     *            异常信息
     */
    @Override
    public void onError( int what, int extra, String message )
    {
        // The dialog's button finishes the activity; the report to CrashHandler below is made at
        // once, before the user answers.
        new AlertDialog.Builder( this ).setTitle( "错误" ).setMessage( "播放错误：" + message ).setPositiveButton( "确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                finish();
            }
        } ).show();

        String description = "";

        // Only 10001 and 123456 get a description. Any other code is reported with an empty string.
        switch ( what )
        {
            case 10001:
                description =
                        "未来电视播放错误. 错误类型:" + what + "; 错误值:" + extra
                                + "; 错误消息:CDN视频源调度失败";
                break;
            case 123456:
                description =
                        "未来电视播放错误. 错误类型:" + what + "; 错误值:" + extra
                                + "; 错误消息:SDK鉴权失败";
                break;
        }

        // 保存错误情况
        CrashHandler.getInstance().reportError( description );
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // BACK passes on only while the end dialog is showing; keys other than BACK and the listed
        // D-pad keys go to default handling.
        boolean shouldConsume = true;

        // 返回 true 表示已处理该按键
        switch ( keyCode )
        {
            case KeyEvent.KEYCODE_BACK:
                // 返回键按下
                if ( !endDialogShown )
                {
                    showEndDialog();
                }
                else
                {
                    shouldConsume = false;
                }

                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // 方向键 - 右
                seekForward();

                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // 方向键 - 左
                seekBackward();

                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // 方向键 - 下
                hideControls();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // 方向键 - 中心
                togglePlayPause();

                break;
            default:
                shouldConsume = false;
                break;
        }

        return shouldConsume;
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Only pauses here; onStop is where the player is released.
        if ( player != null )
        {
            if ( player.isPlaying() )
            {
                player.pauseVideo();
            }
        }
    }

    @Override
    public void onPrepared( LinkedHashMap< String, String > definitions )
    {
        loadingLayout.setVisibility( View.GONE );

        // The bar's range is the duration in milliseconds, so seek steps, the bar and seekTo all
        // use one unit.
        seekBar.setMax( player.getDuration() );
        seekBar.setProgress( 0 );

        totalTimeView.setText( formatTime( player.getDuration() ) );

        // The trial timer runs only for a non-VIP user on a fee-"2" program. LoginActivity stores
        // the VIP flag from its monthly subscription check.
        if ( !UserPrefs.getInstance().isVip( this ) )
        {
            if ( feeFlag.equals( "2" ) )
            {
                startTrialTimer();
            }
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // onStop released the player; coming back drops it and builds a new one, which plays the
        // program again.
        if ( player != null )
        {
            player = null;
            startPlayer();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Restarts a player that onPause or the center key left paused.
        if ( player != null )
        {
            if ( !player.isPlaying() )
            {
                player.startVideo();
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Pairs with onRestart, which builds a new player. The trial timer is cancelled here, and
        // onPrepared starts it again for the new player.
        releasePlayer();
        cancelTrialTimer();
    }

    @Override
    public void onTimeout()
    {
        // A dialog and a short toast are both shown; only the dialog's button releases the player
        // and finishes.
        new AlertDialog.Builder( this ).setTitle( "超时" ).setMessage( "加载视频超时，点击“确定”返回" ).setPositiveButton( "确定",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        releasePlayer();
                        cancelTrialTimer();
                        finish();
                    }
                } ).show();

        Toast.makeText( this, "视频超时,退出", Toast.LENGTH_SHORT ).show();
    }
}
