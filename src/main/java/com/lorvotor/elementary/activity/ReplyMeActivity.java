/*
 * Shows a paged list of message-list entries requested with type "2" and lets the user reply to
 * one of them. Loading works the same way as the type "1" list: the first request is for page 0,
 * later pages are appended on load-more, and a page of fewer than 10 entries ends paging.
 * loadFailed controls whether the page number advances and whether tapping the placeholder
 * retries. Tapping reply on a row stores that row in selectedEntity and opens a new CommentDialog.
 * When the comment is submitted, sendCallback posts post_id, msg and reply_id to the reply
 * endpoint, and the dialog closes only if that post succeeds.
 */
package com.lorvotor.elementary.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.adapter.ReplyAdapter;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.api.ApiEndpoints;
import com.lorvotor.elementary.entity.ReplyMeInfo;
import com.lorvotor.elementary.utils.HttpUtils;
import com.lorvotor.elementary.view.XListView;
import com.lorvotor.elementary.view.CommentDialog;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.a.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 回复我的
 *
 */
public class ReplyMeActivity extends AppCompatActivity {

    private ImageView backButton;
    private RelativeLayout headerContainer;
    private ImageView placeholderView;
    private XListView replyList;

    /**
     * Backing list shared with the adapter; showReplies appends to it and then notifies.
     */
    private List<ReplyMeInfo.ReplyMeEntity> replyItems;
    private ReplyAdapter replyAdapter;
    private HashMap<String, String> requestParams;
    /**
     * Defaults to 0, which is the page sent by the first request.
     */
    private int pageNo;
    private View footerView;
    /**
     * A new dialog is built on every reply tap; sendCallback closes whichever one is current.
     */
    private CommentDialog commentDialog;
    /**
     * The row being replied to. It must be set before the dialog opens because sendCallback reads
     * it at submit time.
     */
    private ReplyMeInfo.ReplyMeEntity selectedEntity;

