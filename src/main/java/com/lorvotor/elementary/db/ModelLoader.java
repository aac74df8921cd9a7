package com.lorvotor.elementary.db;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncStatusObserver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;

import com.activeandroid.Model;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * support V4. The list form of ModelLoader2: loads every row of the query and reloads when the
 * model's table (and, with observeRelated, the tables of related models) changes.
 *
 * @param <T>
 */
public class ModelLoader<T extends Model> extends AsyncTaskLoader<List<T>> {

	private From query;
	private Class<T> modelClass;
	private ContentResolver resolver;
	private ContentObserver observer;
	private boolean observeRelated;
	private Object statusHandle;
	private List<T> models;

	public ModelLoader(Context context, Class<T> modelClass, From query, boolean observeRelated) {
		super(context);
		this.query = query;
		this.modelClass = modelClass;
		this.resolver = context.getContentResolver();
		this.observeRelated = observeRelated;
	}

	/**
	 * Without a query, all rows of modelClass's table are loaded.
	 */
	@Override
	public List<T> loadInBackground() {
		if (query != null) {
			return query.execute();
		}
		return new Select().from(modelClass).execute();
	}

	/**
	 * Results arriving after a reset are dropped. While stopped, the list is only cached, and
	 * onStartLoading delivers it later.
	 */
	@Override
	public void deliverResult(List<T> data) {
		if (!isReset()) {
			this.models = data;
			if (isStarted()) {
				super.deliverResult(data);
			}
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		models = null;
		if (null != observer) {
			resolver.unregisterContentObserver(observer);
			ContentResolver.removeStatusChangeListener(statusHandle);
			statusHandle = null;
			observer = null;
		}
	}

	@Override
	protected void onStartLoading() {
		if (models != null) {
			deliverResult(models);
		}

		if (observer == null) {
			observer = new ContentObserver(new Handler(getContext().getMainLooper())) {
				@Override
				public void onChange(boolean selfChange) {
					onChange(selfChange, null);
				}

				@Override
				public void onChange(boolean selfChange, Uri uri) {
					onContentChanged();
				}
			};

			statusHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, new SyncStatusObserver() {
				@Override
				public void onStatusChanged(int which) {
					new Handler(getContext().getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							onContentChanged();
						}
					});
				}
			});

			ModelLoader2.registerObserver(resolver, modelClass, observeRelated, observer);
		}

		if (takeContentChanged() || models == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

}
