/*
 * Fetches one EquipPowerResponse from the act-config URL that ApiUrls builds and hands it to
 * java.util.Observable observers. The constructor starts the request. The network call runs on an
 * RxJava io thread, and the result comes back on the Android main thread, where setData stores it
 * and notifies. Observers get no argument with the notification and read getData() instead.
 */
package com.ixdarex.haochuan.jxtv.loader;

import com.ixdarex.haochuan.jxtv.model.EquipPowerResponse;
import com.ixdarex.haochuan.jxtv.util.ApiUrls;
import com.ixdarex.haochuan.jxtv.web.api.H5SwitchApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Observable;

public class CategoryLoader extends Observable {

    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Null until the response arrives, and it stays null if the request fails, because the error
     * path never calls setData.
     */
    private EquipPowerResponse data;

    public CategoryLoader () {

        this.loadCategories();
    }

    public EquipPowerResponse getData () {

        return this.data;
    }

    public void setData ( EquipPowerResponse data ) {

        this.data = data;
        this.setChanged();
        this.notifyObservers();
    }

    private void loadCategories () {
        String _fullUrl = ApiUrls.getInstance ().getActConfigUrl ();
        disposables.add ( new H5SwitchApi ().getH5SwitchService ().getObservable ( _fullUrl )
            .subscribeOn ( Schedulers.io () ).observeOn ( AndroidSchedulers.mainThread () ).subscribe (
            new Consumer<EquipPowerResponse> () {

                @Override
                public void accept (
                    @NonNull
                    EquipPowerResponse response )
                {
                    setData ( response );
                }
            },
            new Consumer<Throwable> () {

                @Override
                public void accept (
                    @NonNull
                    Throwable e )
                {
                    // A failure is only printed. Observers are never notified, so they cannot tell
                    // a failed load from one that is still in flight.
                    e.printStackTrace ();
                }
            } ) );
    }
}
