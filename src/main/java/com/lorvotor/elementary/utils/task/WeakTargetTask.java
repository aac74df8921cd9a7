package com.lorvotor.elementary.utils.task;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * an abstract WeakTargetTask that executes its background work and redirects
 * the task-methods (doInBackground, onPostExecute and onCancelled) to the given
 * Target-Object over some subclass-Methods. The Target is kept as a
 * weak-Reference, so the WeakTargetTask does not prevent the target from being
 * garbage-collected. If the target is gone, none of the subclass-Methods is
 * called and the background work returns null.
 * 
 * @param <Params>
 * @param <Progress>
 * @param <Result>
 * @param <WeakTarget>
 */
public abstract class WeakTargetTask<Params, Progress, Result, WeakTarget>
		extends
			MyAsyncTask<Params, Progress, Result> {

	/**
	 * Only a weak reference, so the target can vanish between steps. Each hook re-reads it and
	 * skips the subclass method when it is gone.
	 */
	protected WeakReference<WeakTarget> targetRef;

	public WeakTargetTask(@NonNull WeakTarget targetObj) {
		targetRef = new WeakReference<WeakTarget>(targetObj);
	}

	/**
	 * These overrides are final so subclasses cannot bypass the liveness check. They override the
	 * *On hooks instead.
	 */
	@Override
	protected final void onCancelled() {
		WeakTarget obj = targetRef.get();
		if (obj != null) {
			onCancelledOn(obj);
		}
	}

	@Override
	protected final Result doInBackground(Params... params) {
		WeakTarget obj = targetRef.get();
		// Yields null without calling doInBackgroundOn once the target has been collected.
		return obj != null ? doInBackgroundOn(obj, params) : null;
	}

	@Override
	protected final void onPostExecute(Result result) {
		WeakTarget obj = targetRef.get();
		if (obj != null)
			onPostExecuteOn(obj, result);
	}

	/**
	 * do backgroundtask for the target (if its not GCed)
	 * 
	 * @param target
	 * @param params
	 * @return
	 */
	protected abstract Result doInBackgroundOn(WeakTarget target,
			Params... params);

	/**
	 * do something after onPostExecute on the target (if its not GCed)
	 * 
	 * @param result
	 */
	protected void onPostExecuteOn(WeakTarget target, Result result) {
	}

	/**
	 * do something after onCanceled on the target (if its not GCed)
	 */
	protected void onCancelledOn(WeakTarget target) {
	}

}
