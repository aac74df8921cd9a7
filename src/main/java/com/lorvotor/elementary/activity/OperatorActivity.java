/*
 * Shows one account's profile, taken from an AccountSerie parcel in the launching intent, and
 * fills a list of Experience rows through two chained loaders. The first loader fetches every
 * AccountSerie row for the account. handleSeries turns them into Experience objects and a
 * bracketed id list, then restarts the second loader. That loader queries the matching Serie rows
 * and merges their fields into the same objects before they reach the adapter. Two static volatile
 * flags, shared by every instance and reset in onCreate, gate the chain so a new id query starts
 * only after the previous Serie result is merged.
 */
package com.lorvotor.elementary.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.d.a.b;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.adapter.ExperienceAdapter;
import com.lorvotor.elementary.db.ModelLoader;
import com.lorvotor.elementary.model.AccountSerie;
import com.lorvotor.elementary.model.Serie;
import com.lorvotor.elementary.modelAdapter.Experience;
import com.lorvotor.elementary.utils.StringUtil;
import com.lorvotor.elementary.viewitems.BaselineTextView;
import com.lorvotor.elementary.viewitems.TopAlignedTextView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class OperatorActivity extends FragmentActivity {
    private Context context;
    private AccountSerie accountSerie;
    /**
     * Loader ids must differ within this activity's LoaderManager: 0 is the Serie query and 1 is
     * the AccountSerie query.
     */
    private int serieLoaderId = 0;
    private int accountLoaderId = 1;
    private ExperienceAdapter adapter;
    private ExperienceLoader experienceLoader;
    private String argsKey = "BECON_OF_ARGS";
    /**
     * Gate pair with experiencesPending. (1,0) lets a new AccountSerie result start the Serie
     * query; (0,1) means a Serie result is awaited. Being static, all instances share it.
     */
    private static volatile int canLoadSeries = 1;
    private static volatile int experiencesPending = 0;
    /**
     * Shared list built by handleSeries, then filled in and shown by handleExperiences.
     */
    private static volatile List<Experience> experiences;
    private static volatile Bundle loaderArgs;
    private Bundle operatorArgs;
    /**
     * Elapsed-realtime milliseconds of the last accepted nav click; starting at 0 lets the first
     * click through.
     */
    private long lastClickTime;
    private View navMidView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // The same key names both the bundle extra and the parcelable inside it. initViews
        // dereferences accountSerie, so the launching intent must supply both.
        this.operatorArgs = this.getIntent().getBundleExtra("KEY_4_OPERATOR");
        if (null != this.operatorArgs) {
            this.accountSerie = this.operatorArgs.getParcelable("KEY_4_OPERATOR");
        }
        this.adapter = new ExperienceAdapter(this.context, null);
        this.experienceLoader = new ExperienceLoader();
        // Reopens the shared gate for this instance, since an earlier instance whose Serie result
        // never arrived would have left it at (0,1).
        canLoadSeries = 1;
        experiencesPending = 0;
        this.initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_operator);
        final RoundedImageView avatar = (RoundedImageView) this.findViewById(R.id.activity_operator_avatar);
        TopAlignedTextView name = (TopAlignedTextView) this.findViewById(R.id.activity_operator_name);
        ImageView gender = (ImageView) this.findViewById(R.id.activity_operator_gender);
        BaselineTextView signature = (BaselineTextView) this.findViewById(R.id.activity_operator_signature);
        TextView listTitle = (TextView) this.findViewById(R.id.activity_operator_list_title);
        ListView listView = (ListView) this.findViewById(R.id.activity_operator_acting_experience);
        // Profile fields and the list adapter are set only when the parcel carries an account;
        // otherwise the layout defaults stay and the list gets no adapter.
        if (null != this.accountSerie.account) {
            // The default avatar shows while loading and on failure or cancel. On success
            // ImageLoader puts the bitmap into the view itself, so onLoadingComplete does nothing.
            ImageLoader.getInstance().displayImage(this.accountSerie.account.getAvatar(50), avatar, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    avatar.setImageResource(R.drawable.yanyuan_moren_touxiang);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    avatar.setImageResource(R.drawable.yanyuan_moren_touxiang);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    avatar.setImageResource(R.drawable.yanyuan_moren_touxiang);
                }
            });
            name.setText(this.accountSerie.account.name);
            if (null != this.accountSerie.account.gender) {
                // After cleanString, only a value equal to 男 (male) picks the male icon and the
                // "his roles" title. Every other non-null value picks the female icon and "her
                // roles"; a null gender leaves both untouched.
                if (StringUtil.cleanString(this.accountSerie.account.gender).equalsIgnoreCase("男")) {
                    gender.setImageResource(R.drawable.account_index_icon_male);
                    listTitle.setText("他的参演");
                }
                else {
                    gender.setImageResource(R.drawable.account_index_icon_female);
                    listTitle.setText("她的参演");
                }
            }
            if (null != this.accountSerie.account.autograph) {
                signature.setText(this.accountSerie.account.autograph);
            }
            else {
                // Placeholder text meaning the user has not set a signature, drawn at size 30 in
                // scaled pixels for this setTextSize overload.
                signature.setText("该用户还没有设置个性签名");
                signature.setTextSize(30);
            }
            listView.setAdapter(this.adapter);
        }
        navMidView = findViewById(R.id.activity_operator_nav_mid);

    }

    @Override
    public void onResume() {
        super.onResume();
        b.b(this);
        TCAgent.onResume(this);
        // Installed on every onResume, because the click handler removes the listener before going
        // back.
        navMidView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the parent from taking over the touch stream from this view.
                navMidView.getParent().requestDisallowInterceptTouchEvent(true);
                long now = SystemClock.elapsedRealtime();
                long lastClick = lastClickTime;
                long duration = now - lastClick;

                // 1秒内的重复点击忽略
                if (duration < 1000) {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                // Removing the listener stops further taps from calling onBackPressed again while
                // the activity finishes.
                v.setOnClickListener(null);

                OperatorActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        b.a(this);
        TCAgent.onPause(this);
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // initLoader reuses the loader with id 1 if it already exists, so returning to the
        // activity reconnects to that AccountSerie query instead of starting a new one; args are
        // not needed.
        this.getSupportLoaderManager().initLoader(this.accountLoaderId, null, new AccountSerieLoader());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super bypasses the superclass key handling for every
        // key, including Back.
        return false;
    }

    /**
     * First stage: loads the AccountSerie rows for this account and hands them to handleSeries.
     */
    private class AccountSerieLoader implements LoaderManager.LoaderCallbacks {
        @Override
        public Loader<List<AccountSerie>> onCreateLoader(int id, Bundle args) {
            // account_id is bound as a query parameter rather than joined into the clause text.
            return new ModelLoader<>(context, AccountSerie.class,
                                             new Select().from(AccountSerie.class).where("account_id = ?",
                                                                                                       accountSerie.account_id),
                                             true);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            this.handleSeries(loader, (List<AccountSerie>)data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        /**
         * Runs only while the gate is (1,0). For serie_ids 3, 7 and 9 it builds three Experiences
         * and the string "(3,7,9)", closes the gate to (0,1) and restarts the Serie loader with
         * that string under argsKey. An empty result changes nothing and leaves the gate open.
         */
        public void handleSeries(Loader loader, List<AccountSerie> accountSeries) {
            synchronized (this) {
                if (canLoadSeries == 1 && experiencesPending == 0) {
                    // A new list for each accepted result, so Experiences from an earlier result
                    // are not merged again.
                    experiences = new ArrayList<Experience>();
                    StringBuilder seriesBecon = new StringBuilder();
                    seriesBecon.append("(");
                    if (accountSeries.size() > 0) {
                        for (int i = 0; i < accountSeries.size(); i++) {
                            seriesBecon.append(accountSeries.get(i).serie_id);
                            if (i < (accountSeries.size() - 1)) {
                                seriesBecon.append(",");
                            }
                            Experience experience = new Experience();
                            experience.copyfromAccountSerie(accountSeries.get(i));
                            experiences.add(experience);
                        }
                        canLoadSeries = 0;
                        experiencesPending = 1;
                        seriesBecon.append(")");
                        loaderArgs = new Bundle();
                        loaderArgs.putString(argsKey, seriesBecon.toString());
                        // restartLoader replaces any existing loader with serieLoaderId, so the
                        // query always runs with the current args.
                        getSupportLoaderManager().restartLoader(serieLoaderId, loaderArgs, experienceLoader);
                    }
                }
            }
        }
    }

    /**
     * Second stage: loads the Serie rows named by the id list and merges them into experiences.
     */
    private class ExperienceLoader implements LoaderManager.LoaderCallbacks {
        @Override
        public Loader<List<Serie>> onCreateLoader(int id, Bundle args) {
            // The clause is plain concatenation. For example, "(3,7,9)" gives "Series._id
            // in(3,7,9)", so args must carry the bracketed list built in handleSeries.
            return new ModelLoader<>(context, Serie.class,
                                             new Select().from(Serie.class)
                                                                 .where("Series._id in" + args.getString(argsKey)),
                                             true);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            this.handleExperiences(loader, (List<Serie>)data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
            // Empties the list shown in the adapter when this loader's data is reset.
            adapter.clear();
        }

        /**
         * Every Experience whose serie_id equals a Serie's id receives that Serie's fields, so
         * duplicate ids are all filled. The gate reopens to (1,0) after each awaited Serie result,
         * even an empty one.
         */
        public void handleExperiences(Loader loader, List<Serie> series) {
            synchronized (this) {
                if (canLoadSeries == 0 && experiencesPending == 1) {
                    for (int i = 0; i < series.size(); i++) {
                        for (int j = 0; j < experiences.size(); j++) {
                            if (series.get(i).id == experiences.get(j).serie_id) {
                                experiences.get(j).copyfromSerie(series.get(i));
                            }
                        }
                    }
                    canLoadSeries = 1;
                    experiencesPending = 0;
                }
                // Runs even when the gate was closed, so any Serie delivery redisplays the current
                // shared list.
                adapter.replaceItems(experiences);
            }
        }
    }
}
