/*
 * Declares the service's HTTP endpoints as one Retrofit interface per request, each with a single
 * synchronous method. ApiObservables turns each interface into a proxy through the shared adapter
 * and calls it on a background thread. Because the methods return a value instead of taking a
 * callback, a call blocks until the response arrives and throws RetrofitError on a network, HTTP
 * or parse failure. Paths are relative to the endpoint built in ApiBase, and the adapter's default
 * converter parses the response body into the return type. The token travels as a query parameter
 * on every request that takes one.
 */
package com.lorvotor.elementary.ApiManager;

import com.lorvotor.elementary.model.AccountSerie;
import com.lorvotor.elementary.model.AccountVideo;
import com.lorvotor.elementary.model.Follow;
import com.lorvotor.elementary.model.Like;
import com.lorvotor.elementary.model.Reply;
import com.lorvotor.elementary.model.Score;
import com.lorvotor.elementary.model.User;
import com.lorvotor.elementary.model.Video;
import com.lorvotor.elementary.modelAdapter.JsonConfig;
import com.lorvotor.elementary.modelAdapter.JsonLike;
import com.lorvotor.elementary.modelAdapter.JsonPost;
import com.lorvotor.elementary.modelAdapter.JsonSerie;

import java.util.List;

import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Holds no members of its own besides the nested interfaces.
 */
public class ApiInterface {

    public interface ApiGetConfig {
        /**
         * time is sent as a query value exactly as given; a null time is left out of the URL.
         */
        @GET("/configures")
        JsonConfig getConfig(@Query("time") String time);
    }

    public interface ApiGetAccount {
        @GET("/accounts/{id}")
        User getAccount(@Path("id") String id,
                        @Query("token") String token);
    }

    public interface ApiUpdateAccount {
        /**
         * The three account fields go in a form-encoded request body, while the token stays in the
         * query string. A null field is left out of the body.
         */
        @FormUrlEncoded
        @PUT("/accounts/{id}")
        User updateAccount(@Path("id") String id,
                             @Query("token") String token,
                             @Field("account[name]") String name,
                             @Field("account[gender]") String gender,
                             @Field("account[autograph]") String autograph);
    }

    public interface ApiGetSeriesAccountSeries {
        @GET("/series/{serie_id}/account_series")
        List<AccountSerie> getSeriesAccountSeries(@Path("serie_id") String serieId,
                                                  @Query("token") String token);
    }

    public interface ApiPostAccountVideos {
        /**
         * Like the other POSTs here, every value is a query parameter and the request has no body.
         * This is the case the client choice in ApiBase covers.
         */
        @POST("/account_videos")
        AccountVideo postAccountVideos(@Query("account_video[video_id]") String videoId,
                                       @Query("account_video[action_type]") String action_type,
                                       @Query("token") String token);
    }

    public interface ApiGetSeriesFollows {
        /**
         * Pages with last_id and limit, both passed unchanged as strings. A null value drops that
         * parameter from the URL.
         */
        @GET("/follows")
        List<Follow> getSeriesFollows(@Query("token") String token,
                                      @Query("last_id") String lastId,
                                      @Query("limit") String limit);
    }

    public interface ApiPostSeriesFollows {
        /**
         * ApiCalls.followSerie reaches this through ApiObservables, with followable_type set to
         * "Serie".
         */
        @POST("/follows")
        Follow postSerieFollows(@Query("follow[followable_type]") String followableType,
                                @Query("follow[followable_id]") String followableId,
                                @Query("token") String token);
    }

    public interface ApiDeleteFollows {
        /**
         * Even this DELETE expects a response body that parses as a Follow. A body that cannot be
         * parsed ends in RetrofitError.
         */
        @DELETE("/follows/{id}")
        Follow deleteFollowsByFollowId(@Path("id") String id,
                                       @Query("token") String token);
    }

    public interface ApiGetSerieFollow {
        @GET("/series/{id}/follows")
        List<Follow> getSerieFollow(@Path("id") String id,
                                    @Query("token") String token);
    }

    public interface ApiGetMyLikes {
        /**
         * Several ids travel as one pre-formatted string in likeable_ids, joined however the
         * caller chooses.
         */
        @GET("/likes")
        List<Like> getLikes(@Query("likeable_type") String likeable_type,
                            @Query("likeable_ids") String likeable_ids,
                            @Query("token") String token);
    }

    public interface ApiNewVideoLike {
        @POST("/videos/{video_id}/likes")
        Like newVideoLike(@Path("video_id") String videoId,
                          @Query("token") String token);
    }

