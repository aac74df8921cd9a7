package com.lorvotor.elementary.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.modelAdapter.JsonConfig;

/**
 * Message handler of SplashActivity's delayer. 4: the config is ready, fetch the start data (not
 * sooner than one second after onCreate); 3: no network, go on with the stored config or ask for
 * a first connection.
 */
final class SplashCallback implements Handler.Callback {

    private final SplashActivity activity;

    SplashCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 4: {
                // A fresh stored config was used without a request: the series ids come from it.
                if (SplashActivity.config == null && SplashActivity.xkConfig != null) {
                    JsonConfig stored = new JsonConfig();
                    stored.time = SplashActivity.xkConfig.time;
                    stored.phone_series = SplashActivity.xkConfig.phone_series;
                    stored.popular_series = SplashActivity.xkConfig.popular_series;
                    stored.latest_video_updated_series = SplashActivity.xkConfig.latest_video_updated_series;
                    SplashActivity.config = stored;
                }
                long elapse = System.currentTimeMillis() - SplashActivity.startTime;
                if (elapse < 1000) {
                    activity.delayer.sendEmptyMessageDelayed(5, 1000 - elapse);
                } else {
                    activity.fetchStartData();
                }
                break;
            }
            case 5:
                activity.fetchStartData();
                break;
            case 3: {
                Toast.makeText(SplashActivity.appContext, R.string.no_available_network, Toast.LENGTH_SHORT).show();
                if (SplashActivity.config == null && SplashActivity.xkConfig == null) {
                    activity.initConfig();
                } else {
                    activity.delayer.post(SplashActivity.finishTask);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }
}
