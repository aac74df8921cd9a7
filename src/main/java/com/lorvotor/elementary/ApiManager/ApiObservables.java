/*
 * Turns the blocking Retrofit proxies into RxJava Observables that make one request per
 * subscription on the io scheduler. The proxies are static fields built from ApiBase's shared
 * adapter when this class initializes, so they all use the same endpoint and HTTP client. Every
 * method follows one pattern: it captures its arguments and calls the proxy inside
 * Observable.create when subscribed. It then emits the single result followed by completion, or
 * routes any exception to onError. ApiCalls wraps four of these methods and moves their results to
 * the main thread.
 */
package com.lorvotor.elementary.ApiManager;

import com.lorvotor.elementary.model.Follow;
import com.lorvotor.elementary.model.Reply;
import com.lorvotor.elementary.model.User;
import com.lorvotor.elementary.model.Video;
import com.lorvotor.elementary.modelAdapter.JsonConfig;
import com.lorvotor.elementary.modelAdapter.JsonSerie;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;
import rx.Subscription;

/**
 * Extends ApiBase only to call getRestAdapter unqualified. Loading this class initializes ApiBase
 * first, so the adapter exists before any proxy below is created.
 */
public class ApiObservables extends ApiBase{

    /**
     * Each proxy is created once per interface, during class initialization, and shared by all
     * requests. If creating one throws, initialization fails and no method of this class can be
     * used.
     */
    private static final ApiInterface.ApiGetConfig configApi = getRestAdapter()
            .create(ApiInterface.ApiGetConfig.class);

    private static final ApiInterface.ApiGetAccount accountApi = getRestAdapter()
            .create(ApiInterface.ApiGetAccount.class);

    private static final ApiInterface.ApiUpdateAccount accountUpdateApi = getRestAdapter()
            .create(ApiInterface.ApiUpdateAccount.class);

    private static final ApiInterface.ApiGetSeriesAccountSeries accountSeriesApi = getRestAdapter()
            .create(ApiInterface.ApiGetSeriesAccountSeries.class);

    private static final ApiInterface.ApiPostAccountVideos accountVideosApi = getRestAdapter()
            .create(ApiInterface.ApiPostAccountVideos.class);

    private static final ApiInterface.ApiGetSeriesFollows seriesFollowsApi = getRestAdapter()
            .create(ApiInterface.ApiGetSeriesFollows.class);

    private static final ApiInterface.ApiPostSeriesFollows postSeriesFollowsApi = getRestAdapter()
            .create(ApiInterface.ApiPostSeriesFollows.class);

    private static final ApiInterface.ApiDeleteFollows deleteFollowsApi = getRestAdapter()
            .create(ApiInterface.ApiDeleteFollows.class);

    private static final ApiInterface.ApiGetSerieFollow serieFollowApi = getRestAdapter()
            .create(ApiInterface.ApiGetSerieFollow.class);

    private static final ApiInterface.ApiGetMyLikes myLikesApi = getRestAdapter()
            .create(ApiInterface.ApiGetMyLikes.class);

    private static final ApiInterface.ApiNewVideoLike newVideoLikeApi = getRestAdapter()
            .create(ApiInterface.ApiNewVideoLike.class);

    private static final ApiInterface.ApiGetPostLike postLikeApi = getRestAdapter()
            .create(ApiInterface.ApiGetPostLike.class);

    private static final ApiInterface.ApiNewPostLike newPostLikeApi = getRestAdapter()
            .create(ApiInterface.ApiNewPostLike.class);

    private static final ApiInterface.ApiDeleteLike deleteLikeApi = getRestAdapter()
            .create(ApiInterface.ApiDeleteLike.class);

    private static final ApiInterface.ApiGetPostsManyLikes postsManyLikesApi = getRestAdapter()
            .create(ApiInterface.ApiGetPostsManyLikes.class);

    private static final ApiInterface.ApiGetPostById postByIdApi = getRestAdapter()
            .create(ApiInterface.ApiGetPostById.class);

