package com.lorvotor.elementary.activity;

import android.support.annotation.Nullable;

import com.lorvotor.elementary.ApiManager.ApiBase.ApiCallback;
import com.lorvotor.elementary.account.SerieService;
import com.lorvotor.elementary.modelAdapter.JsonSerie;

import java.util.List;

/**
 * Answer of SplashActivity's series prefetch: the series are stored (Series table) and the splash
 * closes. A failed prefetch closes the splash as well; the lists load their series later.
 */
final class SeriesResponseHandler implements ApiCallback<List<JsonSerie>> {

    private final SplashActivity activity;

    SeriesResponseHandler(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(@Nullable List<JsonSerie> result) {
        if (result != null) {
            SerieService.saveSeries(result, "", "", "");
        }
        activity.delayer.post(SplashActivity.finishTask);
    }

    @Override
    public void onHttpError(int statusCode) {
        activity.delayer.post(SplashActivity.finishTask);
    }

    @Override
    public void onNetworkError() {
        activity.delayer.removeMessages(3);
        activity.delayer.sendEmptyMessage(3);
    }

    @Override
    public void onComplete() {
        activity.delayer.post(SplashActivity.finishTask);
    }
}
