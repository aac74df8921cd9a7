/*
 * Guest sign-in screen with one submit button. A tap disables the button and requests a random
 * account through the app's shared HTTP client. On success the raw response text goes to
 * LoginActivity.enterWith, which handles it like any other sign-in. Either outcome re-enables the
 * button.
 */
package com.lorvotor.elementary.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.LoginActivity;
import com.lorvotor.elementary.api.ApiUrls;

import org.apache.http.Header;

/**
 * Guest sign-in: the server hands out a random account with its token, which is stored as the
 * Session like any other sign-in.
 */
public class StrangeLoginFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_strangelogin, container, false);
        rootView.findViewById(R.id.fragment_strangelogin_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Disabling the button before the request keeps repeated taps from sending more
                // requests while one is pending.
                view.setEnabled(false);
                Application.getInstance().get(ApiUrls.randomAccountUrl, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        view.setEnabled(true);
                        // The response can arrive after the fragment is detached, when getActivity
                        // returns null; the account is then dropped.
                        if (getActivity() != null) {
                            // new String(byte[]) decodes the body with the platform default
                            // charset.
                            LoginActivity.enterWith(getActivity(), new String(responseBody));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A failure only re-enables the button; nothing is shown to the user.
                        view.setEnabled(true);
                    }
                });
            }
        });
        return rootView;
    }
}
