/*
 * Fetches a TextDataResponse from the create-order URL that ApiUrls builds from a name and an id,
 * and publishes it to java.util.Observable observers. The constructor starts the request. The
 * network call runs on an RxJava io thread, and the result is delivered on the Android main
 * thread, where setData stores it and calls notifyObservers without an argument.
 */
package com.ixdarex.haochuan.jxtv.loader;

import android.content.Context;

import com.ixdarex.haochuan.jxtv.model.TextDataResponse;
import com.ixdarex.haochuan.jxtv.util.ApiUrls;
import com.ixdarex.haochuan.jxtv.web.api.CreateOrderApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Observable;

public class ItemDetailLoader extends Observable {
    /**
     * Both fields default to empty strings, but the constructor always overwrites them before the
     * URL is built, so a null argument reaches getCreateOrderUrl as null.
     */
    private String name = "";
    private String id = "";

    private CompositeDisposable disposables = new CompositeDisposable();
    private TextDataResponse data;

    public TextDataResponse getData () {

        return this.data;
    }

    public void setData ( TextDataResponse data ) {

        this.data = data;
        this.setChanged();
        this.notifyObservers();
    }

    public ItemDetailLoader ( Context context, String name, String id ) {
        this.name = name;
        this.id = id;
        this.loadDetail();
    }

    private void loadDetail () {
        String _fullUrl = ApiUrls.getInstance ().getCreateOrderUrl ( this.name, this.id );
        disposables.add (
            new CreateOrderApi ().getCreateOrderService ().getObservable ( _fullUrl )
                .subscribeOn ( Schedulers.io () )
                .observeOn ( AndroidSchedulers.mainThread () )
                .subscribe ( new Consumer<TextDataResponse> () {

                         @Override
                         public void accept (
                             @NonNull
                             TextDataResponse response ) {
                             setData (
                                 response ); }
                     },
                     new Consumer<Throwable> () {

                         @Override
                         public void accept (
                             @NonNull
                             Throwable e ) {
                             // Errors are only printed: observers are not notified and getData()
                             // stays null.
                             e.printStackTrace (); } } ) ); } }
