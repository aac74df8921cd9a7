/*
 * Keeps JPush running with the tags stored under the JPUSH_TAG preference. Each start reloads
 * those tags, and when some exist the first start registers a MessageReceiver and a JPushReceiver.
 * Every such start then queues a tag update through messageScheduler, whose callbacks retry a
 * timed-out alias or tag update after 60 seconds if the network is up. The static running and
 * tagsApplied flags are shared with JPushReceiver and record whether the receivers are registered.
 * On destroy the receivers are unregistered and push is stopped, and when ACCEPT_TUISONG is 2 an
 * alarm restarts the service one second later.
 */
package com.lorvotor.elementary.jpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.utils.SharedPrefsUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.ToastUtils;
import com.lorvotor.elementary.utils.net.NetworkUtils;
import com.lorvotor.elementary.utils.WeakHandler;

import java.util.Set;

public class JPushService extends Service {

    /**
     * Read by JPushReceiver.forwardMessage. It is true from the first start that finds tags until
     * onDestroy.
     */
    public static boolean running = false;
    /**
     * True while both receivers are registered. It gates registration in onStartCommand and
     * unregistration in onDestroy, so neither happens twice.
     */
    public static boolean tagsApplied = false;
    /**
     * Held statically. onDestroy unregisters whichever instances registerReceivers stored last.
     */
    private static MessageReceiver messageReceiver;
    private static JPushReceiver pushReceiver;
    private final String className = "com.lorvotor.elementary.jpush.JPushService";
    /**
     * Starts this service again. It is created in onCreate and fired only by the alarm set in
     * onDestroy.
     */
    private PendingIntent restartIntent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        LogUtils.debug(className, Thread.currentThread().getStackTrace()[2].getMethodName());

        JPushInterface.init(getApplicationContext());

        //Service 自毁重启
        Intent service = new Intent();
        // An explicit component built from the package name, so the PendingIntent targets this
        // service class.
        service.setClassName(getPackageName(), getPackageName() + ".jpush.JPushService");
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent with the same request
        // code before creating this one.
        restartIntent = PendingIntent.getService(getApplicationContext(), -1, service, PendingIntent.FLAG_CANCEL_CURRENT);

