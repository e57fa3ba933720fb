/*
 * Sends one device report made of a device id, phone number, token, VIP flag and user id, and
 * fires it as soon as an instance is built. The call runs on an RxJava io thread, and its outcome
 * is observed on the Android main thread. The class extends java.util.Observable but never calls
 * setChanged or notifyObservers, so adding an observer has no effect.
 */
package com.ixdarex.haochuan.jxtv.loader;

import com.ixdarex.haochuan.jxtv.model.BaseResponse;
import com.ixdarex.haochuan.jxtv.web.api.DeviceInfoApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Observable;

public class ReportTracker extends Observable {
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * These fields are package-private. Within this class, only reportEvent reads them, during
     * construction, so changing them later sends nothing new.
     */
    String deviceId;
    String phoneNo;
    String token;
    int isVip;
    String userId;

    public ReportTracker ( String deviceId,
                           String phoneNo,
                           String token,
                           int isVip,
                           String userId )
    {
        this.deviceId = deviceId;
        this.phoneNo = phoneNo;
        this.token = token;
        this.isVip = isVip;
        this.userId = userId;
        // Each construction sends one report. No method sends it again from the same instance.
        this.reportEvent ();
    }

    private void reportEvent () {
        // The VIP flag goes as an int and the other four as strings, in constructor order. Success
        // does nothing and failure is only printed, so callers cannot tell whether the report
        // arrived.
        this.disposables.add (
            new DeviceInfoApi ().getDeviceInfoService ().getObservable (
                this.deviceId, this.phoneNo, this.token, this.isVip, this.userId )
                .subscribeOn ( Schedulers.io () )
                .observeOn ( AndroidSchedulers.mainThread () )
                .subscribe ( new Consumer<BaseResponse> () {

                    // The response is not used.
                    @Override
                    public void accept (
                        @NonNull
                        BaseResponse response ) { }
                },
                     new Consumer<Throwable> () {
                         @Override
                         public void accept (
                             @NonNull
                             Throwable e ) { e.printStackTrace (); } } ) ); }
}
