/*
 * Lets the user unlock every video of a series by entering a redemption code, and opens a web page
 * from a second view. onCreate reads the series from "KEY_4_SERIE". onCreateView puts the series'
 * online video count into the title and wires the confirm and link views. Confirm sends the code
 * in a PUT through the application and matches the response text against known phrases; on success
 * it marks every stored video of the series as playable. Both views share lastClickTime, which
 * onResume resets to 0, so the first tap after resuming is accepted.
 */
package com.lorvotor.elementary.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.model.Serie;
import com.lorvotor.elementary.model.Video;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class UnlockSerieDialog extends DialogFragment {

    private Context context;
    private Bundle arguments;

    /**
     * Shared by both click handlers, so a tap on either view within 1000 ms of the last accepted
     * tap is ignored. For example, a confirm tap accepted at 5000 ms elapsed blocks a link tap at
     * 5600 ms; a tap at 6000 ms is accepted.
     */
    private long lastClickTime;
    private Serie serie;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog2);

        arguments = getArguments();
        // The arguments must hold the series, because onCreateView reads its count without a null
        // check.
        serie = arguments.getParcelable("KEY_4_SERIE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialogfragment_unlock, null, false);

        TextView unlockTitle = (TextView) rootView.findViewById(R.id.dialogfragment_unlock_title);
        final EditText inputEdit = (EditText) rootView.findViewById(R.id.dialogfragment_unlock_input);
        final TextView confirmButton = (TextView) rootView.findViewById(R.id.dialogfragment_unlock_queren);
        final TextView byText = (TextView) rootView.findViewById(R.id.dialogfragment_unlock_by);

        unlockTitle.setText("解锁本系列（全" + serie.online_videos_count + "集）");
        confirmButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);

                        if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                            lastClickTime = SystemClock.elapsedRealtime();

                            // Empty input shows a toast instead of sending a request.
                            if (inputEdit.getText().length() > 0) {
                                // Confirm stays disabled while the request runs, and both
                                // callbacks re-enable it, so only one code is in flight at a time.
                                v.setEnabled(false);

                                // Both the access token and the entered code go into the URL; the
                                // request body is null.
                                Application.getInstance().put(
                                        ApiUrls.cardCodesUrl(Application.getInstance().getSession().access_token, inputEdit.getText().toString()),
                                        null,
                                        new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                confirmButton.setEnabled(true);

                                                // Decoded with the platform default charset before
                                                // the substring checks.
                                                String jsonString = new String(responseBody);
                                                // Only bodies containing "message" are examined, and
                                                // the first matching phrase wins in the order shown.
                                                // A body with "message" but none of the phrases
                                                // produces no toast.
                                                if (jsonString.contains("message")) {
                                                    if (jsonString.contains("不合法的兑换码")) {
                                                        Toast.makeText(context, "你的激活码已经被使用过", Toast.LENGTH_SHORT).show();
                                                    } else if (jsonString.contains("兑换码兑换成功")) {
                                                        Toast.makeText(context, "您已解锁本系列", Toast.LENGTH_SHORT).show();
                                                        /** 解锁此系列视频 */
                                                        List<Video> videos = new Select().from(Video.class).where("serie_id = ?", serie.id).execute();
                                                        /** 更新数据库中视频的can_play_video属性为true */
                                                        if (videos != null && videos.size() > 0) {
                                                            // Each stored video whose serie_id matches this
                                                            // series is set playable and saved one by one. If
                                                            // none are stored, only the toast appears.
                                                            for (int i = 0; i < videos.size(); i++) {
                                                                videos.get(i).can_play_video = true;
                                                                videos.get(i).update();
                                                            }
                                                        }
                                                    } else if (jsonString.contains("404")) {
                                                        Toast.makeText(context, "不存在该兑换活动", Toast.LENGTH_SHORT).show();
                                                    }

                                                }

                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                // A failure re-enables the button and shows nothing
                                                // to the user.
                                                confirmButton.setEnabled(true);
                                            }
                                        }
                                );

                            } else {
                                Toast.makeText(context, "输入内容不能为空", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        );

        byText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getParent().requestDisallowInterceptTouchEvent(true);

                if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                    lastClickTime = SystemClock.elapsedRealtime();

                    // ACTION_VIEW lets the system pick the app that opens the fixed web address.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.videoapp.example"));
                    startActivity(intent);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the debounce on every resume, so a tap made just before a pause does not block
        // the first tap after returning.
        lastClickTime = 0;
    }
}
