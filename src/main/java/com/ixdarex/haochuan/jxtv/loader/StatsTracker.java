package com.ixdarex.haochuan.jxtv.loader;

import com.ixdarex.haochuan.jxtv.model.MessageResponse;
import com.ixdarex.haochuan.jxtv.web.api.ErrorApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Observable;

/**
 * Sends one stats record from its constructor and discards the reply. It never calls
 * notifyObservers, so observers registered on it receive nothing.
 */
public class StatsTracker extends Observable {
    private CompositeDisposable disposables = new CompositeDisposable ();

    String userId;
    String token;
    String title;
    String url;
    String cover;
    String tag;
    String remark;

    public StatsTracker (
        String userId,
        String token,
        String title,
        String url,
        String cover,
        String tag,
        String remark )
    {
        this.userId = userId;
        this.token = token;
        this.title = title;
        this.url = url;
        this.cover = cover;
        this.tag = tag;
        this.remark = remark;
        this.sendStats();
    }

    private void sendStats () {
        // The seven fields are passed in constructor order; reordering either list changes what
        // the server receives. Success does nothing and failures are only printed, so each
        // instance is a single fire-and-forget send.
        this.disposables.add (
            new ErrorApi ().getErrorService ().getObservable (
                this.userId,
                this.token,
                this.title,
                this.url,
                this.cover,
                this.tag,
                this.remark )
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
                             e.printStackTrace ();
                         }
                     } ) );
    }
}