    private static final ApiInterface.ApiGetSeriePosts seriePostsApi = getRestAdapter()
            .create(ApiInterface.ApiGetSeriePosts.class);

    private static final ApiInterface.ApiNewSeriesPost newSeriesPostApi = getRestAdapter()
            .create(ApiInterface.ApiNewSeriesPost.class);

    private static final ApiInterface.ApiGetRepliesOfPost repliesOfPostApi = getRestAdapter()
            .create(ApiInterface.ApiGetRepliesOfPost.class);

    private static final ApiInterface.ApiGetRepliesOfPosts repliesOfPostsApi = getRestAdapter()
            .create(ApiInterface.ApiGetRepliesOfPosts.class);

    private static final ApiInterface.ApiNewReplyofPost newReplyApi = getRestAdapter()
            .create(ApiInterface.ApiNewReplyofPost.class);

    private static final ApiInterface.ApiGetSeries seriesApi = getRestAdapter()
            .create(ApiInterface.ApiGetSeries.class);

    private static final ApiInterface.ApiGetSeriesVideos seriesVideosApi = getRestAdapter()
            .create(ApiInterface.ApiGetSeriesVideos.class);

    private static final ApiInterface.ApiGetVideos videosApi = getRestAdapter()
            .create(ApiInterface.ApiGetVideos.class);

    private static final ApiInterface.ApiGetScoresOfAccount scoresOfAccountApi = getRestAdapter()
            .create(ApiInterface.ApiGetScoresOfAccount.class);

    private static final ApiInterface.ApiGetScoresOfAccounts scoresOfAccountsApi = getRestAdapter()
            .create(ApiInterface.ApiGetScoresOfAccounts.class);


