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

    private String deviceId;
    private String token;
    private String productId;
    private String contentId;
    private String businessType;
    private String reserve;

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
        String deviceId,
        String token,
        String productId,
        String contentId,
        String businessType,
        String reserve )
    {

        this.deviceId = deviceId;
        this.token = token;
        this.productId = productId;
        this.contentId = contentId;
        this.businessType = businessType;
        this.reserve = reserve;
        this.submitComment();
    }

    private void submitComment () {

        // Arguments are positional and must follow the service's parameter order: token fills
        // two adjacent slots, three slots get empty strings, and the last is the current time in
        // milliseconds.
        this.disposables.add (
                new CreateQueryApi ().getCreateQueryService ().getObservable (
                    this.deviceId,
                    "",
                    "",
                    this.token,
                    this.token,
                    this.productId,
                    this.contentId,
                    this.businessType,
                    "",
                    this.reserve,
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
