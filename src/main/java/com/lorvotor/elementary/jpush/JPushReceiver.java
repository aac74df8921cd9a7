/*
 * Handles JPush broadcasts by action. Every intent's extras are logged. A custom message is
 * forwarded as an in-app broadcast while the push service is running. An opened notification whose
 * extra JSON parses into a PushVideoInfo starts FeedFlowActivity on that series and video.
 * Registration, received notifications, rich-push callbacks and connection changes are only
 * logged.
 */
package com.lorvotor.elementary.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.lorvotor.elementary.activity.FeedFlowActivity;
import com.lorvotor.elementary.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    // 将所有的 intent extra 数据拼成字符串
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)){
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        LogUtils.verbose("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            LogUtils.verbose("JPush", "[JPushReceiver] 接收Registration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtils.verbose("JPush", "[JPushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            forwardMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtils.verbose("JPush", "[JPushReceiver] 接收到推送下来的通知");

            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            LogUtils.verbose("JPush", "[JPushReceiver] 接收到推送下来的通知的ID: " + notifactionId);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            LogUtils.verbose("JPush", "[JPushReceiver] 用户点击打开了通知");
            
            Gson gson = new Gson();
            Type type = new TypeToken<PushVideoInfo>(){}.getType();
            // Gson builds the object from the notification's extra JSON by field name. JSON
            // without videoId or serieId leaves that field at 0, and a null result skips the
            // launch below.
            PushVideoInfo videoInfo = gson.fromJson(bundle.getString("cn.jpush.android.EXTRA"), type);
            
            if(videoInfo != null){
                Intent feedFlowIntent = new Intent(context, FeedFlowActivity.class);
                // The two IDs travel in a nested Bundle stored under one extra name, so a reader
                // needs both the outer extra name and these inner keys.
                Bundle feedFlowBundle = new Bundle();
                feedFlowBundle.putInt("KEY_4_SERIE_ID", videoInfo.serieId);
                feedFlowBundle.putInt("KEY_4_VIDEO_ID", videoInfo.videoId);
                feedFlowIntent.putExtra("BUNDLE_WITH_SERIE_ID_AND_VIDEO_ID", feedFlowBundle);
                // A receiver's context has no task of its own, so NEW_TASK is needed to start an
                // activity. SINGLE_TOP reuses FeedFlowActivity when it is already on top of the
                // stack.
                feedFlowIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(feedFlowIntent);
            }

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            LogUtils.verbose("JPush", "[JPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())){
            // Read from the intent itself, and false when the extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            LogUtils.info("JPush", "[JPushReceiver]" + intent.getAction() + " connected state change to "+connected);
        }
        else {
            LogUtils.verbose("JPush", "[JPushReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // send msg to MessageReceiver
    private void forwardMessage(Context context, Bundle bundle) {
        // Forwards only after JPushService.onStartCommand has found stored tags and set running;
        // otherwise the message is only logged.
        if(JPushService.running){
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Intent msgIntent = new Intent("com.lorvotor.elementary.MESSAGE_RECEIVED_ACTION");
            // setPackage limits delivery to receivers in this app, such as the MessageReceiver the
            // service registers for this action.
            msgIntent.setPackage(context.getPackageName());
            msgIntent.putExtra("message", message);
            // Extras are attached only when they parse as a non-empty JSON object. For example,
            // "{}" or non-JSON text sends the broadcast with the message alone.
            if (!JPushUtils.isEmpty(extras)) {
                try {
                    JSONObject extraJson = new JSONObject(extras);
                    if (extraJson.length() > 0) {
                        msgIntent.putExtra("extras", extras);
                    }
                } catch (JSONException e) {

                }

            }
            context.sendBroadcast(msgIntent);
        }
    }
}
