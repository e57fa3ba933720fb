package tv.pelbevex.icntvplayersdk;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Lazy singleton, created without synchronisation. Its Timer ticks every 1000 ms, starting 1 ms
 * after construction, for as long as the instance lives.
 */
public class TimerClass {

    private String TAG = "TimerClass ";
    public static TimerClass timerClass;

    Timer timer;
    private iPelbeVexPlayInterface callback;

    private boolean mVideoMonitor = false;
    private int mVideoMonitor_Num = 0;
    private int mVideoMonitor_Count = 10;

    public static TimerClass getTimerInstance() {
        if (null == timerClass) {
            timerClass = new TimerClass();
        }
        return timerClass;
    }

    private TimerClass() {
        timer = new Timer();
        timer.schedule(timerTask, 1, 1000);
    }

    /**
     * Stops the timer for good and clears the singleton, so the next getTimerInstance builds a new
     * timer. Do not keep using the old instance after this.
     */
    public void cancel() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timerClass = null;
    }

    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer thread. With a count of 10, the counter climbs 0→10 and onTimeout
            // fires on the 11th tick after start, about 11 s. With no callback, the counter just
            // resets and cycles without firing. A tick and a start or close from the app thread
            // exclude each other, so neither loses the other's counter or flag.
            synchronized (TimerClass.this) {
                if (mVideoMonitor) {

                    if (mVideoMonitor_Num < mVideoMonitor_Count) {
                        mVideoMonitor_Num = mVideoMonitor_Num + 1;
                    } else {
                        mVideoMonitor_Num = 0;
                        if (callback != null) {
                            Log.i(TAG, "runVideoMonitor--------->onTimeout!");
                            callback.onTimeout();
                            closeAllMonitor();
                        }
                    }
                }
            }
        }
    };

    public void closeAllMonitor() {

        closeVideoMonitor();
    }

    public synchronized void closeVideoMonitor() {
        Log.i(TAG, "closeVideoMonitor--------->start!");
        mVideoMonitor = false;
        mVideoMonitor_Num = 0;
    }

    /**
     * Resets the counter, so calling this again before the timeout postpones it.
     */
    public synchronized void startVideoMonitor() {
        Log.i(TAG, "startVideoMonitor--------->start!");
        mVideoMonitor = true;
        mVideoMonitor_Num = 0;
    }

    public void setmVideoMonitor_Count(int mVideoMonitor_Count) {
        this.mVideoMonitor_Count = mVideoMonitor_Count;
    }

    public void setCallback(iPelbeVexPlayInterface callback) {
        this.callback = callback;
    }
}
