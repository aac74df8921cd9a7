package com.lorvotor.elementary.utils.task;

import android.support.annotation.Nullable;

/**
 * result may be null, for example when CallbackTask has no worker.
 */
public interface ResultCallback<V> {
	/**
	 * Receives the result of a task;
	 * @param result
	 */
	public void onResult(@Nullable V result);
}
