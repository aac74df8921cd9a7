/*
 * Requests the app configuration for a given version from the API and reports the result to an
 * ApiCallback on the Android main thread. A JsonConfig goes to onSuccess, and a failure goes to
 * onNetworkError, onHttpError with the status code, or onComplete.
 */
package com.lorvotor.elementary.account;

import com.lorvotor.elementary.ApiManager.ApiBase.ApiCallback;
import com.lorvotor.elementary.ApiManager.ApiObservables;
import com.lorvotor.elementary.modelAdapter.JsonConfig;

import retrofit.RetrofitError;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ConfigService {


    /**
     * Returns at once; the callback fires later, with onSuccess called once for each value the
     * observable emits.
     */
    public static void fetchConfig(final String versionNumber, final ApiCallback callback) {
        ApiObservables.loadConfig(versionNumber)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        // The raw Action1 receives Object, so the value is cast; an emission that
                        // is not a JsonConfig throws ClassCastException at this line.
                        handleConfig((JsonConfig) o);
                    }

                    public void handleConfig(JsonConfig config) {
                        callback.onSuccess(config);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable error) {
                        // Retrofit errors are split into network and HTTP failures; anything else is a general failure.
                        if (error != null && error.getClass().getName().indexOf("RetrofitError") != -1) {
                            RetrofitError retrofitError = (RetrofitError) error;
                            if (retrofitError.isNetworkError())
                                callback.onNetworkError();
                            else if (retrofitError.getResponse() != null)
                                callback.onHttpError(retrofitError.getResponse().getStatus());
                            else
                                callback.onComplete();
                        } else
                            callback.onComplete();
                    }
                });
    }

}
