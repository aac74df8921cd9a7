/*
 * Runs a From query's execute() off the main thread through WeakTargetTask, with a Context as the
 * target, and hands the resulting list to an optional callback.
 */
package com.lorvotor.elementary.db;

import android.content.Context;
import android.support.annotation.Nullable;

import com.activeandroid.Model;
import com.activeandroid.query.From;
import com.lorvotor.elementary.utils.task.ResultCallback;
import com.lorvotor.elementary.utils.task.WeakTargetTask;

import java.util.List;

/**
 * target querying task
 */
public class ModelQueryTask<T extends Model> extends WeakTargetTask<From, Void, List<T>, Context> {

	private ResultCallback<List<T>> callback;

	public ModelQueryTask(Context context,
		@Nullable ResultCallback<List<T>> callback) {
		super(context);
		this.callback = callback;
	}

	@Override
	protected List<T> doInBackgroundOn(Context target, From... params) {
		List<T> result = null;
		// Only the first query runs. With no params the result stays null, and null is what the
		// callback then receives.
		if (params != null && params.length > 0) result = params[0].execute();
		return result;
	}

	@Override
	protected void onPostExecuteOn(Context target, @Nullable List<T> result) {
		if (callback != null) callback.onResult(result);
	}

}
