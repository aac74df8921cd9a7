/*
 * Receives a broadcast with a boolean "state" extra and passes it to the registered
 * FollowListener. A missing extra counts as false, and broadcasts that arrive before a listener is
 * set are dropped.
 */
package com.lorvotor.elementary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvotor.elementary.listener.FollowListener;

public class FollowReceiver extends BroadcastReceiver {
	public static String ACTION_UPDATE_FOLLOW_UI = "com.lorvotor.elementary.listener.UpdateFollowUi";
	private FollowListener followListener;
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean followState = intent.getBooleanExtra("state",false);
		if(followListener != null){
			followListener.onFollowStateChanged(followState);
		}
	}
	
	public void setFollowListener(FollowListener followListener){
		this.followListener = followListener;
	}
}
