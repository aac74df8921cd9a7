/*
 * Fetches pages of series from the API and separately stores series in the local ActiveAndroid
 * database. fetchSeries passes the query values to ApiObservables and hands the List<JsonSerie>,
 * or a classified error, to an ApiCallback on the main thread. fetchSeries does not save anything;
 * its list is the kind of Object saveSeries expects. saveSeries writes each series, its first one
 * or two recommended videos and its through_posts in one transaction on a background thread.
 */
package com.lorvotor.elementary.account;

import android.support.annotation.NonNull;

import com.activeandroid.ActiveAndroid;
import com.lorvotor.elementary.ApiManager.ApiBase.ApiCallback;
import com.lorvotor.elementary.ApiManager.ApiObservables;
import com.lorvotor.elementary.model.Serie;
import com.lorvotor.elementary.model.Video;
import com.lorvotor.elementary.modelAdapter.JsonSerie;

import java.util.List;

import retrofit.RetrofitError;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SerieService {

    /**
     * serieObj must be a List<JsonSerie>. The cast is unchecked, so a list of the wrong element
     * type fails only when an element is read inside the thread. The method returns before any row
     * is written and gives no completion signal.
     */
    public static void saveSeries(@NonNull final Object serieObj, @NonNull final String term_category_slug,
                                  @NonNull final String tag_slug, final String offset) {
        final List<JsonSerie> series = (List<JsonSerie>) serieObj;
        // The database writes run on a new thread so the calling thread is not blocked.
        new Thread(new Runnable() {
            public void run() {

                // Every write in the loop shares one transaction, which is committed when
                // setTransactionSuccessful is followed by endTransaction.
                ActiveAndroid.beginTransaction();

                for (int i = 0; i < series.size(); i++) {
                    JsonSerie jsonSerie = series.get(i);
                    Serie s = new Serie();
                    s.cloneFromJsonSerie(jsonSerie);

                    // Videos are copied only for lists of exactly one or two: size 1 fills
                    // video_one, size 2 fills both, and size 0, size 3 or more, or null leaves
                    // both unset.
                    if (jsonSerie.recommended_videos != null && jsonSerie.recommended_videos.size() == 1) {
                        s.video_one = new Video();
                        s.video_one.clongFromJsonVideo(jsonSerie.recommended_videos.get(0));
                    } else if (jsonSerie.recommended_videos != null && jsonSerie.recommended_videos.size() == 2) {
                        s.video_one = new Video();
                        s.video_one.clongFromJsonVideo(jsonSerie.recommended_videos.get(0));

                        s.video_two = new Video();
                        s.video_two.clongFromJsonVideo(jsonSerie.recommended_videos.get(1));
                    }
                    // Called after the videos are attached so the series is written together with
                    // them.
                    s.update();


                    // through_posts is read without a null check, so each JsonSerie must carry a
                    // list, which may be empty.
                    for (int j = 0; j < jsonSerie.through_posts.size(); j++) {
                        jsonSerie.through_posts.get(j).update();
                    }
                }
                ActiveAndroid.setTransactionSuccessful();
                ActiveAndroid.endTransaction();
            }
        }).start();
    }

    /**
     * The four query values are forwarded unchanged and in order to loadSeries; per_page is passed
     * as a string.
     */
    public static void fetchSeries(final String lastUpdateCheckTime, final String per_page, final String term_category_slug,
                                   final String tag_slug, final ApiCallback callback) {
        ApiObservables.loadSeries(lastUpdateCheckTime, per_page, term_category_slug, tag_slug)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        // The unchecked cast does not check elements, so a wrong element type
                        // surfaces only when a caller reads the list.
                        handleSeries((List<JsonSerie>) o);
                    }

                    public void handleSeries(List<JsonSerie> serie) {
                        callback.onSuccess(serie);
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
                            // The network-error check comes first, so it takes priority over any
                            // HTTP status.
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
