package com.lorvotor.elementary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.ApiEndpoints;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.entity.MessageCount;
import com.lorvotor.elementary.utils.HttpUtils;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 *
 * 消息列表页面
 *
 */
public class MessageDetailActivity extends AppCompatActivity  {

    private LinearLayout replyContainer;
    private LinearLayout quoteContainer;
    private RelativeLayout systemContainer;
    private TextView replyCountView;
    private TextView quoteCountView;
    private TextView systemCountView;

    private ImageView backButton;

    private Context context;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        context = this;
        bindViews();
        refreshCounts();
        setupListeners();

    }

    private void bindViews() {
        backButton = (ImageView)findViewById(R.id.iv_message_detail_back);
        replyContainer = (LinearLayout)findViewById(R.id.ll_message_reply_container);
        quoteContainer = (LinearLayout)findViewById(R.id.ll_message_quote_container);
        systemContainer = (RelativeLayout)findViewById(R.id.ll_message_system_container);
        replyCountView = (TextView)findViewById(R.id.tv_message_reply_count);
        quoteCountView = (TextView)findViewById(R.id.tv_message_quote_count);
        systemCountView = (TextView)findViewById(R.id.tv_message_system_count);
    }

    private void refreshCounts() {
        loadMessageCounts();
    }

    private void loadMessageCounts() {
        HttpUtils.get(ApiUrls.getMessageCountUrl(), null, new com.zhy.http.okhttp.a.a<MessageCount>() {
            @Override
            public void a(final Request request, final Exception e) {

            }

            @Override
            public void a(final MessageCount result) {
                replyCountView.setVisibility(View.VISIBLE);
                if(result.getData().getReply_msg_count() > 999) replyCountView.setText("...");
                else if(result.getData().getReply_msg_count() > 0)
                    replyCountView.setText("" + result.getData().getReply_msg_count());
                else replyCountView.setVisibility(View.GONE);
                quoteCountView.setVisibility(View.VISIBLE);
                if(result.getData().getQuote_msg_count() > 999) quoteCountView.setText("...");
                else if(result.getData().getQuote_msg_count() > 0)
                    quoteCountView.setText("" + result.getData().getQuote_msg_count());
                else quoteCountView.setVisibility(View.GONE);
                systemCountView.setVisibility(View.VISIBLE);
                if(result.getData().getSystem_msg_count() > 999) systemCountView.setText("...");
                else if(result.getData().getSystem_msg_count() > 0)
                    systemCountView.setText("" + result.getData().getSystem_msg_count());
                else systemCountView.setVisibility(View.GONE);
            }
        });
    }

    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });
        replyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                markAsRead(2);
                startActivity(new Intent(context, ReplyMeActivity.class));
            }
        });
        quoteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                markAsRead(1);
                startActivity(new Intent(context, QuoteMeActivity.class));
            }
        });
        systemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                markAsRead(4);
                startActivity(new Intent(context, SystemMessageActivity.class));
            }
        });
    }

    private void markAsRead(final int type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "" + type);
        HttpUtils.post(ApiEndpoints.getMarkMessageReadUrl(), params, new com.zhy.http.okhttp.a.a<String>() {
            @Override
            public void a(final Request request, final Exception e) {

            }

            @Override
            public void a(final String result) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadMessageCounts();
    }

}
