/*
 * Reports one error record with device and app details: two CPU ABI strings, version name and
 * code, API level, error message and RAM size. The constructor stores the seven values and sends
 * them immediately. The request runs on an RxJava io thread, and its result is observed on the
 * Android main thread. The reply is discarded, and although the class extends java.util.Observable
 * it never notifies observers, so callers get no sign of success or failure.
 */
package com.ixdarex.haochuan.jxtv.loader;

import com.ixdarex.haochuan.jxtv.model.MessageResponse;
import com.ixdarex.haochuan.jxtv.web.api.ErrorApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Observable;

public class StatsTracker extends Observable {
    private CompositeDisposable disposables = new CompositeDisposable ();

    /**
     * All seven are Strings and are passed through unchanged, so any formatting must happen in the
     * caller.
     */
    String cpuAbi;
    String cpuAbi2;
    String versionName;
    String versionCode;
    String apiLevel;
    String errorMessage;
    String ramSize;

    public StatsTracker (
        String cpuAbi,
        String cpuAbi2,
        String versionName,
        String versionCode,
        String apiLevel,
        String errorMessage,
        String ramSize )
    {
        this.cpuAbi = cpuAbi;
        this.cpuAbi2 = cpuAbi2;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.apiLevel = apiLevel;
        this.errorMessage = errorMessage;
        this.ramSize = ramSize;
        this.sendStats();
    }

    private void sendStats () {
        // The service takes the values by position in exactly this order. Swapping two arguments
        // would still compile, since all of them are Strings.
        this.disposables.add (
            new ErrorApi ().getErrorService ().getObservable (
                this.cpuAbi,
                this.cpuAbi2,
                this.versionName,
                this.versionCode,
                this.apiLevel,
                this.errorMessage,
                this.ramSize )
                .subscribeOn ( Schedulers.io () )
                .observeOn ( AndroidSchedulers.mainThread () )
                .subscribe ( new Consumer<MessageResponse> () {

                         // The response is not used.
                         @Override
                         public void accept (
                             @NonNull
                             MessageResponse response ) {

                         }
                     },
                     new Consumer<Throwable> () {
                         @Override
                         public void accept (
                             @NonNull
                             Throwable e )
                         {
                             // Failures are only printed, with no retry.
                             e.printStackTrace ();
                         }
                     } ) );
    }
}
