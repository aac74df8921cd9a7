package com.lorvotor.elementary.utils.task;

import android.support.annotation.NonNull;

/**
 * an AsyncTask that has almost no logic inside, it just defines the relationship between work and result.
 * @param <T> - <strong>Params</strong> for AsyncTask<br>
 * @param <V> - <strong>Result</strong> is the Result from the doInBackground-Method
 */
public class CallbackTask<T,V> extends MyAsyncTask<T,Void,V> {
	
	private TaskFunction<T,V> worker;
    private ResultCallback<V> resultCallback;
    private CancelCallback cancelCallback;

  
    
    /**
     * Both arguments are stored as given; the null checks below still guard each use.
     */
    public CallbackTask(@NonNull TaskFunction<T,V> worker,@NonNull ResultCallback<V> resultCallback) {
        this.worker = worker;
        this.resultCallback = resultCallback;
    }

    @Override
    protected void onCancelled() {
    	if (cancelCallback != null) {
    		cancelCallback.onCancel();
    	}
    }

    @Override
    protected V doInBackground(T... params) {
       
    	// Without a worker the task yields null, and resultCallback receives that null.
    	return (worker != null ? worker.process(params) : null);
    }
    
    @Override
    protected void onPostExecute(V result) {
    	// result may be null, which ResultCallback allows.
    	if (resultCallback != null) {
    		resultCallback.onResult(result);
    	}
    }
}
