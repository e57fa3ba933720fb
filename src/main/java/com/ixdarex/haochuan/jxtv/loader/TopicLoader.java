/*
 * Builds a join-activity URL from a phone number through ApiUrls, requests it, and stores the
 * StatusDataResponse it returns. The constructor starts the request. The call runs on an RxJava io
 * thread and setData runs on the Android main thread, where it updates the field and notifies
 * java.util.Observable observers with no argument.
 */
package com.ixdarex.haochuan.jxtv.loader;

import com.ixdarex.haochuan.jxtv.model.StatusDataResponse;
import com.ixdarex.haochuan.jxtv.util.ApiUrls;
import com.ixdarex.haochuan.jxtv.web.api.JoinActivityApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Observable;

/**
 * Requests the entry for one phone number and publishes the response via getData() and observer
 * notification.
 */
public class TopicLoader extends Observable {
    private String phone;

    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Null until a reply arrives, and it stays null after a failure.
     */
    private StatusDataResponse data;

    public StatusDataResponse getData () {

        return this.data;
    }

    public void setData ( StatusDataResponse data ) {

        this.data = data;
        this.setChanged();
        this.notifyObservers();
    }

    public TopicLoader ( String phone ) {

        this.phone = phone;
        // phone must be set first, because loadTopics reads it at once to build the URL.
        this.loadTopics();
    }

    private void loadTopics () {
        String _fullUrl = ApiUrls.getInstance ().getJoinActivityUrl ( this.phone );
        disposables.add (
            new JoinActivityApi ().getJoinActivityService ().getObservable ( _fullUrl )
                .subscribeOn ( Schedulers.io () )
                .observeOn ( AndroidSchedulers.mainThread () )
                .subscribe ( new Consumer<StatusDataResponse> () {

                         @Override
                         public void accept (
                             @NonNull
                             StatusDataResponse response ) {
                             setData ( response ); }
                     },
                     new Consumer<Throwable> () {

                         @Override
                         public void accept (
                             @NonNull
                             Throwable e )
                         {
                             // On error nothing is published. Observers are never called in that
                             // case, so they cannot tell a failure from a pending request.
                             e.printStackTrace ();
                         }
                     } ) );
    }
}
