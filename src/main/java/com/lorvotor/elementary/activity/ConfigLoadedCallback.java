package com.lorvotor.elementary.activity;

import android.content.pm.PackageManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.modelAdapter.JsonConfig;
import com.lorvotor.elementary.modelAdapter.update.white;

import org.apache.http.Header;

/**
 * Answer of the configures request of SplashActivity. The parsed config becomes
 * SplashActivity.config. When the whitelist lists Android versions and the installed one is not
 * among them, the update download starts and the splash closes once the user leaves it;
 * otherwise initConfig goes on. A failed or unreadable answer counts as no network (message 3).
 */
final class ConfigLoadedCallback extends AsyncHttpResponseHandler {

    private final SplashActivity activity;

    ConfigLoadedCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        JsonConfig loaded = null;
        try {
            loaded = new Gson().fromJson(new String(responseBody), JsonConfig.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (loaded == null) {
            activity.delayer.removeMessages(3);
            activity.delayer.sendEmptyMessage(3);
            return;
        }
        SplashActivity.config = loaded;
        if (isListedVersion(loaded)) {
            activity.initConfig();
        } else {
            Toast.makeText(SplashActivity.appContext, R.string.current_version_unuseable, Toast.LENGTH_SHORT).show();
            activity.shouldCloseOnLeave = true;
            String token = Application.getInstance().getSession() != null
                    ? Application.getInstance().getSession().access_token : null;
            activity.startUpdateDownload(SplashActivity.appContext, loaded.whitelist, token);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        activity.delayer.removeMessages(3);
        activity.delayer.sendEmptyMessage(3);
    }

    /**
     * True when the whitelist names no Android version at all, or when one of its entries starts
     * with the installed versionName.
     */
    private boolean isListedVersion(JsonConfig loaded) {
        if (loaded.whitelist == null || loaded.whitelist.isEmpty()
                || loaded.whitelist.get(0).android == null || loaded.whitelist.get(0).android.isEmpty()) {
            return true;
        }
        String installed;
        try {
            installed = activity.getVersionName();
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
        for (white item : loaded.whitelist) {
            if (item.android == null) {
                continue;
            }
            for (String[] entry : item.android) {
                if (entry.length > 0 && entry[0].equals(installed)) {
                    return true;
                }
            }
        }
        return false;
    }
}
