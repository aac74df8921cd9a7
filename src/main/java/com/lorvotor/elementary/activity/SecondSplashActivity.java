/*
 * Shows a splash screen, sometimes with a locally stored startup picture, then opens either the
 * main tabs or the sign-in screen. onCreate records the start time and creates the progress
 * dialog. When preferences point to a stored picture, onCreate also runs a lookup and check on the
 * application thread pool, and the result callback either loads the picture with Picasso or hides
 * the image view. Each onResume checks the network. If it is connected, message 4 is posted to the
 * handler, which schedules navigation. If not, a modal dialog appears. onPause cancels pending
 * navigation, and the static fields are reassigned by every onCreate and read by the static
 * runnable.
 */
package com.lorvotor.elementary.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;

import com.activeandroid.query.Select;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.fragment.ProgressDialogFragment;
import com.lorvotor.elementary.model.Config;
import com.lorvotor.elementary.model.startup.MyFile;
import com.lorvotor.elementary.utils.ActivityStack;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.SharedPrefsUtils;
import com.lorvotor.elementary.utils.StatusBarUtil;
import com.lorvotor.elementary.utils.WeakHandler;
import com.lorvotor.elementary.utils.file.FileSizeUtils;
import com.lorvotor.elementary.utils.net.NetworkUtils;
import com.lorvotor.elementary.utils.task.CallbackTask;
import com.lorvotor.elementary.utils.task.ResultCallback;
import com.lorvotor.elementary.utils.task.TaskFunction;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.prefs.BackingStoreException;

public class SecondSplashActivity extends InstrumentedActivity {

	private ImageView adImage;

	private final int splashDelay = 1000 ;

	/**
	 * Holds the current instance from onCreate so the static runnable and the dialog builders can
	 * use it.
	 */
	private static Context context;

	/**
	 * Wall-clock time of onCreate, used by message 4 to work out how long the splash has already
	 * been shown.
	 */
	private static long startTime;

	private boolean started = false;

	private static Config config;

	/**
	 * Recreated in each onCreate, shown when message 4 arrives and dismissed in onPause.
	 */
	private static ProgressDialogFragment progressDialog;

	/**
	 * Reads the static context set in onCreate, so it may only run after onCreate. Without a
	 * session the sign-in screen opens.
	 */
	private static final Runnable navigateToMainRunnable = new Runnable(){
		@Override
		public void run() {
			Intent intent = new Intent();
			if (Application.getInstance().getSession() != null) {
				intent.setClass(context,NewTabMainActivity.class);
			} else {
				intent.setClass(context, LoginActivity.class);
			}
			context.startActivity(intent);
		}
	};

	/**
	 * Switches on msg.what: 4 moves on to navigation, 0 shows the exit-only error dialog and 3
	 * shows a no-network toast. Any other code is consumed silently because handleMessage returns
	 * true.
	 */
	private final WeakHandler messageHandler = new WeakHandler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 4:
				LogUtils.debug("INIT_FINISH");
				if (progressDialog != null) {
					progressDialog.show(getFragmentManager(),"com.lorvotor.elementary.fragment.ProgressDialog");
				}
				long finishTime = System.currentTimeMillis();

				// keep the splash visible for at least two seconds
				long disTime = finishTime - startTime;
				// For example, if init finishes 700 ms after onCreate, navigation is delayed by
				// 1300 ms; at 2500 ms it is posted at once.
				if (disTime < 2000) {
					messageHandler.postDelayed(navigateToMainRunnable, 2000 - disTime);
				}else {
					messageHandler.post(navigateToMainRunnable);
				}

				break;

			case 0:
				LogUtils.debug("INIT_FAILURE");
				showErrorDialog();
				break;


			case 3:
				LogUtils.debug("INIT_NO_NETWORK");
				Toast.makeText(context, R.string.no_available_network, Toast.LENGTH_SHORT).show();

