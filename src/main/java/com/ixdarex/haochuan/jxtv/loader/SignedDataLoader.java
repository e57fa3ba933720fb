package com.ixdarex.haochuan.jxtv.loader;

import com.ixdarex.haochuan.jxtv.model.StatusResponse;
import com.ixdarex.haochuan.jxtv.util.ApiUrls;
import com.ixdarex.haochuan.jxtv.web.api.CommitJoinActivityResultApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Observable;

/**
 * Sends phone, sequenceId and uid in the URL built by ApiUrls and publishes the StatusResponse to
 * observers. The request starts in the constructor, before any observer can be added.
 */
public class SignedDataLoader extends Observable {
    private String phone;
    private String sequenceId;
    private String uid;

    private CompositeDisposable disposables = new CompositeDisposable();
    private StatusResponse data;

    public StatusResponse getData () {

        return this.data;
    }

    public void setData ( StatusResponse data ) {

        this.data = data;
        // setChanged must come before notifyObservers or no observer is called; the notification
        // carries no argument, so observers read getData().
        this.setChanged();
        this.notifyObservers();
    }

    public SignedDataLoader ( String phone, String sequenceId, String uid ) {
        this.phone = phone;
        this.sequenceId = sequenceId;
        this.uid = uid;
        this.loadSigned();
    }

    private void loadSigned () {
        String _fullUrl = ApiUrls.getInstance ().getActivityNumUrl (
            this.phone,
            this.sequenceId,
            this.uid );
        disposables.add (
            new CommitJoinActivityResultApi ()
                .getCommitJoinActivityResultService ().getObservable ( _fullUrl )
                .subscribeOn ( Schedulers.io () )
                .observeOn ( AndroidSchedulers.mainThread () )
                .subscribe ( new Consumer<StatusResponse> () {

                         @Override
                         public void accept (
                             @NonNull
                             StatusResponse response ) {
                             setData ( response ); }
                     },
                     new Consumer<Throwable> () {
                         @Override
                         public void accept (
                             @NonNull
                             Throwable e ) {
                             // A failed request is only printed; data keeps its earlier value and
                             // observers are not notified.
                             e.printStackTrace (); } } ) ); } }
