/*
 * Lets the signed-in user edit their name and gender and send the change to the server. onCreate
 * fills the form from the account that Application returns, then three listeners share
 * nameChanged, genderChanged and selectedGender. The radio group and the name field set those
 * values and swap the commit icon. The commit click reads them to decide whether to post. Only the
 * callback override that shows the success toast writes the new values into accountInfo, rewrites
 * the stored account through AccountDao, and closes the screen.
 */
package com.lorvotor.elementary.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.ApiEndpoints;
import com.lorvotor.elementary.db.AccountDaoImpl;
import com.lorvotor.elementary.db.dao.AccountDao;
import com.lorvotor.elementary.entity.AccountInfoModel;
import com.lorvotor.elementary.utils.HttpUtils;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.a.a;

import java.util.HashMap;

public class UpdateUserInfoActivity extends AppCompatActivity {
    private RadioGroup genderGroup;
    private RadioButton maleButton;
    private RadioButton femaleButton;
    private EditText nameEdit;
    private Context context;
    private ImageView commitView;
    private AccountInfoModel.AccountInfo accountInfo;
    /**
     * Set by the name watcher on every text change and cleared only in the success callback.
     * Together with genderChanged it decides whether a commit click sends a request or shows the
     * nothing-to-update toast.
     */
    private boolean nameChanged = false;
    private boolean genderChanged = false;
    /**
     * Starts as the stored gender, so a commit that only changes the name posts the unchanged
     * gender.
     */
    private String selectedGender;
    private LinearLayout errorMsgLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_user_info);
        context = this;
        accountInfo = Application.getInstance().getAccountInfo();
        selectedGender = accountInfo.getGender();
        genderGroup = (RadioGroup) findViewById(R.id.radio_group_gender);
        maleButton = (RadioButton) findViewById(R.id.radio_male);
        femaleButton = (RadioButton) findViewById(R.id.radio_female);
        nameEdit = (EditText) findViewById(R.id.et_username);
        commitView = (ImageView) findViewById(R.id.iv_commit_update);
        errorMsgLayout = (LinearLayout) findViewById(R.id.ll_error_msg);
        // A stored gender other than "male" or "female" (for example "unknown") leaves both
        // buttons unchecked.
        if ("male".equals(accountInfo.getGender())) {
            maleButton.setChecked(true);
        } else if ("female".equals(accountInfo.getGender())) {
            femaleButton.setChecked(true);
        }
        // The text is set before the watcher is attached below, so loading the stored name does
        // not mark it as changed.
        nameEdit.setText(accountInfo.getName());
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio_male:
                        // The picked gender is held here and goes into accountInfo only after a
                        // successful commit. The request at commit reads it from here.
                        selectedGender = "male";
                        break;
                    case R.id.radio_female:
                        selectedGender = "female";
                        break;
                    default:
                        // Reached when no button is checked, where getCheckedRadioButtonId returns
                        // -1.
                        selectedGender = "unknown";
                        break;
                }
                // Compares the picked gender with the loaded gender.
                genderChanged = !selectedGender.equals(accountInfo.getGender());
                // The icon goes back to normal only when neither the gender nor the name is marked
                // as changed.
                if (!genderChanged && !nameChanged) {
                    commitView.setImageResource(R.drawable.icon_provide_clue_commit_normal);
                } else {
                    commitView.setImageResource(R.drawable.icon_provide_clue_commit_pressed);
                }
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon looks only at the name length, from 1 to 20 characters, and not at
                // genderChanged. For example, a 21-character name shows the normal icon and makes
                // the error message visible.
                if (s.length() > 0 && s.length() <= 20) {
                    commitView.setImageResource(R.drawable.icon_provide_clue_commit_pressed);
                } else {
                    commitView.setImageResource(R.drawable.icon_provide_clue_commit_normal);
                }
                if (s.length() > 20 || s.length() < 1) {
                    errorMsgLayout.setVisibility(View.VISIBLE);
                } else {
                    errorMsgLayout.setVisibility(View.GONE);
                }
                // This is set for any edit, valid or not. The commit click checks the length again
                // before sending.
                nameChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden on every click, even when no request follows.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if (nameChanged||genderChanged) {
                    // An empty or too-long name sends nothing and shows no toast. The error layout
                    // shown by the watcher is the only feedback.
                    if (nameEdit.getText().toString().length() > 20||nameEdit.getText().toString().length()<1) {
                    } else {
                        // The values are copied into finals so the callback writes exactly what
                        // was posted, even if the form changes while the request is pending.
                        final String name = nameEdit.getText().toString();
                        final String gender = selectedGender;
                        HashMap<String, String> params = new HashMap<>();
                        params.put("name", name);
                        params.put("gender", gender);

                        HttpUtils.post(ApiEndpoints.updateUserInfoUrl(), params, new a<String>() {
                            @Override
                            public void a(Request request, Exception e) {
                                Toast.makeText(context, "数据更新失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void a(String data) {
                                Toast.makeText(context, "数据更新成功", Toast.LENGTH_SHORT).show();
                                accountInfo.setName(name);
                                accountInfo.setGender(gender);
                                // Stored accounts are cleared before saving, so the updated
                                // account replaces the earlier ones instead of being added beside
                                // them.
                                AccountDao dao = new AccountDaoImpl(context);
                                dao.clearAccounts();
                                dao.saveAccount(accountInfo);
                                //还原数据
                                commitView.setImageResource(R.drawable.icon_provide_clue_commit_normal);
                                nameChanged=false;
                                genderChanged=false;
                                finish();
                            }
                        });
                    }
                }else {
                    // The toast says there is no data to update.
                    Toast.makeText(context,"没有可更新数据",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Closes the screen without sending anything, so unsent edits are dropped.
     */
    public void backup(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking. Each onPageStart here is paired with the onPageEnd in onPause,
        // using the same page name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("修改用户信息页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("修改用户信息页");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
