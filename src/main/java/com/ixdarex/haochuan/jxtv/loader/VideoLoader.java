/*
 * Builds an image URL from a key through ApiUrls, requests it through the loading-image service,
 * and stores the ImageDataResponse that comes back. The request starts in the constructor. The
 * network call is subscribed on an RxJava io thread and the result is observed on the Android main
 * thread, where setData updates the field and notifies java.util.Observable observers, who then
 * read getData().
 */
package com.ixdarex.haochuan.jxtv.loader;

import com.ixdarex.haochuan.jxtv.model.ImageDataResponse;
import com.ixdarex.haochuan.jxtv.util.ApiUrls;
import com.ixdarex.haochuan.jxtv.web.api.LoadingImageApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Observable;

/**
 * Fetches the image data for a key and notifies observers when it arrives; getData() returns null
 * until then and stays null if the request fails.
 */
public class VideoLoader extends Observable {
    private CompositeDisposable disposables = new CompositeDisposable ();
    private String key;
    private ImageDataResponse data;

    public ImageDataResponse getData () {

        return this.data;
    }

    public void setData ( ImageDataResponse data ) {

        this.data = data;
        // setChanged marks the object as changed. Without it, notifyObservers would return without
        // calling any observer.
        this.setChanged();
        this.notifyObservers();
    }

    public VideoLoader ( String key ) {
        this.key = key;
        // The request is already in flight by the time any observer can be added. Delivery is
        // posted to the main thread, so an observer added on the main thread in the same step as
        // construction is still registered before the result arrives.
        this.loadVideo();
    }

    private void loadVideo () {
        String _fullUrl = ApiUrls.getInstance ().getImageUrl ( this.key );
        disposables.add (
            new LoadingImageApi ().getLoadingImageService ().getObservable ( _fullUrl )
                .subscribeOn ( Schedulers.io () )
                .observeOn ( AndroidSchedulers.mainThread () )
                .subscribe ( new Consumer<ImageDataResponse> () {
                         @Override
                         public void accept (
                             @NonNull
                             ImageDataResponse response ) {

                             setData ( response ); }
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
