/*
 * Builds the single Retrofit adapter that every API proxy in this package is created from, and
 * defines the callback contract that ApiCalls reports results through. ApiObservables extends this
 * class to reach getRestAdapter.
 */
package com.lorvotor.elementary.ApiManager;

import android.support.annotation.Nullable;

import com.lorvotor.elementary.utils.LogUtils;

import retrofit.RestAdapter;

public class ApiBase {

    /**
     * Must stay declared above both adapters, because static fields initialize in textual order
     * and the builders read endpoint while the class initializes.
     */
    static String endpoint = "https://" + getHost() + "/v1/";

    static String getHost() {
        // Fully qualified because that class has the same simple name, ApiBase, as this one.
        return com.lorvotor.elementary.api.ApiBase.host("service.example");
    }

    // Retrofit's own HttpURLConnection client: the OkHttp it would pick (2.4 and later, which
    // the app needs) refuses the bodiless POSTs of ApiInterface (e.g. following a series).
    private static final RestAdapter restAdapter = new RestAdapter.Builder()
            .setEndpoint(endpoint)
            .setClient(new retrofit.client.UrlConnectionClient())
            .build();

    private static final RestAdapter loggingRestAdapter = new RestAdapter.Builder()
            .setLogLevel(RestAdapter.LogLevel.FULL)
            .setLog(new RestAdapter.Log() {
                @Override
                public void log(String msg) {
                    LogUtils.debug(msg);
                }
            })
            .setEndpoint(endpoint)
            .build();

    public static final RestAdapter getRestAdapter() {
        return restAdapter;
    }

    public interface ApiCallback<T> {
        void onSuccess(@Nullable T result);

        void onHttpError(int statusCode);

        void onNetworkError();

        void onComplete();
    }
}
