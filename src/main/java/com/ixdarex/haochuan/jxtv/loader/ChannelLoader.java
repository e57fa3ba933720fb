/*
 * Loads one ServiceResult for a channel id and publishes it to java.util.Observable observers. The
 * constructor stores the id and starts the request at once. The call runs on an RxJava io thread,
 * and both outcomes are delivered on the Android main thread, where setChannel stores the value
 * and notifies. Some loaders only print errors, but this one also notifies on failure, so
 * observers must handle getChannel() returning null.
 */
package com.ixdarex.haochuan.jxtv.loader;

import com.ixdarex.haochuan.jxtv.model.ServiceResult;
import com.ixdarex.haochuan.jxtv.web.api.CheckQueryApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Observable;

public class ChannelLoader extends Observable {

    /**
     * Set from the constructor's category argument and sent as both of the first two request
     * parameters.
     */
    private String channelId;

    private CompositeDisposable disposables = new CompositeDisposable();
    private ServiceResult channel;

    public ServiceResult getChannel () {

        return this.channel;
    }

    public void setChannel ( ServiceResult channel ) {

        this.channel = channel;
        // setChanged must come before notifyObservers or the notification is skipped. No argument
        // is passed, so observers call getChannel().
        this.setChanged();
        this.notifyObservers();
    }

    public ChannelLoader ( String category ) {

        // The id must be assigned before loadChannel runs, because the request reads channelId
        // immediately.
        this.channelId = category;
        this.loadChannel();
    }

    private void loadChannel () {

        // The timestamp is the current time in milliseconds as a decimal string, so it differs per
        // request. On failure the stack trace is printed and observers are notified with
        // getChannel() null.
        this.disposables.add (
                new CheckQueryApi ().getCheckQueryService ().getObservable (
                        channelId,
                        channelId,
                        String.valueOf ( System.currentTimeMillis () ) )
                        .subscribeOn ( Schedulers.io () )
                        .observeOn ( AndroidSchedulers.mainThread () )
                        .subscribe ( new Consumer< ServiceResult > () {

                            @Override
                            public void accept ( @NonNull
                                                 ServiceResult response )
                            {

                                setChannel ( response );
                            }
                        },
                             new Consumer<Throwable> () {

                                 @Override
                                 public void accept ( @NonNull
                                                      Throwable e )
                                 {
                                     e.printStackTrace ();
                                     setChannel ( null );
                                 }
                             } ) );
    }
}