    private boolean loadFailed = false;
    /**
     * A single listener is shared by all dialogs. It reads selectedEntity when the comment is
     * sent, so the reply goes to the row that was tapped last.
     */
    private CommentDialog.OnCommentSubmitListener sendCallback = new CommentDialog.OnCommentSubmitListener() {
        @Override
        public void onCommentSubmit(String comment) {
            HashMap<String, String> params = new HashMap<String, String>();
            // post_id comes from the row's source post, and reply_id from the reply the row
            // carries.
            params.put("post_id", "" + selectedEntity.getSource().getPost_id());
            params.put("msg", comment);
            params.put("reply_id", selectedEntity.getReply().getId());
            HttpUtils.post(ApiEndpoints.getPostReplyUrl(), params, new a<String>() {

                @Override
                public void a(Request request, Exception e) {
                    // The dialog stays open, so the typed text is still there to send again.
                    Toast.makeText(ReplyMeActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void a(String response) {
                    // Closing the dialog only after the post succeeds means a failed send never
                    // discards the comment.
                    commentDialog.dismiss();
                    Toast.makeText(ReplyMeActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
                    MobclickAgent.onEvent(ReplyMeActivity.this, "发表回复");
                }

            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_me);
        initViews();
        initData();
        setListeners();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_reply_me_back);
        headerContainer = (RelativeLayout) findViewById(R.id.rl_header_container);
        replyList = (XListView) findViewById(R.id.lv_reply_me);
        // Growth happens only through load-more at the bottom; pull-to-refresh is off and
        // onRefresh is empty.
        replyList.setAutoLoadEnable(true);
        replyList.setPullLoadEnable(true);
        replyList.setPullRefreshEnable(false);
        placeholderView = (ImageView) findViewById(R.id.iv_reply_me_placeholder);

        // Inflated once and reused as the end-of-list footer.
        footerView = View.inflate(this, R.layout.item_serie_no_article, null);
        ((TextView) footerView.findViewById(R.id.tv_serie_no_article)).setText("没有更多消息了");
    }

    private void initData() {
        replyItems = new ArrayList<>();
        replyAdapter = new ReplyAdapter(this, replyItems);
        replyList.setAdapter(replyAdapter);

        requestParams = new HashMap<>();
        // type "2" selects this message kind, per the comment in loadReplies; page_no is
        // overwritten by onLoadMore.
        requestParams.put("type", "2");
        requestParams.put("page_no", pageNo + "");
        loadReplies();
    }

    private void loadReplies() {
        //消息列表
        //type:1 引用我的，2:回复我的
        HttpUtils.get(ApiUrls.getMessageListUrl(), requestParams, new a<ReplyMeInfo>() {

            @Override
            public void a(Request request, Exception e) {
                // Keeps the rows already loaded and shows the network-error image; loadFailed
                // makes the next load-more repeat this page.
                placeholderView.setVisibility(View.VISIBLE);
                placeholderView.setImageResource(R.drawable.neterror_placeholder);
                loadFailed = true;
                finishLoading();
            }

            @Override
            public void a(ReplyMeInfo response) {
                // A null response leaves both the image and loadFailed unchanged, but
                // finishLoading still stops the indicator.
                if (response != null) {
                    placeholderView.setImageResource(R.drawable.no_reply_me_icon);
                    loadFailed = false;
                    showReplies(response);
                }
                finishLoading();
            }

        });
    }

    private void finishLoading() {
        if (replyList != null) {
            replyList.stopLoadMore();
        }
    }

    /**
     * Merges one page: 10 items keeps paging open, while 3 items or an empty page adds the footer
     * and disables load-more.
     */
    private void showReplies(ReplyMeInfo response) {
        if(response.getData() != null && response.getData().size() > 0){
            replyItems.addAll(response.getData());
            if(response.getData().size() < 10){
                replyList.addFooterView(footerView);
                replyList.setPullLoadEnable(false);
            }
        }else{
            replyList.addFooterView(footerView);
            replyList.setPullLoadEnable(false);
        }
        replyAdapter.notifyDataSetChanged();
        // Decided on the accumulated rows, so an empty later page still leaves earlier rows
        // visible.
        if(replyItems.size() > 0){
            replyList.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
        } else {
            replyList.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        headerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyList.setSelection(0);
            }
        });
        // Registered after initData because the adapter only exists from that point.
        replyAdapter.setOnReplyClickListener(new ReplyAdapter.OnReplyClickListener() {
            @Override
            public void onReplyClick(ReplyMeInfo.ReplyMeEntity replyMeEntity) {
                // Stored before the dialog is shown, so the shared sendCallback sees this row.
                selectedEntity = replyMeEntity;
                showReplyDialog(replyMeEntity);
            }
        });
        replyList.setIXListViewListener(new XListView.RefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Increments before storing, so after page 0 the next call asks for page 1; type
                // stays in the reused map.
                // After a failed load the same page is asked for again.
                if (!loadFailed) {
                    pageNo++;
                    requestParams.put("page_no", pageNo + "");
                }
                loadReplies();
            }
        });
        placeholderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries at the current page_no only after a failure; with the empty-state icon a
                // tap does nothing.
                if (loadFailed) {
                    loadReplies();
                }
            }
        });
    }

    private void showReplyDialog(ReplyMeInfo.ReplyMeEntity replyMeEntity) {
        commentDialog = new CommentDialog(this);
        commentDialog.builder();
        commentDialog.setTitle("写回复");
        // Prefills the reply with the sender's name and the reply body, so name "x" and body "ok"
        // give "//@x:ok".
        commentDialog.setContent("//@" + replyMeEntity.getFrom_account().getName() + ":" + replyMeEntity.getReply().getBody());
        commentDialog.setOnCommentSubmitListener(sendCallback);
        commentDialog.setCancelable(true);
        // The dialog can be dismissed without sending, and selectedEntity keeps the last tapped
        // row until the next tap replaces it.
        commentDialog.setCanceledOnTouchOutside(true);
        commentDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The page label matches onPageEnd in onPause, pairing each visit's start and end.
        MobclickAgent.onPageStart("回复我的页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("回复我的页");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
