/*
 * Shows the confirmation screen after a reward payment, with the amount, subject, transaction time
 * and transaction number all read from the launching intent. For logged-in users a toggle decides
 * whether the success button also posts a comment announcing the reward to the series. The button
 * then returns result code 2 and closes. onCreate must bind views before loading the intent data,
 * because the loader writes into them. The flag shareSelected is shared by the loader, the toggle
 * listener and the success button.
 */
package com.lorvotor.elementary.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.ApiEndpoints;
import com.lorvotor.elementary.utils.HttpUtils;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.a.a;

import java.util.HashMap;

public class PaySuccessActivity extends AppCompatActivity {
    private Button successButton;
    private TextView priceView;
    private TextView collectionView;
    private TextView orderIdView;
    private TextView timeView;
    private LinearLayout shareLayout;

    /**
     * Starts true, so a logged-in user shares by default. loadIntentData forces it false when no
     * account is present, so the hidden toggle can never trigger a post.
     */
    private boolean shareSelected = true;

    private String price;
    private String serieName;
    private String payPost;
    private int serieId;
    private int videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        findViews();

        loadIntentData();
        setClickListeners();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("打赏成功页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("打赏成功页");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadIntentData() {
        price = getIntent().getStringExtra("price");
        serieName = getIntent().getStringExtra("serieName");
        payPost = getIntent().getStringExtra("payPost");
        // Both ids default to 0 when the extra is absent, and they are sent unchanged with the
        // share comment.
        serieId = getIntent().getIntExtra("serie_id",0);
        videoId = getIntent().getIntExtra("video_id",0);
        priceView.setText(getIntent().getStringExtra("price"));
        collectionView.setText(getIntent().getStringExtra("subject"));
        timeView.setText(getIntent().getStringExtra("traTime"));
        // Transaction numbers longer than 20 characters are cut to their first 20 plus "...", so a
        // 28-character number shows 20 characters then the ellipsis. Numbers of 20 or fewer
        // characters are shown whole.
        if (getIntent().getStringExtra("traNo").length() > 20){
            orderIdView.setText(getIntent().getStringExtra("traNo").substring(0,20) + "...");
        } else {
            orderIdView.setText(getIntent().getStringExtra("traNo"));
        }
        // 未登陆不显示分享按钮
        if (Application.getInstance().getAccountInfo() != null) {
            shareLayout.setVisibility(View.VISIBLE);
        } else {
            shareLayout.setVisibility(View.GONE);
            shareSelected = false;
        }

    }

    private void setClickListeners() {
        successButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享到评论
                if (shareSelected){
                    postShareComment();
                }
                // The comment post is started but not awaited: setResult(2) and finish run right
                // after it. The caller therefore gets result 2 whether or not sharing was chosen.
                setResult(2);
                finish();
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the icon of the layout's first child, which must be an ImageView, to match
                // the new state.
                if (shareSelected){
                    ((ImageView)shareLayout.getChildAt(0)).setImageResource(R.drawable.reward_share_unselect);
                    shareSelected = false;
                } else {
                    ((ImageView)shareLayout.getChildAt(0)).setImageResource(R.drawable.reward_share_select);
                    shareSelected = true;
                }
            }
        });

    }

    private void findViews() {
        successButton = (Button) findViewById(R.id.btn_success);
        priceView = (TextView) findViewById(R.id.tv_paysuccess_price);
        collectionView = (TextView) findViewById(R.id.tv_success_collection);
        orderIdView = (TextView) findViewById(R.id.tv_success_orderId);
        timeView = (TextView) findViewById(R.id.tv_success_time);
        shareLayout = (LinearLayout) findViewById(R.id.ll_success_share);
    }

    private void postShareComment() {
        // The toast is shown before the request is sent, whatever the request's outcome.
        Toast.makeText(this,"已分享至评论",Toast.LENGTH_SHORT).show();
        // The message starts with payPost as a prefix, then the series name and the price, with
        // the price wrapped in @{...}; a price of "5" appears as @{5}.
        String msg = payPost + "我已为《" + serieName + "》剧组打赏@{"+price+"}元";
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("serie_id",""+serieId);
        params.put("video_id",""+videoId);
        params.put("msg",msg);
        // Both overridden methods of the handler passed to HttpUtils.post have empty bodies, so
        // nothing on this screen reacts to how the post ends.
        HttpUtils.post(ApiEndpoints.commentUrl(),params, new a<String>() {
            @Override
            public void a(Request request, Exception e) {
            }

            @Override
            public void a(String response) {
            }
        });
    }
    
}
