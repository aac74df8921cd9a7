/*
 * Screen for writing and publishing a text inference about one video of a series. initData reads
 * video_id, serie_id and video_uri from the Intent and restores a draft from preferences when it
 * belongs to the same account and video. It then starts two GET requests: one for the series
 * cover, which is blurred into the header background, and one for the clue list. The quote button
 * opens QuoteInferenceActivity only once the clue request has answered, and onActivityResult
 * appends the quote it returns to the content. Submitting posts the title and content and clears
 * preferences. Closing with text offers to save a draft under the same keys initData reads.
 */
package com.lorvotor.elementary.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.ApiEndpoints;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.entity.ClueInfos;
import com.lorvotor.elementary.entity.Inference;
import com.lorvotor.elementary.entity.SerieDetailInfo;
import com.lorvotor.elementary.utils.ContentFormatUtils;
import com.lorvotor.elementary.utils.DateUtils;
import com.lorvotor.elementary.utils.HttpUtils;
import com.lorvotor.elementary.utils.PreferenceUtils;
import com.lorvotor.elementary.view.ConfirmDialog;
import com.lorvotor.elementary.view.ObservableScrollView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.a.a;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.wasabeef.blurry.Blurry;

public class WriteInferenceActivity extends AppCompatActivity {
    private EditText titleEdit, contentEdit;
    private LinearLayout headerLayout;
    private TextView titleCountView, nameView, dateView;
    private RoundedImageView avatarView;
    private ImageView successView, closeView, mattBgView;
    private ObservableScrollView scrollView;
    private RelativeLayout quoteLayout;
    private ArrayList<Inference> clueList;
    /**
     * Both ids are 0 when the Intent lacks the extras.
     */
    private int videoId, serieId;
    private String quoteText;
    private String videoUri;
    /**
     * Together with networkError, this decides what the quote button does: retry, open the quote
     * screen, or say the clues are not ready.
     */
    private boolean cluesLoaded = false;
    private boolean networkError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_inference);
        // initViews must run first because initData writes into the views. Listeners are bound
        // last, so restoring a draft into the edits does not fire the watchers.
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any result, including a cancelled one. It makes sure the content ends with a
        // line break, so "abc" becomes "abc\n", and it leaves empty content empty.
        if (!contentEdit.getText().toString().endsWith("\n") && contentEdit.getText().toString().length() > 0) {
            contentEdit.setText(contentEdit.getText().toString() + "\n");
        }
        contentEdit.setSelection(contentEdit.getText().length());
        // Only request code 1, which openQuote uses, together with result code 2 takes the
        // quote_result extra.
        if (requestCode == 1 && resultCode == 2) {
            // The existing content plus the quote is rebuilt as a whole through
            // ContentFormatUtils.toSpannable, and the cursor is moved to the end.
            quoteText = contentEdit.getText() + data.getStringExtra("quote_result");
            SpannableString string = ContentFormatUtils.toSpannable(this, quoteText);
            contentEdit.setText(string);
            contentEdit.setSelection(string.length());
        }
    }

    private void initViews() {
        headerLayout = (LinearLayout) findViewById(R.id.ll_inference_header);
        titleEdit = (EditText) findViewById(R.id.et_inference_title);
        contentEdit = (EditText) findViewById(R.id.et_write_inference);
        mattBgView = (ImageView) findViewById(R.id.iv_inference_matt_bg);
        scrollView = (ObservableScrollView) findViewById(R.id.sl_write_inference);
        titleCountView = (TextView) findViewById(R.id.tv_inference_title_count);
        quoteLayout = (RelativeLayout) findViewById(R.id.rl_quote_inference);
        successView = (ImageView) findViewById(R.id.iv_inference_success);
        closeView = (ImageView) findViewById(R.id.iv_inference_close);
        avatarView = (RoundedImageView) findViewById(R.id.riv_inference_avater);
        nameView = (TextView) findViewById(R.id.tv_inference_name);
        dateView = (TextView) findViewById(R.id.tv_inference_date);
    }

    private void initData() {
        clueList = new ArrayList<>();
        ImageLoader.getInstance().displayImage(Application.getInstance().getAccountInfo().getAvater(), avatarView);
        nameView.setText(Application.getInstance().getAccountInfo().getName());
        // The date shows as month-day followed by the word for inference, for example "03-14推理".
        dateView.setText(DateUtils.format(new Date(), "MM-dd") + "推理");
        videoId = getIntent().getIntExtra("video_id", 0);
        serieId = getIntent().getIntExtra("serie_id", 0);
        videoUri = getIntent().getStringExtra("video_uri");
        // A draft is restored only when the stored account id and the stored video id both match.
        // For example, a draft saved by account 42 on video 7 reappears for account 42 on video 7,
        // but not on video 8.
        if (PreferenceUtils.getString(this, "inference_account_id", "0").equals(String.valueOf(Application.getInstance().getAccountInfo().getAccount_id()))) {
            if (PreferenceUtils.getString(this, "video_id", "0").equals(String.valueOf(videoId))) {
                titleEdit.setText(PreferenceUtils.getString(this, "inference_title", ""));
                contentEdit.setText(ContentFormatUtils.toSpannable(this, PreferenceUtils.getString(this, "inference_content", "")));
                contentEdit.setSelection(PreferenceUtils.getString(this, "inference_content", "").length());
            }
        }
        // The submit icon mirrors whether there is any content, the same test the content watcher
        // applies.
        if (contentEdit.getText().length() > 0) {
            successView.setImageResource(R.drawable.write_inference_complete);
        } else {
            successView.setImageResource(R.drawable.write_inference_uncomplete);
        }
        loadData();
    }

    private void loadData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + serieId);
        HttpUtils.get(ApiUrls.getSerieDetailUrl(), params, new a<SerieDetailInfo>() {

            @Override
            public void a(Request request, Exception e) {

            }

            @Override
            public void a(SerieDetailInfo data) {
                // The cover is loaded without a target view. In onLoadingComplete the bitmap is
                // set on mattBgView, and Blurry then captures that view and writes a blurred copy
                // back into it asynchronously, with radius 10 and sampling 8.
                ImageLoader.getInstance().loadImage(data.getData().getSerie_info().getCover(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        mattBgView.setImageBitmap(bitmap);
                        Blurry.with(WriteInferenceActivity.this).radius(10).sampling(8).async().capture(mattBgView).into(mattBgView);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
        });
        // A fresh map is made so the clue request carries only video_id, not the series id.
        params = new HashMap<>();
        params.put("video_id", "" + videoId);
        HttpUtils.get(ApiUrls.clueListUrl(), params, new a<ClueInfos>() {
            @Override
            public void a(Request request, Exception e) {
                // Marks the failure so the next quote click reloads both requests instead of
                // opening the quote screen.
                networkError = true;
            }

            @Override
            public void a(ClueInfos data) {
                networkError = false;
                addClues(data);
            }
        });

    }

    private void addClues(ClueInfos infos) {
        // A null or empty list leaves clueList unchanged. Any response still sets cluesLoaded, so
        // the quote screen can open with no clues.
        if (infos.getData().getClue_list() != null && infos.getData().getClue_list().size() > 0) {
            clueList.addAll(infos.getData().getClue_list());
        }
        cluesLoaded = true;
    }

    private void bindListeners() {
        scrollView.setScrollViewListener(new ObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged2(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                int baseColor = WriteInferenceActivity.this.getResources().getColor(R.color.black_E9_10);
                // The header alpha is the scroll offset divided by the cover height, capped at 1.
                // For example, y = 100 over a 400px cover gives 0.25, which becomes an alpha of 63
                // in blendColor.
                float alpha = Math.min(1, (float) y / mattBgView.getHeight());
                // header background becomes opaque as the content scrolls over the cover
                headerLayout.setBackgroundColor(blendColor(alpha, baseColor));
            }
        });
        titleEdit.addTextChangedListener(titleWatcher);
        contentEdit.addTextChangedListener(contentWatcher);
        quoteLayout.setOnClickListener(quoteClickListener);
        successView.setOnClickListener(submitListener);
        closeView.setOnClickListener(backListener);
    }

    private void openQuote() {
        Intent intent = new Intent(WriteInferenceActivity.this, QuoteInferenceActivity.class);
        // The clue list collected by addClues is passed to the quote screen as a parcelable list.
        intent.putParcelableArrayListExtra("inference_data", clueList);
        intent.putExtra("video_uri", videoUri);
        intent.putExtra("video_id", videoId);
        intent.putExtra("serie_id", serieId);
        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(intent, 1);
    }

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the content is required. An empty title is posted as an empty string.
            if (contentEdit.getText().length() > 0) {
                HashMap<String, String> params = new HashMap<>();
                params.put("serie_id", "" + serieId);
                params.put("type", "Video");
                params.put("video_id", "" + videoId);
                params.put("title", titleEdit.getText().toString());
                params.put("msg", contentEdit.getText().toString());
                // The fat key is added only when ContentFormatUtils.getFatFlag returns 1 for the
                // content. Otherwise it is left out of the request.
                if (ContentFormatUtils.getFatFlag(contentEdit.getText().toString()) == 1) {
                    params.put("fat", "1");
                }
                HttpUtils.post(ApiEndpoints.publishInferenceUrl(), params, new a<String>() {
                    @Override
                    public void a(Request request, Exception e) {
                        Toast.makeText(WriteInferenceActivity.this, "推理发布失败，请重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void a(String data) {
                        MobclickAgent.onEvent(WriteInferenceActivity.this, "发表推理");
                        // Preferences are cleared after publishing, so initData finds no saved
                        // draft for this video next time.
                        PreferenceUtils.clear(WriteInferenceActivity.this);
                        onBackPressed();
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), "输入的内容不能为空", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The save-draft dialog appears only when the title or the content has text. Otherwise
            // the screen closes straight away.
            if (titleEdit.getText().length() > 0 || contentEdit.getText().length() > 0) {
                final ConfirmDialog dialog = new ConfirmDialog(WriteInferenceActivity.this);
                dialog.setTitle("是否保存草稿？");
                dialog.setMessage("保存草稿，下次观看当前集并选择写推理，可继续编辑。");
                dialog.setCancelable(true);
                dialog.setNegativeButton("不保存", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferenceUtils.clear(WriteInferenceActivity.this);
                        dialog.dismiss();
                        onBackPressed();
                    }
                });
                dialog.setPositiveButton("保存", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Saves five keys. initData reads the account id, video id, title and
                        // content. serie_id is written but not read in this screen.
                        PreferenceUtils.putString(WriteInferenceActivity.this, "inference_account_id", "" + Application.getInstance().getAccountInfo().getAccount_id());
                        PreferenceUtils.putString(WriteInferenceActivity.this, "video_id", "" + videoId);
                        PreferenceUtils.putString(WriteInferenceActivity.this, "serie_id", "" + serieId);
                        PreferenceUtils.putString(WriteInferenceActivity.this, "inference_title", titleEdit.getText().toString());
                        PreferenceUtils.putString(WriteInferenceActivity.this, "inference_content", contentEdit.getText().toString());
                        onBackPressed();
                    }
                });
            } else {
                onBackPressed();
            }
        }
    };
    private View.OnClickListener quoteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The error check comes first, so after a failed clue request every click retries
            // loadData, which also re-requests the cover. The flag stays set until a clue response
            // arrives.
            if (networkError) {
                Toast.makeText(getApplicationContext(), "网络错误，请检查后重试", Toast.LENGTH_SHORT).show();
                loadData();
            } else if (cluesLoaded) {
                openQuote();
            } else {
                // Shown while the clue request has not answered yet.
                Toast.makeText(getApplicationContext(), "线索还没准备好", Toast.LENGTH_SHORT).show();
            }
        }
    };
    private TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // s here is the text before the edit. onTextChanged runs afterwards and overwrites
            // both the counter and its color from the new length.
            titleCountView.setText("标题最长30字 0/30");
            titleCountView.setTextColor(Color.parseColor("#888888"));
            if (s.length() == 30) {
                titleCountView.setTextColor(Color.parseColor("#ff2424"));
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                // Shown as n/30, for example "12/30". The color goes back to grey whenever the
                // new title is not exactly 30 characters.
                titleCountView.setText("标题最长30字 " + s.length() + "/30");
            } else {
                titleCountView.setText("标题最长30字 0/30");
                titleCountView.setTextColor(Color.parseColor("#888888"));
            }
            // The counter turns red only at exactly 30 characters. For example, 30 characters show
            // red and 29 show grey.
            if (s.length() == 30) {
                titleCountView.setTextColor(Color.parseColor("#ff2424"));
            } else {
                titleCountView.setTextColor(Color.parseColor("#888888"));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // s is the text before the edit. The icon that stays is the one onTextChanged sets
            // from the new text.
            if (s.length() > 0) {
                successView.setImageResource(R.drawable.write_inference_complete);
            } else {
                successView.setImageResource(R.drawable.write_inference_uncomplete);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                successView.setImageResource(R.drawable.write_inference_complete);
            } else {
                successView.setImageResource(R.drawable.write_inference_uncomplete);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Clamps fraction to the range 0 to 1, scales it to an alpha byte from 0 to 255, and puts that
     * alpha in place of baseColor's own, keeping its RGB. The RGB bits are masked to the low 24
     * bits, so the addition works like a bitwise OR. For example, fraction 0.5 gives (int)(255 *
     * 0.5) = 127, so a baseColor of 0x10FFFFFF becomes 0x7FFFFFFF.
     */
    public int blendColor(float fraction, int baseColor) {
        fraction = Math.min(1, Math.max(0, fraction));
        int alpha = (int) (0xFF * fraction);
        return (alpha << 24) + (0x00FFFFFF & baseColor);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking. Each onPageStart here is paired with the onPageEnd in onPause,
        // using the same page name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("写推理页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("写推理页");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
