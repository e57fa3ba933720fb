/*
 * Builds a sequence-id URL through ApiUrls from a sequence id and an int result code, requests it,
 * and publishes the DataResponse through java.util.Observable. The call is subscribed on an RxJava
 * io thread and observed on the Android main thread. As a result, setData and every observer
 * callback run on the main thread, in both the success and the error case.
 */
package com.ixdarex.haochuan.jxtv.loader;

import com.ixdarex.haochuan.jxtv.model.DataResponse;
import com.ixdarex.haochuan.jxtv.util.ApiUrls;
import com.ixdarex.haochuan.jxtv.web.api.CollectWatchApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Observable;

/**
 * Sends the result code for a sequence id and notifies observers when the reply arrives. Each
 * instance makes exactly one request, from its constructor; another one needs a new instance.
 */
public class ProgramLoader extends Observable {
    private String sequenceId;
    private int resultCode;

    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Null before the reply and after a failure. The error path sets it to null explicitly and
     * still notifies.
     */
    private DataResponse data;

    public ProgramLoader ( String sequenceId, int resultCode ) {

        this.sequenceId = sequenceId;
        this.resultCode = resultCode;
        // Both fields are set before loadProgram, which reads them right away to build the URL.
        this.loadProgram();
    }

    public DataResponse getData () {

        return this.data;
    }

    public void setData ( DataResponse data ) {

        this.data = data;
        // Without setChanged, the notifyObservers call below does nothing. Observers receive a
        // null argument and read the value through getData().
        this.setChanged();
        this.notifyObservers();
    }

    private void loadProgram () {
        String _fullUrl = ApiUrls.getInstance ().getSequenceIdUrl (
            this.sequenceId,
            this.resultCode );
        disposables.add ( new CollectWatchApi ().getCollectWatchService ().getObservable ( _fullUrl )
            .subscribeOn ( Schedulers.io () ).observeOn ( AndroidSchedulers.mainThread () ).subscribe (
            new Consumer<DataResponse> () {

                @Override
                public void accept (
                    @NonNull
                    DataResponse response ) {
                    setData ( response ); }
            },
            new Consumer<Throwable> () {

                @Override
                public void accept (
                    @NonNull
                    Throwable e ) {
                    // Errors are printed and observers are notified with getData() null.
                    e.printStackTrace ();
                    setData ( null ); } } ) ); } }
