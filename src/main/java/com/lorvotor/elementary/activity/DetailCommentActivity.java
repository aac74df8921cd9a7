/*
 * Shows one video comment in full and lets the signed-in user page through its replies, post new
 * replies and share the video. The intent supplies the comment, video id, series id and video URI.
 * onCreate builds a header row and body rows into one list that feeds the adapter, then requests
 * the first page of replies and the video details at the same time. Reply pages are appended into
 * that list, and a copy of each reply row is kept so a pull-to-refresh can strip them out again.
 * replyId and replyPosition are set when a reply row is tapped and are read later, when the
 * comment dialog is submitted.
 */
package com.lorvotor.elementary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.ApiEndpoints;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.adapter.DetailInferenceAdapter;
import com.lorvotor.elementary.thirdparty.share.QqShare;
import com.lorvotor.elementary.thirdparty.share.WeChatShare;
import com.lorvotor.elementary.thirdparty.share.WeiboShare;
import com.lorvotor.elementary.entity.AccountInfoModel;
import com.lorvotor.elementary.entity.DetailInference;
import com.lorvotor.elementary.entity.Reply;
import com.lorvotor.elementary.entity.ReplyInfo;
import com.lorvotor.elementary.entity.VideoComments;
import com.lorvotor.elementary.entity.VideoDetail;
import com.lorvotor.elementary.utils.ContentFormatUtils;
import com.lorvotor.elementary.utils.DateUtils;
import com.lorvotor.elementary.utils.HttpUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.view.CommentDialog;
import com.lorvotor.elementary.view.SharePopup;
import com.lorvotor.elementary.view.XListView;
import com.lorvotor.elementary.view.loadingball.NewtonCradleLoading;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Needs the intent extras "detail", "video_uri", "serie_id" and "video_id"; initData dereferences
 * "detail" straight away, so the screen cannot start without it.
 */
public class DetailCommentActivity extends AppCompatActivity {

    private XListView listView;
    private DetailInferenceAdapter adapter;
    /**
     * The comment being shown, read from the intent; its post id keys both the replies request and
     * the reply post.
     */
    private VideoComments.VideoComment comment;
    /**
     * Backing list shared with the adapter: header first, then the parsed body, then the
     * like/reward row and the reply rows in the order they arrive.
     */
    private List<DetailInference> inferenceList;
    /**
     * Every row added after the body, whether loaded or posted here, so that onRefresh can remove
     * exactly those rows and keep the header and body.
     */
    private List<DetailInference> replyInferences;
    private CommentDialog commentDialog;
    //微信
    private IWXAPI wxApi;
    private VideoDetail videoDetail;
    private int serieId;  //专题id
    private int videoId;  //视频id
    private String videoUri;
    /**
     * Zero-based reply page; it goes up before a load-more request and comes back down if that
     * request fails.
     */
    private int pageNo = 0; //页数