				break;
			}
			return true;
		}

	});

	/**
	 * Not cancelable, so the only way out is Exit, which finishes every activity on the stack and
	 * then kills the process.
	 */
	private void showErrorDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context)
		.setTitle("提示")
		.setMessage("出现错误，无法正常获取数据")
		.setCancelable(false)
		.setNegativeButton("退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ActivityStack.getInstance().finishAll();
				Application.getInstance().killApp();
			}
		});
		AlertDialog darlog = dialog.create();
		darlog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().push(this);
		context = this;
		progressDialog = new ProgressDialogFragment();
		StatusBarUtil.setTranslucent(this,true);

		setContentView(R.layout.activity_splash_second);

		adImage = (ImageView) this.findViewById(R.id.activity_splash_second_img);

		config = new Config();

		startTime = System.currentTimeMillis();

		// The stored picture is tried only when external storage is mounted, the preference flag
		// is set and the stored row id is positive; otherwise no lookup runs.
		if (FileSizeUtils.isSdcardMounted() && SharedPrefsUtils.getBoolean(this, "IS_START_PIC_FROM_NET")
				&& SharedPrefsUtils.getInt(this, "ID_OF_START_PIC_FROM_NET") > 0) {

			new CallbackTask<Void, MyFile>(new TaskFunction<Void, MyFile>() {

				@Override
				public MyFile process(@Nullable Void... params) {
					// Runs on a pool thread and reads the single row whose _id equals the stored
					// preference id; a missing row returns null.
					MyFile localFile = new Select().from(MyFile.class)
							.where("_id = ?", SharedPrefsUtils.getInt(context, "ID_OF_START_PIC_FROM_NET"))
							.executeSingle();
					if (localFile != null) {
						LogUtils.debug("md5 of cover_from_net: "+localFile.md5_value);
						try {
							// only use the downloaded picture if it still exists and its checksum matches
							if (!FileSizeUtils.isFileExist(localFile.local_uri) || !com.c.a.a.a.b.a_2.b(new FileInputStream(localFile.local_uri)).equals(localFile.md5_value)) {
								localFile = null;
							}
						} catch (BackingStoreException e) {
							e.printStackTrace();
							localFile = null;
						} catch (IOException e) {
							e.printStackTrace();
							localFile = null;
						}


					}

					return localFile;
				}

			}, new ResultCallback<MyFile>() {
				@Override
				public void onResult(@Nullable MyFile result) {
					// A null result means the row was missing or failed the check, and the image
					// view is then removed from the layout.
					if (result != null) {
						LogUtils.debug("try to load the ad_pic");
						Picasso.with(context)
							   .load(new File(result.local_uri))
							   .into(adImage, new Callback.EmptyCallback() {
									@Override
									public void onSuccess() {
										LogUtils.debug("success load the ad_pic");
									}
								});
					}else {
						LogUtils.debug("there is something wrong with the ad_pic");
						adImage.setVisibility(View.GONE);
					}

				}
			}).executeOnExecutor(Application.getInstance().getThreadPool(), new Void[0]);

		}else {
			LogUtils.debug("no the ad_pic yet");
		}

	}

	/**
	 * Connected: postInitMessages schedules navigation. Offline with a session: the dialog offers
	 * Continue, which only closes it, or Exit. Offline without a session: the dialog offers Exit
	 * only.
	 */
	private void checkNetwork() {
		if (NetworkUtils.isConnected(context)) {
			postInitMessages();
		}else {
			if (Application.getInstance().getSession() != null) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context)
				.setTitle("网络提示")
				.setMessage("现在没有可用的网络,部分功能将不能正常使用")
				.setCancelable(false)
				.setPositiveButton("继续", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ActivityStack.getInstance().finishAll();
						Application.getInstance().killApp();
					}
				});
				AlertDialog darlog = dialog.create();
				darlog.show();
			}else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context)
				.setTitle("网络提示")
				.setMessage("现在没有可用的网络")
				.setCancelable(false)
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ActivityStack.getInstance().finishAll();
						Application.getInstance().killApp();
					}
				});
				AlertDialog darlog = dialog.create();
				darlog.show();
			}
		}
	}

	private void postInitMessages() {
		// Clearing any queued message 4 and any pending navigation first means repeated onResume
		// calls leave at most one navigation scheduled.
		messageHandler.removeMessages(4);
		messageHandler.removeCallbacks(navigateToMainRunnable);
		messageHandler.sendEmptyMessage(4);

	}

	@Override
	public void onResume() {
		super.onResume();
		com.d.a.b.b(this);
		TCAgent.onResume(this);

		checkNetwork();

	}

	@Override
	public void onPause() {
		super.onPause();
		com.d.a.b.a(this);
		TCAgent.onPause(this);
		// Navigation is cancelled while paused; the next onResume schedules it again through
		// checkNetwork.
		messageHandler.removeCallbacks(navigateToMainRunnable);
		// Dismissing only when the tag is found avoids acting on a dialog fragment that was never
		// added.
		if (getFragmentManager().findFragmentByTag("com.lorvotor.elementary.fragment.ProgressDialog") != null) {
			progressDialog.dismiss();
		}

	}

}
