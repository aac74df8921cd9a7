/*
 * Lets the user pick inferences from a list passed in the intent and returns them to the caller as
 * a quote string with result code 2. InferenceAdapter2 keeps the selection as a
 * position-to-boolean map. The check image switches to its complete state when any entry is
 * selected, and tapping it builds the result in finishWithQuote. The supply row opens a
 * clue-providing player, and when this screen restarts it reloads the video's clue list into the
 * same inferences list the adapter holds.
 */
package com.lorvotor.elementary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.adapter.InferenceAdapter2;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.entity.ClueInfos;
import com.lorvotor.elementary.entity.Inference;
import com.lorvotor.elementary.utils.HttpUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.a.a;

import java.util.HashMap;
import java.util.List;

public class QuoteInferenceActivity extends AppCompatActivity {
    private LinearLayout headerLayout;
    private ListView listView;
    private ImageView successButton;
    private ImageView closeButton;
    private RelativeLayout supplyLayout;

    /**
     * This is the same list object handed to the adapter; refreshClueList changes its contents in
     * place instead of replacing it.
     */
    private List<Inference> inferences;
    private InferenceAdapter2 inferenceAdapter;
    private String videoUri;
    private int serieId;
    private int videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_inference);
        findViews();
        readIntentExtras();

        setClickListeners();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("引用推理页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("引用推理页");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the activity comes back after being stopped, for example after the
        // player opened from the supply row closes, so newly added clues appear.
        refreshClueList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void findViews() {
        headerLayout = (LinearLayout) findViewById(R.id.ll_quote_header);
        listView = (ListView) findViewById(R.id.lv_quote_inference);
        successButton = (ImageView) findViewById(R.id.iv_quote_success);
        closeButton = (ImageView) findViewById(R.id.iv_quote_close);
        supplyLayout = (RelativeLayout) findViewById(R.id.rl_supply_inference);
    }

    private void readIntentExtras(){
        inferences = getIntent().getParcelableArrayListExtra("inference_data");
        videoUri = getIntent().getStringExtra("video_uri");
        videoId = getIntent().getIntExtra("video_id",0);
        serieId = getIntent().getIntExtra("serie_id",0);
        // With no inferences, no adapter is created and the list is hidden. This is why
        // setClickListeners and shareClickListener check the adapter for null.
        if (inferences.size() > 0){
            inferenceAdapter = new InferenceAdapter2(this,inferences,videoUri,videoId,serieId);
            listView.setAdapter(inferenceAdapter);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    private void setClickListeners() {
        // refreshClueList calls this again once a late adapter exists, which attaches the
        // selection listener; the other listeners are simply set again.
        if (inferenceAdapter != null){
            inferenceAdapter.setSelectionListener(new InferenceAdapter2.SelectionListener() {
                @Override
                public void onSelectionChanged() {
                    // Any position marked true gives the check image its complete look; if every
                    // position is false it switches back.
                    if (inferenceAdapter.getSelectedMap().containsValue(true)){
                        successButton.setImageResource(R.drawable.write_inference_complete);
                    } else {
                        successButton.setImageResource(R.drawable.write_inference_uncomplete);
                    }
                }
            });
        }
        successButton.setOnClickListener(shareClickListener);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header scrolls the list back to its first row.
                listView.setSelection(0);
            }
        });
        supplyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuoteInferenceActivity.this,MediaPlayer4ClueProvideActivity.class);
                intent.putExtra("serie_id",serieId);
                intent.putExtra("video_id",videoId);
                startActivity(intent);
            }
        });
    }

    private void refreshClueList() {
        HashMap<String,String> params = new HashMap<>();
        params.put("video_id",""+videoId);
        HttpUtils.get(ApiUrls.clueListUrl(), params, new a<ClueInfos>() {
            @Override
            public void a(Request request, Exception e) {
                LogUtils.log("dbg",e.toString());
            }
            @Override
            public void a(ClueInfos response) {
                // An empty or missing clue list leaves the current entries untouched.
                if (response.getData().getClue_list() != null && response.getData().getClue_list().size() > 0){
                    inferences.clear();
                    inferences.addAll(response.getData().getClue_list());
                    // Opened with no clues there is no adapter yet: the list starts now.
                    if (inferenceAdapter == null) {
                        inferenceAdapter = new InferenceAdapter2(QuoteInferenceActivity.this, inferences, videoUri, videoId, serieId);
                        listView.setAdapter(inferenceAdapter);
                        listView.setVisibility(View.VISIBLE);
                        setClickListeners();
                    }
                    inferenceAdapter.setData(inferences);
                    inferenceAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Initialised together with the instance, so it already exists when onCreate calls
     * setClickListeners.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 没有可选推理时不做处理
            if (inferenceAdapter != null && inferenceAdapter.getSelectedMap().containsValue(true)){
                finishWithQuote(inferenceAdapter.getSelectedMap());
            }
        }
    };

    private void finishWithQuote(HashMap<Integer, Boolean> all) {
        String result = "";
        for (int i = 0; i < inferences.size(); i++){
            // The selection is keyed by list position, so index i here must match row i of the
            // adapter.
            if (all.get(i)){
                // Each selected inference adds one line of the form {{id#account#start#end#title}}
                // followed by a newline. Two selections give two lines, in list order.
                result = result + "{{"+inferences.get(i).getId()+"#"+
                        inferences.get(i).getAccount_name()+
                        "#"+inferences.get(i).getStart_time()+"#"+
                        inferences.get(i).getEnd_time()+"#"+inferences.get(i).getTitle()+"}}\n";
            }
        }
        Intent i = new Intent();
        i.putExtra("quote_result",result);
        // Returns result code 2 with the quote text under quote_result.
        setResult(2,i);
        finish();
    }

}