    /*
      功能：拉取系统配置
      @param: String 时间
      @return: JsonConfig 系统配置
       */
    public static Observable<JsonConfig> loadConfig(final String time) {
        // The blocking Retrofit call runs inside the callback given to Observable.create, not when
        // loadConfig is called. Any exception from it, RetrofitError included, is caught and passed
        // to subscriber.onError(e) rather than thrown.
        return Observable.create(new Observable.OnSubscribeFunc<JsonConfig>() {
            // Runs once per subscriber on an io thread. time is a final parameter so that this
            // anonymous class can still read it at that point.
            @Override
            public Subscription onSubscribe(Observer<? super JsonConfig> subscriber) {
                try {
                    // onCompleted runs only after onNext returns. If the proxy throws, neither
                    // runs and the exception goes to onError instead.
                    subscriber.onNext(configApi.getConfig(time));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                // Unsubscribing does nothing here, so a request that is already running finishes
                // regardless.
                return Subscriptions.empty();
            }
        }).subscribeOn(Schedulers.io());
    }

    /*-------- 以下是用户相关接口 --------*/

    /*
      功能：更新用户信息
      @param: String 用户Id
      @param: String 用户token
      @param: User 新的用户信息
    */
    public static Observable<User> updateAccount(final String id, final String token, final User user) {
        // user's fields are read only at subscription time, on the io thread, so any change made
        // to the object before subscribing is what gets sent. A null user raises
        // NullPointerException inside the try and reaches onError rather than the caller.
        return Observable.create(new Observable.OnSubscribeFunc<User>() {
            @Override
            public Subscription onSubscribe(Observer<? super User> subscriber) {
                try {
                    // Only these three fields of user are read and sent.
                    subscriber.onNext(accountUpdateApi.updateAccount(id, token, user.name,
                            user.gender, user.autograph));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                return Subscriptions.empty();
            }
        }).subscribeOn(Schedulers.io());
    }

    /*-------- 以下是关注相关接口 --------*/

    /*
      功能：拉取关注片单
      @param: String 用户token
      @param: String 上次拉取的片单序号
      @param: String 单次拉取条数
      @return: List<Follow> 片单列表
    */
    public static Observable<List<Follow>> loadSeriesFollows(final String token, final String lastId,
                                                      final String limit) {
        // Called by ApiCalls.loadSeriesFollows, which delivers the list on the main thread.
        return Observable.create(new Observable.OnSubscribeFunc<List<Follow>>() {
            @Override
            public Subscription onSubscribe(Observer<? super List<Follow>> subscriber) {
                try {
                    // A successful response holding an empty JSON array still emits a list, only
                    // an empty one, followed by completion.
                    subscriber.onNext(seriesFollowsApi.getSeriesFollows(token,lastId,limit));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                return Subscriptions.empty();
            }
        }).subscribeOn(Schedulers.io());
    }

    /*
      功能：添加关注
      @params: String 关注片单类型，剧集
      @params: String 关注剧集Id
      @params: String 用户token
      @return: Follow 返回关注信息
    */
    public static Observable<Follow> followSerie(final String followableType, final String followableId,
                                          final String access_token){
        // followableType comes from the caller; ApiCalls.followSerie passes "Serie" together with
        // the session token.
        return Observable.create(new Observable.OnSubscribeFunc<Follow>() {
            @Override
            public Subscription onSubscribe(Observer<? super Follow> subscriber) {
                try {
                    // If the server rejects the follow, the HTTP error arrives here as a thrown
                    // RetrofitError and is forwarded through onError, not as a null Follow.
                    subscriber.onNext(postSeriesFollowsApi.postSerieFollows(
                            followableType,followableId,access_token));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                return Subscriptions.empty();
            }
        }).subscribeOn(Schedulers.io());
    }

    /*-------- 以下是动态相关接口 --------*/

    /*
      功能：回复动态
      @params: String 回复内容
      @params: String 被回复动态Id
      @params: String 回复类型，动态
      @params: String 用户token
      @return: Reply 回复内容
    */
    public static Observable<Reply> replyToPost(final String body, final String replyableId,
                                         final String replyableType, final String token) {
        // The arguments are passed to newReplyOfPost in the order they are declared. Since all are
        // strings, swapping body and replyableId at a call site would send the wrong values
        // without any error.
        return Observable.create(new Observable.OnSubscribeFunc<Reply>() {
            @Override
            public Subscription onSubscribe(Observer<? super Reply> subscriber) {
                try {
                    subscriber.onNext(newReplyApi.newReplyOfPost(
                            body,replyableId,replyableType,token));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                return Subscriptions.empty();
            }
        }).subscribeOn(Schedulers.io());
    }

    /*-------- 以下是剧集相关接口 --------*/

    /*
      功能：拉取剧集列表
      @param: String token
      @param: String last_id
      @param: String limit
      @param: String ids
      @return: List<JsonSerie> 剧集列表
    */
    public static Observable<List<JsonSerie>> loadSeries(final String token, final String lastId,
                                        final String limit, final String ids) {
        // Passes all four paging and filter values straight through; none is checked or defaulted
        // here.
        return Observable.create(new Observable.OnSubscribeFunc<List<JsonSerie>>() {
            @Override
            public Subscription onSubscribe(Observer<? super List<JsonSerie>> subscriber) {
                try {
                    subscriber.onNext(seriesApi.getSeries(token,lastId,limit,ids) );
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                return Subscriptions.empty();
            }
        }).subscribeOn(Schedulers.io());
    }


    /*
      功能：拉取片单
      @param: String id 剧集ID
      @param: String token
      @param: String lastId 上次拉取的片单序号
      @param: String limit 限制条数
      @return: List<Video> 片单列表
    */
    public static Observable<List<Video>> loadSeriesVideos(final String serieId, final String token, final String lastId,
            final String limit){
        // ApiCalls.loadSeriesVideos subscribes to this one. A RetrofitError thrown here is what
        // its error action classifies.
        return Observable.create(new Observable.OnSubscribeFunc<List<Video>>() {
            @Override
            public Subscription onSubscribe(Observer<? super List<Video>> subscriber) {
                try {
                    subscriber.onNext(seriesVideosApi.getSeriesVideos(serieId,token,lastId,limit) );
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                return Subscriptions.empty();
            }
        }).subscribeOn(Schedulers.io());
    }

}