        // Only fills pendingTags here; registering the receivers and sending the tags wait for
        // onStartCommand.
        loadTags();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reloads the preference on every start, so a changed JPUSH_TAG value is sent without
        // recreating the service.
        if(loadTags()){
            // Each preference change starts the service again: the receivers are registered once,
            // later starts only send the tags again.
            if (!tagsApplied) registerReceivers();
            // pendingTags was just refreshed by loadTags, so the current preference value is the
            // one sent.
            setTags(pendingTags);

            tagsApplied = true;
            running = true;
        }else{
            LogUtils.debug(Thread.currentThread().getStackTrace()[2].getMethodName());
        }
        // If the process is killed, the system does not recreate the service by itself.
        return START_NOT_STICKY;
    }

    /**
     * The last tag set parsed by loadTags. An empty preference leaves the earlier value in place.
     */
    private Set<String> pendingTags;
    private boolean loadTags(){
        // Only a non-empty string counts. An empty value returns false, and onStartCommand then
        // neither registers receivers nor sends tags.
        if (SharedPrefsUtils.getString(this, "JPUSH_TAG").length() > 0) {
            pendingTags = JPushUtils.parseTags(SharedPrefsUtils.getString(this, "JPUSH_TAG"));
            return true;
        }else{
            LogUtils.debug("Preference 存储的推送Tag为空");
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters only when registerReceivers ran, since Android throws when unregistering a
        // receiver that was never registered.
        if(tagsApplied){
            unregisterReceivers();
            tagsApplied = false;
        }
        JPushInterface.stopPush(this.getApplicationContext());
        running = false;

        // Only when ACCEPT_TUISONG equals 2 does destroying the service schedule restartIntent. It
        // fires 1000 ms later by wall-clock time, and RTC does not wake the device.
        if(SharedPrefsUtils.getInt(Application.getInstance().getApplicationContext(), "ACCEPT_TUISONG") == 2){
            AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
        }
        super.onDestroy();
    }

    public void registerReceivers(){
        messageReceiver = new MessageReceiver();
        IntentFilter messageFilter = new IntentFilter();
        messageFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        messageFilter.addAction("com.lorvotor.elementary.MESSAGE_RECEIVED_ACTION");
        // From API 33, registerReceiver takes an export flag, and NOT_EXPORTED keeps other apps'
        // broadcasts out. Older releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(messageReceiver, messageFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageReceiver, messageFilter);
        }

        pushReceiver = new JPushReceiver();
        IntentFilter pushFilter = new IntentFilter();
        // An intent matches only if each of its categories is listed here. JPush intents carrying
        // this category pass, and intents with no category also pass.
        pushFilter.addCategory("com.lorvotor.elementary");
        pushFilter.addAction("cn.jpush.android.intent.REGISTRATION");
        pushFilter.addAction("cn.jpush.android.intent.UNREGISTRATION");
        pushFilter.addAction("cn.jpush.android.intent.MESSAGE_RECEIVED");
        pushFilter.addAction("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
        pushFilter.addAction("cn.jpush.android.intent.NOTIFICATION_OPENED");
        pushFilter.addAction("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK");
        pushFilter.addAction("cn.jpush.android.intent.CONNECTION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(pushReceiver, pushFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pushReceiver, pushFilter);
        }
    }

    private void unregisterReceivers(){
        unregisterReceiver(messageReceiver);
        unregisterReceiver(pushReceiver);
    }

    /**
     * Shows each forwarded message as a short toast, adding the extras line only when extras are
     * present.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.lorvotor.elementary.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                String messge = intent.getStringExtra("message");
                String extras = intent.getStringExtra("extras");
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!JPushUtils.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
                Toast.makeText(getApplicationContext(), showMsg.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }
    


    /**
     * Result of an alias update. Code 0 is success, and 6002 (timeout) reschedules message 1001
     * with the same alias 60 000 ms later when the network is up. Every outcome is logged and
     * shown as a toast.
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set alias success";
                    LogUtils.debug(className, logs);
                    break;
                case 6001:
                    logs = "无效的设置，tag/alias 不应参数都为 null";
                    LogUtils.debug(className, logs);
                    break;
                case 6002:
                    logs = "Failed to set alias due to timeout. Try again after 60s.";
                    LogUtils.debug(className, logs);
                    if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
                        messageScheduler.sendDelayedMessage(1001, alias, 60 *1000);
                    }else {
                        LogUtils.debug(className, "No network");
                    }
                    break;
                case 6003:
                    logs = "alias 字符串不合法";
                    LogUtils.debug(className, logs);
                    break;
                case 6004:
                    logs = "alias超长。最多 40个字节";
                    LogUtils.debug(className, logs);
                    break;
                case 6008:
                    logs = "tag/alias 超出总长度限制。总长度最多 1K 字节";
                    LogUtils.debug(className, logs);
                    break;
                case 6011:
                    logs = "10s内设置alias大于3次";
                    LogUtils.debug(className, logs);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    LogUtils.warn(className, logs);
            }
            ToastUtils.showToast(getApplicationContext(), logs);
        }
    };

    /**
     * Same flow for tags. A 6002 timeout requeues message 1002 with the returned tag set after 60
     * s, and codes without a case fall to default and log a warning.
     */
    private final TagAliasCallback tagCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    logs = "Set tag success";
                    LogUtils.debug(className, logs);
                    break;
                case 6002:
                    logs = "Failed to set tags due to timeout. Try again after 60s.";
                    LogUtils.debug(className, logs);
                    if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
                        messageScheduler.sendDelayedMessage(1002, tags, 60 *1000);
                    }else {
                        LogUtils.debug(className, "No network");
                    }
                    break;
                case 6005:
                    logs = "某一个 tag 字符串不合法";
                    LogUtils.debug(className, logs);
                    break;
                case 6006:
                    logs = "某一个 tag 超长。一个 tag 最多 40个字节";
                    LogUtils.debug(className, logs);
                    break;
                case 6007:
                    logs = "tags 数量超出限制。最多 100个";
                    LogUtils.debug(className, logs);
                    break;
                case 6008:
                    logs = "tag/alias 超出总长度限制。总长度最多 1K 字节";
                    LogUtils.debug(className, logs);
                    break;
                case 6011:
                    logs = "10s内设置tag大于3次";
                    LogUtils.debug(className, logs);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    LogUtils.warn(className, logs);
            }

            ToastUtils.showToast(getApplicationContext(), logs);
        }

    };

    // 1001: 设置 alias，1002: 设置 tags
    private WeakHandler messageScheduler = new WeakHandler(new Handler.Callback() {

        // Dispatches by what: 1001 sets only the alias with tags null, and 1002 only the tags with
        // alias null, each reporting to its own callback. Every message returns true as handled.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    LogUtils.verbose(className, "Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, aliasCallback);
                    break;
                case 1002:
                    LogUtils.verbose(className, "Set tags in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, tagCallback);
                    break;
                default:
                    LogUtils.debug(className, "Unhandled msg - " + msg.what);
            }
            return true;
        }
    });


    /**
     * Sends message 1002 with no delay, so first updates and timeout retries go through the same
     * handler path.
     */
    public void setTags(Set<String> tags) {
        messageScheduler.sendMessage(1002, tags);
    }
}