    /**
     * Reused for every replies request, so "page_no" must be rewritten before each loadReplies
     * call.
     */
    private HashMap<String, String> requestParams;
    private String replyId;  //回复id
    private TextView replyButton;
    private View noMoreView;
    /**
     * Starts from the comment's own replies_count and grows by one per successful post; it is
     * passed to the adapter again whenever it may have changed.
     */
    private int replyCount = 0;  //回复总数
    private ImageView shareButton;
    private TextView titleView;
    private ImageView backButton;
    private NewtonCradleLoading loadingView;
    private Context context;
    private IWeiboShareAPI weiboApi = null;
    private Tencent tencentApi;
    /**
     * Index in inferenceList of the tapped reply row; 0 means none was tapped, and a new reply is
     * then appended at the end.
     */
    private int replyPosition; //记录回复在列表中的位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_inference);
        //微信分享
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        //微博分享
        weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        weiboApi.b();
        //QQ分享
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        // Kept for the click listeners, which build popups and toasts with this context.
        context = this;
        // initViews must run before initData, which sets the adapter on listView; setListeners
        // comes last because it registers on that adapter.
        initViews();
        initData();
        setListeners();
    }

    /**
     * 加载视图
     */
    private void initViews() {
        listView = (XListView) findViewById(R.id.lv_detail_inference);
        replyButton = (TextView) findViewById(R.id.tv_detail_reply);
        shareButton = (ImageView) findViewById(R.id.iv_detail_share);
        titleView = (TextView) findViewById(R.id.tv_detail_title);
        backButton = (ImageView) findViewById(R.id.iv_detail_back);
        loadingView = (NewtonCradleLoading) findViewById(R.id.newton_loading);

        //列表尾部的“没有更多内容”提示
        noMoreView = View.inflate(this, R.layout.item_serie_no_article, null);
        // The footer is built once and reused, so adding and removing it in showReplies and
        // onRefresh works on the same view.
        TextView textView =  (TextView) noMoreView.findViewById(R.id.tv_serie_no_article);
        textView.setText("没有更多的内容啦");

        //listView 启用上拉加载和下拉刷新
        listView.setPullLoadEnable(true);
        // Load-more stays on until a replies page comes back empty.
        listView.setAutoLoadEnable(true);
        listView.setPullRefreshEnable(true);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        inferenceList = new ArrayList<>();
        replyInferences = new ArrayList<>();
        // Type 0 marks the header row, which always sits at index 0.
        DetailInference inference = new DetailInference();
        inference.setInferenceType(0);
        Intent intent = getIntent();
        comment = intent.getParcelableExtra("detail");
        videoUri = intent.getStringExtra("video_uri");
        serieId = intent.getIntExtra("serie_id", 0);
        videoId = intent.getIntExtra("video_id", 0);
        // The last flag is true only when fat_content is non-null and non-empty, the same test
        // that picks the body source below.
        inference.setCommentHeader(comment.getAccount_avater(), comment.getAccount_name(),
                comment.getDate(), comment.isHot(), comment.getTitle(), comment.getDuty(),
                comment.getFat_content() != null && !comment.getFat_content().equals(""));
        inferenceList.add(inference);
        // The body comes from fat_content whenever it is non-empty, otherwise from content.
        if (comment.getFat_content() == null || comment.getFat_content().equals("")) {
            inferenceList.addAll(ContentFormatUtils.parseContent(comment.getContent()));
        } else {
            inferenceList.addAll(ContentFormatUtils.parseContent(comment.getFat_content()));
        }

        // The adapter holds the same list instance, so later adds to inferenceList show up after
        // notifyDataSetChanged.
        adapter = new DetailInferenceAdapter(DetailCommentActivity.this, inferenceList);
        adapter.setVideoUri(videoUri);  //视频uri
        adapter.setSerieId(serieId);   //专题 id
        adapter.setVideoId(videoId);   //视频 id
        adapter.setAccountId(comment.getAccount_id());
        adapter.setAccountAvatar(comment.getAccount_avater());
        adapter.setAccountName(comment.getAccount_name());
        adapter.setDuty(comment.getDuty());
        adapter.setPostId(comment.getPost_id());

        // The reply count is taken from the comment before any page loads, so the header shows it
        // at once.
        replyCount = comment.getReplies_count();
        adapter.setReplyCount(comment.getReplies_count());
        listView.setAdapter(adapter);
        requestParams = new HashMap<>();
        requestParams.put("comment_id", comment.getPost_id() + "");
        // The first request asks for page 0, which also makes showReplies add the like/reward row.
        requestParams.put("page_no", pageNo + "");
        //加载回复
        loadReplies();

        //加载视频详情
        HashMap<String, String> params = new HashMap<>();
        params.put("id", videoId + "");
        // The result is only stored; sharing checks videoDetail for null and shows a "loading"
        // toast until it arrives. A failed request leaves it null.
        HttpUtils.get(ApiUrls.getVideoDetailUrl(), params, new com.zhy.http.okhttp.a.a<VideoDetail>() {
            @Override
            public void a(Request request, Exception e) {

            }

            @Override
            public void a(VideoDetail response) {
                // Written from the callback; the share click reads it later.
                DetailCommentActivity.this.videoDetail = response;
            }
        });
    }

    /**
     * 加载回复
     */
    private void loadReplies() {
        // The handler that receives an exception rewinds pageNo and stops the spinners; the
        // handler that receives the parsed ReplyInfo adds its rows and then stops them as well.
        HttpUtils.get(ApiUrls.getRepliesUrl(), requestParams,
                new com.zhy.http.okhttp.a.a<ReplyInfo>() {
                    @Override
                    public void a(Request request, Exception e) {
                        LogUtils.d("debug", "error:--" + e.toString());
                        // Undoes the increment from onLoadMore, so the next load-more asks for the
                        // same page again. For example, a failed request for page 3 sets pageNo
                        // back to 2, and the next pull sets "page_no" to 3 once more.
                        if (pageNo > 0) {
                            pageNo--;
                        }
                        stopRefresh();
                    }

                    @Override
                    public void a(ReplyInfo response) {
                        showReplies(response);
                        stopRefresh();
                    }
                });
    }

    /**
     * 显示回复和打赏
     */
    private void showReplies(ReplyInfo response) {
        // Page 0 is the only page that gets the like/reward row (type 3), so it appears once,
        // before the first reply. After a refresh it is built again because onRefresh removed the
        // old one.
        if (pageNo == 0) {
            DetailInference inference = new DetailInference();
            inference.setInferenceType(3);
            inference.setLikeCount(comment.getLike_count());
            inference.setLiked(comment.isLiked());
            // Reward users are set only when present; otherwise the row keeps the DetailInference
            // default.
            if (response.getData().getReward_users() != null) {
                inference.setRewardUsers(response.getData().getReward_users());
            }
            inferenceList.add(inference);
            replyInferences.add(inference);
        }
        // Any page with at least one reply appends type-4 rows; a null or empty list counts as the
        // end of the replies.
        if (response.getData().getReplies_list() != null
                && response.getData().getReplies_list().size() > 0) {
            List<Reply> replies = response.getData().getReplies_list();
            adapter.setReplyCount(replyCount);
            for (Reply reply : replies) {
                DetailInference inference = new DetailInference();
                inference.setInferenceType(4);
                inference.setReply(reply);
                inferenceList.add(inference);
                replyInferences.add(inference);
            }
        } else {
            //没有更多的内容
            listView.addFooterView(noMoreView);
            // Adds the end-of-list footer and turns off pull-to-load; onRefresh undoes both.
            listView.setPullLoadEnable(false);
        }
        // Runs on both branches, so the page-0 like/reward row shows even when there are no
        // replies.
        adapter.notifyDataSetChanged();
    }


    /**
     * 设置点击事件
     */
    private void setListeners() {
        replyButton.setOnClickListener(replyClickListener);
        // The adapter reports a tapped reply as a map with "content" and "reply_id", plus its list
        // position.
        adapter.setOnReplyClickListener(new DetailInferenceAdapter.OnReplyClickListener() {
            @Override
            public void onReplyClick(HashMap<String, String> map, int position) {
                // The tapped reply's content becomes the dialog hint. If no one is signed in the
                // dialog does not open, but replyId and replyPosition are still stored.
                showCommentDialog(map.get("content"));
                // Kept until submit succeeds or the bottom reply button is tapped. It is read when
                // the dialog is submitted, not when it opens.
                replyId = map.get("reply_id");
                // Used after a successful post to insert the new reply just below this row.
                replyPosition = position;
            }
        });
        shareButton.setOnClickListener(shareClickListener);
        // Tapping the title scrolls back to the header row.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.smoothScrollToPosition(0);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //刷新监听
        listView.setIXListViewListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always starts again from page 0, so the like/reward row is rebuilt.
                pageNo = 0;
                requestParams.put("page_no", pageNo + "");
                listView.setPullLoadEnable(true);
                // Removes loaded and posted replies and the like/reward row, leaving only the
                // header and body before the new page 0 arrives.
                inferenceList.removeAll(replyInferences);
                replyInferences.clear();
                // The loading animation is shown only for refreshes; stopRefresh hides it on
                // either outcome.
                loadingView.startLoading();
                loadReplies();
                // Runs after the request has been sent but before its callback can run, so a page
                // 0 that comes back empty can add the footer again.
                listView.removeFooterView(noMoreView);
            }

            @Override
            public void onLoadMore() {
                // The page is incremented before the request and decremented again in the error
                // handler.
                pageNo++;
                LogUtils.d("debug", pageNo + "");
                requestParams.put("page_no", pageNo + "");
                loadReplies();
            }
        });
    }

    /**
     * 评论框
     */
    private void showCommentDialog(String hint) {
        // With no account signed in, the login screen opens instead of the dialog, and nothing is
        // posted.
        if (Application.getInstance().getAccountInfo() == null) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // A new dialog is built on each call; the success handler dismisses the most recent
            // one.
            commentDialog = new CommentDialog(this);
            commentDialog.builder();
            commentDialog.setTitle("写回复");
            commentDialog.setHint(hint);
            commentDialog.setOnCommentSubmitListener(commentSubmitListener);
            commentDialog.setCancelable(true);
            commentDialog.setCanceledOnTouchOutside(true);
            commentDialog.show();
        }
    }

    /**
     * 回复点击监听
     */
    private View.OnClickListener replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The bottom button clears any earlier reply target, so its post goes in as a plain
            // reply and is appended at the end.
            replyId = null;
            replyPosition = 0;
            showCommentDialog("");
        }
    };

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Share needs the video details from initData; until they load, only a toast is shown.
            if (videoDetail != null) {
                SharePopup sharePopup = new SharePopup(context);
                sharePopup.setOnShareListener(shareListener);
                sharePopup.show(getWindow().getDecorView());
            } else {
                Toast.makeText(context, "数据加载中稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 分享监听事件
     */
    private SharePopup.OnShareListener shareListener = new SharePopup.OnShareListener() {
        @Override
        public void onWeiboShare() {
            //微博分享
            if (weiboApi.a()) {
                // The Weibo share runs only when weiboApi.a() returns true; otherwise a toast asks
                // the user to install the Weibo client.
                new WeiboShare(DetailCommentActivity.this,
                        weiboApi, videoDetail.getData()).share(true, true);
            } else {
                Toast.makeText(DetailCommentActivity.this, "请安装微博客户端", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onQqShare() {  //QQ好友
            // The QQ and Qzone paths do not check whether an app is installed, unlike the WeChat
            // and Weibo paths.
            new QqShare(DetailCommentActivity.this, tencentApi, videoDetail.getData()).shareToQq();
        }

        @Override
        public void onWeChatShare() { //微信好友
            if (wxApi.isWXAppInstalled()) {
                // The argument picks the WeChat target: 0 here for a friend, 1 for Moments and 2
                // for Favorites below.
                new WeChatShare(wxApi, videoDetail.getData()).share(0);
            } else {
                Toast.makeText(DetailCommentActivity.this, "请安装微信客户端", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onWeChatMomentsShare() {
            if (wxApi.isWXAppInstalled()) {
                new WeChatShare(wxApi, videoDetail.getData()).share(1);
            } else {
                Toast.makeText(DetailCommentActivity.this, "请安装微信客户端", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onQZoneShare() {  //QQ 空间
            new QqShare(DetailCommentActivity.this, tencentApi, videoDetail.getData()).shareToQzone();
        }

        @Override
        public void onWeChatFavoriteShare() { //微信收藏
            if (wxApi.isWXAppInstalled()) {
                new WeChatShare(wxApi, videoDetail.getData()).share(2);
            } else {
                Toast.makeText(DetailCommentActivity.this, "请安装微信客户端", Toast.LENGTH_SHORT).show();
            }
        }

    };
    /**
     * 回复提交监听
     */
    private CommentDialog.OnCommentSubmitListener commentSubmitListener =
            new CommentDialog.OnCommentSubmitListener() {
                @Override
                public void onCommentSubmit(final String content) {
                    // The post always targets the shown comment; "reply_id" is added only when a
                    // reply row was tapped.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("post_id", comment.getPost_id() + "");
                    params.put("msg", content);
                    if (replyId != null) {
                        params.put("reply_id", replyId);
                    }
                    // The failure handler only shows a toast. replyId, replyPosition and the
                    // dialog are left alone, so submitting again targets the same reply.
                    HttpUtils.post(ApiEndpoints.getPostReplyUrl(), params,
                            new com.zhy.http.okhttp.a.a<String>() {
                                @Override
                                public void a(Request request, Exception e) {
                                    Toast.makeText(getApplicationContext(),
                                            "回复失败", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void a(String response) {
                                    LogUtils.d("debug", response);
                                    //置空回复 id
                                    replyId = null;
                                    // The new reply is built on the device from the signed-in
                                    // account and the current time instead of being read back from
                                    // the server response.
                                    commentDialog.dismiss();
                                    Reply reply = new Reply();
                                    AccountInfoModel.AccountInfo accountInfo;
                                    accountInfo = Application.getInstance().getAccountInfo();

                                    reply.setAccount_id(accountInfo.getAccount_id());
                                    reply.setAvater(accountInfo.getAvater());
                                    reply.setContent(content);
                                    reply.setCreated_at(DateUtils.format(
                                            new Date(), "yyyy-MM-dd HH:mm:ss"));
                                    reply.setName(accountInfo.getName());
                                    DetailInference inference = new DetailInference();
                                    inference.setInferenceType(4);
                                    inference.setReply(reply);
                                    // Where the new row goes: position 0 appends. Otherwise it is
                                    // inserted one past the tapped row if that row is not last.
                                    // For example, with 10 rows and position 5, 5 < 9, so it is
                                    // inserted at 6; with position 9 it is appended.
                                    if (replyPosition == 0) {
                                        inferenceList.add(inference);
                                    } else {
                                        if (replyPosition < inferenceList.size() - 1) {
                                            inferenceList.add(replyPosition + 1, inference);
                                        } else {
                                            inferenceList.add(inference);
                                        }

                                    }
                                    // Reset so the next post made from the bottom button is
                                    // appended at the end.
                                    replyPosition = 0;
                                    // Tracked like loaded replies, so a later refresh also removes
                                    // it before reloading.
                                    replyInferences.add(inference);
                                    // Raises the count shown by the adapter without a new request
                                    // to the server.
                                    replyCount++;
                                    adapter.setReplyCount(replyCount);
                                    adapter.notifyDataSetChanged();
                                    Toast.makeText(getApplicationContext(),
                                            "回复成功", Toast.LENGTH_SHORT).show();

                                    //友盟统计
                                    MobclickAgent.onEvent(DetailCommentActivity.this, "发表回复");
                                }
                            });
                }
            };

    /**
     * 停止刷新
     */
    private void stopRefresh() {
        // Ends both the pull-down and the pull-up indicators and the loading animation, whichever
        // one started the request.
        listView.stopRefresh();
        listView.stopLoadMore();
        loadingView.stopLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
        // The page name "评论详情页" must match the one passed to onPageEnd in onPause, so that start
        // and end pair up.
        MobclickAgent.onPageStart("评论详情页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("评论详情页");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the WeChat API instance created in onCreate.
        wxApi.unregisterApp();
    }
}
