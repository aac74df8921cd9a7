/*
 * Hook that CallbackTask's onCancelled runs, if one is set.
 */
package com.lorvotor.elementary.utils.task;

public interface CancelCallback {
	public void onCancel();
}
