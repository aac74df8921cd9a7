/*
 * Broadcast receiver that, on each broadcast, classifies the active connection as a NetState and
 * passes it to the most recently registered listener. Listeners sit in a static stack shared by
 * every receiver instance and are held weakly, so registering does not keep a listener alive.
 * Callers push with registerCallback and remove their own entry with unregisterCallback.
 */
package com.lorvotor.elementary.utils.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * 
 * @title 网络监听广播
 */
public class NetReceiver extends BroadcastReceiver {

	/**
	 * 
	 * @title 监听网络状态enum
	 */
	public enum NetState {
		NET_NO, NET_2G, NET_3G, NET_4G, NET_WIFI, NET_UNKNOWN
	}

	/**
	 * 
	 * @title 监听网络状态interface
	 */
	public interface NetStateListener {
		public void onNetStateChanged(NetState netState);
	}

	private static Stack<WeakReference<NetStateListener>> callbackStack = new Stack<WeakReference<NetStateListener>>();

	public static final void registerCallback(NetStateListener callback) {
		callbackStack.push(new WeakReference<NetReceiver.NetStateListener>(
				callback));
	}

	// Removes the most recent registration of the callback that is passed
	public static final void unregisterCallback(NetStateListener callback) {
		// The scan starts at the top, so a listener registered twice loses only its newest entry.
		// Comparison is by identity, so a null callback matches the first cleared reference.
		for (int i = callbackStack.size() - 1; i >= 0; i--) {
			if (callbackStack.get(i).get() == callback) {
				callbackStack.remove(i);
				break;
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the top entry is consulted. If its listener has been collected, no listener is told
		// about this broadcast.
		if (callbackStack.size() > 0) {
			WeakReference<NetStateListener> callbackReference = callbackStack
					.peek();
			if (callbackReference != null && callbackReference.get() != null) {
				callbackReference.get().onNetStateChanged(getNetState(context));
			}
		}
	}

	public NetState getNetState(Context context) {

		// Stays NET_NO when there is no active network or it is neither connected nor connecting.
		NetState netState = NetState.NET_NO;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (null != info && info.isConnectedOrConnecting()) {
			switch (info.getType()) {

			case ConnectivityManager.TYPE_MOBILE: { // 手机网络
				switch (info.getSubtype()) {

				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_IDEN: {
					netState = NetState.NET_2G;
					break;
				}

				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_UMTS: {
					netState = NetState.NET_3G;
					break;
				}

				case TelephonyManager.NETWORK_TYPE_LTE: {
					netState = NetState.NET_4G;
					break;
				}

				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				default: {
					netState = NetState.NET_UNKNOWN;
					break;
				}
				}
				// Without this break the mobile case would fall through into the WIFI case and
				// overwrite the result.
				break;
			}
			case ConnectivityManager.TYPE_WIFI: { // WIFI
				netState = NetState.NET_WIFI;
				break;
			}
			// Any other connection type, such as ethernet, is reported as NET_UNKNOWN.
			default: {

				netState = NetState.NET_UNKNOWN;
				break;
			}
			}
		}
		return netState;
	}

}
