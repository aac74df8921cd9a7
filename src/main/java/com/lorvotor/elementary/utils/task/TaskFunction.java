package com.lorvotor.elementary.utils.task;

import android.support.annotation.Nullable;

/**
 * Work that a task runs in the background.
 * @param <P> type of the params
 * @param <R> type of the result
 */ 
public interface TaskFunction<P,R> {
		/**
		 * Called from CallbackTask.doInBackground. params may be null.
		 */
		public abstract R process(@Nullable P... params);

}
