/*
 * Fetches one model with executeSingle from the first From query passed, then hands it, or null,
 * to an optional ResultCallback. The second constructor adds a CancelCallback that is told when
 * the task is cancelled.
 */
package com.lorvotor.elementary.db;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.activeandroid.Model;
import com.activeandroid.query.From;
import com.lorvotor.elementary.utils.task.CancelCallback;
import com.lorvotor.elementary.utils.task.ResultCallback;
import com.lorvotor.elementary.utils.task.WeakTargetTask;

public class ModelTask<T extends Model> extends WeakTargetTask<From, Void, T, Context> {

	private ResultCallback<T> callback;
	private CancelCallback dialog;

	public ModelTask(@NonNull Context context,
		@Nullable ResultCallback<T> callback) {
		super(context);
		this.callback = callback;
	}

	public ModelTask(@NonNull Context context,
		@Nullable CancelCallback dialog,
		@Nullable ResultCallback<T> callback) {
		super(context);
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	protected T doInBackgroundOn(@NonNull Context context, @NonNull From... params) {
		T result = null;
		// Only params[0] is executed and any further queries are ignored; an empty array yields a
		// null result.
		if (params.length > 0) result = params[0].executeSingle();
		return result;
	}

	@Override
	protected void onPostExecuteOn(@NonNull Context context, @Nullable T result) {
		if (callback != null) callback.onResult(result);
	}

	@Override
	protected void onCancelledOn(@NonNull Context context) {
		// On cancel only the CancelCallback is told; the ResultCallback is not called from here.
		if (dialog != null) dialog.onCancel();
	}

}
