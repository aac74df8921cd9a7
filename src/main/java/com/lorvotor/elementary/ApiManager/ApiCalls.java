/*
 * Wraps ApiObservables requests for UI callers. Each method subscribes at once, moves delivery to
 * the Android main thread with observeOn, and turns the outcome into an ApiBase.ApiCallback. The
 * blocking request itself runs on the io scheduler chosen inside ApiObservables, so these
 * callbacks arrive on the main thread. All four methods repeat the same error mapping, so any
 * change to it has to be made in each copy.
 */
package com.lorvotor.elementary.ApiManager;

import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.model.Follow;
import com.lorvotor.elementary.model.Reply;
import com.lorvotor.elementary.model.Video;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Has only static methods and keeps no state, so each call is independent and sends its own
 * request.
 */
public class ApiCalls {

    /*
      功能：拉取剧集视频
      @param: String 剧集Id
      @param: String 用户token
      @param: String 上次拉取的序号
      @param: String 单次拉取条数
      @param: ApiCallback 回调
    */
    public static void loadSeriesVideos(String serieId, String token, final String lastId, String limit,
                                        final ApiBase.ApiCallback<List<Video>> callback) {
        // The request is sent by this subscribe call. On success only onSuccess runs: the
        // subscribe passes no completion action, so onComplete is reached only from the error
        // action's last branch.
        ApiObservables.loadSeriesVideos(serieId, token, lastId, limit)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<List<Video>>() {
                           @Override
                           public void call(List<Video> videos) {
                               onSuccess(videos);
                           }

                           // call delegates here. The anonymous class has no name, so this helper
                           // can be reached only through call.
                           public void onSuccess(List<Video> videos) {
                               callback.onSuccess(videos);
                           }},new rx.functions.Action1<Throwable>() {
                           @Override
                           public void call(Throwable throwable) {
                               handleError(throwable);
                           }
                           public void handleError(Throwable e) {
                               // Matches on the class name rather than instanceof, so any
                               // throwable whose fully qualified name contains RetrofitError is
                               // cast. Everything else falls to the final branch.
                               if (e != null && e.getClass().getName().indexOf("RetrofitError") != -1) {
                                   RetrofitError error = (RetrofitError )e;
                                   // Failures with no HTTP response go to onNetworkError. Every
                                   // other RetrofitError here reports the response status, e.g.
                                   // 404 or 500.
                                   if (error.isNetworkError() || error.getResponse() == null) {
                                       callback.onNetworkError();
                                   } else {
                                       callback.onHttpError(error.getResponse().getStatus());
                                   }
                               } else {
                                   callback.onComplete();
                               }
                           } });
    }

    /*
      功能：添加关注
      @params: String 关注剧集Id
      @params: ApiBase.ApiCallback 回调
    */
    public static void followSerie(String serieId, final ApiBase.ApiCallback<Follow> callback) {
        // The token is read from the application session on the calling thread when followSerie is
        // invoked, so a session must exist at that point. The followable type is fixed to "Serie".
        ApiObservables.followSerie("Serie", serieId,
                Application.getInstance().getSession().access_token)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Follow>() {
                    @Override
                    public void call(Follow follow) {
                        onSuccess(follow);
                    }
                    // Receives the parsed Follow on the main thread, because observeOn above moves
                    // delivery there.
                    public void onSuccess(Follow follow) {
                        callback.onSuccess(follow);
                    }}, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }
                    public void handleError(Throwable e) {
                        if (e != null && e.getClass().getName().indexOf("RetrofitError") != -1) {
                            RetrofitError error = (RetrofitError)e;
                            // A body that fails to parse still carries its HTTP response inside
                            // the RetrofitError. It therefore lands in onHttpError with that
                            // response's status, which can be 200.
                            if (error.isNetworkError() || error.getResponse() == null) {
                                callback.onNetworkError();
                            } else {
                                // getResponse() is known to be non-null on this branch, because
                                // the condition above sends null responses to onNetworkError.
                                callback.onHttpError(error.getResponse().getStatus());
                            }
                        } else {
                            callback.onComplete();
                        }
                    } });
    }

    /*-------- 以下是动态相关接口 --------*/

    /*
      功能：发布动态评论
    */
    public static void replyToPost(String body, String replyableId, String replyableType, String token,
                                   final ApiBase.ApiCallback<Reply> callback){
        // The caller supplies the token and replyable type directly, unlike followSerie, which
        // reads the token from the session.
        ApiObservables.replyToPost(body, replyableId, replyableType, token)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Reply>() {
                    @Override
                    public void call(Reply reply) {
                        onSuccess(reply);
                    }
                    public void onSuccess(Reply reply) {
                        callback.onSuccess(reply);
                    }}, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }
                    public void handleError(Throwable e) {
                        if (e != null && e.getClass().getName().indexOf("RetrofitError") != -1) {
                            RetrofitError error = (RetrofitError)e;
                            if (error.isNetworkError() || error.getResponse() == null) {
                                callback.onNetworkError();
                            } else {
                                callback.onHttpError(error.getResponse().getStatus());
                            }
                        } else {
                            callback.onComplete();
                        }
                    } });
    }


    /*-------- 以下是关注相关接口 --------*/

    /*
      功能：拉取关注列表
      @param: String token
      @param: String last_id
      @param: String limit
      @param: ApiCallback 回调
    */
    public static void loadSeriesFollows(String token, final String lastId, String limit,
                                   final ApiBase.ApiCallback<List<Follow>> callback){
        // lastId and limit are passed through unchanged as strings. A null lastId is left out of
        // the request's query string by Retrofit.
        ApiObservables.loadSeriesFollows(token,lastId,limit)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<List<Follow>>() {
                           @Override
                           public void call(List<Follow>  follows) {
                               onSuccess(follows);
                           }

                           public void onSuccess(List<Follow>  follows) {
                               callback.onSuccess(follows);
                           }},new rx.functions.Action1<Throwable>() {
                           @Override
                           public void call(Throwable throwable) {
                               handleError(throwable);
                           }
                           public void handleError(Throwable e) {
                               // Same classification as the other three methods, including parse
                               // failures being reported through onHttpError.
                               if (e != null && e.getClass().getName().indexOf("RetrofitError") != -1) {
                                   RetrofitError error = (RetrofitError )e;
                                   if (error.isNetworkError() || error.getResponse() == null) {
                                       callback.onNetworkError();
                                   } else {
                                       callback.onHttpError(error.getResponse().getStatus());
                                   }
                               } else {
                                   callback.onComplete();
                               }
                           } });
    }

}