    public interface ApiGetPostLikes {
        @GET("/posts/{post_id}/likes")
        List<Like> getPostLikes(@Path("post_id") String postId,
                                @Query("token") String token);
    }

    public interface ApiNewPostLike {
        /**
         * Returns the JsonLike adapter type, unlike newVideoLike, which returns the Like model.
         */
        @POST("/posts/{post_id}/likes")
        JsonLike newPostLike(@Path("post_id") String videoId,
                             @Query("token") String token);
    }

    public interface ApiGetPostsManyLikes {
        @GET("/posts/many/likes")
        List<Like> getPostsManyLikes(@Query("token") String token,
                                     @Query("ids") String ids);
    }

    public interface ApiGetPostLike {
        @GET("/likes/{post_id}")
        Like getPostLike(@Path("post_id") String postId,
                         @Query("token") String token);
    }

    public interface ApiDeleteLike {
        /**
         * Has the same expectation of a response body as deleteFollowsByFollowId, parsed here into
         * a Like.
         */
        @DELETE("/likes/{id}")
        Like deleteLike(@Path("id") String likeId,
                         @Query("token") String token);
    }

    public interface ApiGetPostById {
        @GET("/posts/{post_id}")
        JsonPost getPostById(@Path("post_id") String postId,
                             @Query("token") String token);
    }

    public interface ApiGetSeriePosts {
        @GET("/series/{serie_id}/posts")
        List<JsonPost> getSeriesPosts(@Path("serie_id") String serieId,
                                      @Query("token") String token,
                                      @Query("last_id") String lastId,
                                      @Query("limit") String limit);
    }

    public interface ApiNewSeriesPost {
        /**
         * The post body and tags go in the URL query rather than in a request body, so long text
         * makes the URL longer.
         */
        @POST("/posts")
        JsonPost newSeriesPost(@Query("post[serie_id]") String serieId,
                                  @Query("post[body]") String body,
                                  @Query("post[post_tags]") String postTags,
                                  @Query("token") String token);
    }

    public interface ApiGetRepliesOfPost {
        @GET("/posts/{post_id}/replies")
        List<Reply> getRepliesOfPost(@Path("post_id") String postId,
                                     @Query("token") String token,
                                     @Query("last_id") String lastId,
                                     @Query("limit") String limit);
    }

    public interface ApiGetRepliesOfPosts {
        /**
         * replyable_ids carries several ids as one string, formatted by the caller.
         */
        @GET("/replies")
        List<Reply> getRepliesOfPosts(@Query("replyable_type") String replyableType,
                                      @Query("replyable_ids") String replyableIds,
                                      @Query("token") String token,
                                      @Query("each_limit") String eachLimit);
    }

    public interface ApiNewReplyofPost {
        /**
         * ApiCalls.replyToPost reaches this through ApiObservables. All four values, including the
         * reply text, are query parameters on a POST with no body.
         */
        @POST("/replies")
        Reply newReplyOfPost(@Query("reply[body]") String body,
                                         @Query("reply[replyable_id]") String replyableId,
                                         @Query("reply[replyable_type]") String replyableType,
                                         @Query("token") String token);
    }


    public interface ApiGetSeries {
        /**
         * Filtering by ids and paging can be combined in one request. Any of the four values left
         * null is omitted.
         */
        @GET("/series")
        List<JsonSerie> getSeries(@Query("token") String token,
                                  @Query("last_id") String lastId,
                                  @Query("limit") String limit,
                                  @Query("ids") String ids);
    }

    public interface ApiGetSeriesVideos {
        /**
         * Used by ApiObservables.loadSeriesVideos: serie_id fills the path, while the paging
         * values go in the query.
         */
        @GET("/series/{serie_id}/videos")
        List<Video> getSeriesVideos(@Path("serie_id") String serieId,
                                    @Query("token") String token,
                                    @Query("last_id") String lastId,
                                    @Query("limit") String limit);
    }

    public interface ApiGetVideos {
        @GET("/videos")
        List<Video> getVideos(@Query("serie_ids") String seriesIds,
                              @Query("token") String token,
                              @Query("each_limit") String eachLimit);
    }

    public interface ApiGetScoresOfAccount {
        @GET("/scores")
        List<Score> getScoresOfAccount(@Query("token") String token);
    }

    public interface ApiGetScoresOfAccounts {
        /**
         * account_ids is a single string formatted by the caller.
         */
        @GET("/serie/{id}/accounts/scores")
        List<Score> getScoresOfAccounts(@Path("id") String id,
                                        @Query("account_ids") String accountIds,
                                        @Query("token") String token);
    }



}
