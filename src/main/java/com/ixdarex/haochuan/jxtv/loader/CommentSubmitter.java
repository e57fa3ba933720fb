package com.ixdarex.haochuan.jxtv.loader;

import com.ixdarex.haochuan.jxtv.model.PayTypeListResponse;
import com.ixdarex.haochuan.jxtv.web.api.CreateQueryApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Observable;

/**
 * Submits one entry built from the constructor arguments and publishes the PayTypeListResponse the
 * server returns, or null when the submission failed. The submission is sent from the constructor,
 * so each new instance sends another one.
 */
public class CommentSubmitter extends Observable {

    private String authToken;
    private String channelId;
    private String title;
    private String cover;
    private String tag;
    private String remark;

    private CompositeDisposable disposables = new CompositeDisposable();
    private PayTypeListResponse data;

    public PayTypeListResponse getData () {

        return this.data;
    }

    public void setData ( PayTypeListResponse data ) {

        this.data = data;
        this.setChanged();
        this.notifyObservers();
    }

    public CommentSubmitter (
        String authToken,
        String channelId,
        String title,
        String cover,
        String tag,
        String remark )
    {

        this.authToken = authToken;
        this.channelId = channelId;
        this.title = title;
        this.cover = cover;
        this.tag = tag;
        this.remark = remark;
        this.submitComment();
    }

    private void submitComment () {

        // Arguments are positional and must follow the service's parameter order: channelId fills
        // two adjacent slots, three slots get empty strings, and the last is the current time in
        // milliseconds.
        this.disposables.add (
                new CreateQueryApi ().getCreateQueryService ().getObservable (
                    this.authToken,
                    "",
                    "",
                    this.channelId,
                    this.channelId,
                    this.title,
                    this.cover,
                    this.tag,
                    "",
                    this.remark,
                    String.valueOf ( System.currentTimeMillis () ) )
                        .subscribeOn ( Schedulers.io () )
                        .observeOn ( AndroidSchedulers.mainThread () )
                        .subscribe ( new Consumer< PayTypeListResponse > () {

                            @Override
                            public void accept ( @NonNull
                                                 PayTypeListResponse response )
                            {

                                setData ( response );
                            }
                        },
                             new Consumer<Throwable> () {
                                 @Override
                                 public void accept ( @NonNull
                                                      Throwable e )
                                 {
                                     // A failed submission is printed and observers are notified
                                     // with getData() null; nothing retries.
                                     e.printStackTrace ();
                                     setData ( null );
                                 }
                             } ) );
    }
}
