/*
 * Loads a single ActiveAndroid model on a background thread through the support AsyncTaskLoader.
 * The model comes from a caller-given From query or, when there is none, from a single-row select
 * on modelClass's table. On first start it registers a ContentObserver on the model's table,
 * optionally on related tables too, plus a sync status listener; both call onContentChanged on the
 * main thread so the loader reloads. The last result is cached and redelivered on restart, while
 * reset unregisters both listeners and drops the cache.
 */
package com.lorvotor.elementary.db;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncStatusObserver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;

import com.activeandroid.Model;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * support V4
 *
 * @param <T>
 */
public class ModelLoader2<T extends Model> extends AsyncTaskLoader {

	private From query;
	private Class<T> modelClass;
	private ContentResolver resolver;
	private ContentObserver observer;
	private boolean observeRelated;
	private Object statusHandle;
	private T model;

	@Override
	public void deliverResult(Object data) {
		// Framework delivery is routed through deliverModel, so each result is cached in model
		// before it reaches the client.
		deliverModel((T)data);
	}

	@Override
	public Object loadInBackground() {
		return loadModel();
	}

	public ModelLoader2(Context context, Class<T> modelClass, From query, boolean observeRelated) {
		super(context);
		this.query = query;
		this.modelClass = modelClass;
		this.resolver = context.getContentResolver();
		this.observeRelated = observeRelated;
	}

	public void deliverModel(T model) {
		// After reset, results are dropped. While stopped they are only cached, and the next
		// onStartLoading delivers them.
		if (!isReset()) {
			this.model = model;
			if (isStarted()) {
				super.deliverResult(model);
			}
		}
	}

	public T loadModel() {
		if (query != null) {
			return query.executeSingle();
		}
		return new Select().from(modelClass).executeSingle();
	}

	@Override
	protected void onReset() {
		super.onReset();
		// Any running load is cancelled before the cached model is cleared.
		onStopLoading();
		model = null;
		// observer and statusHandle are created together in onStartLoading, so a non-null observer
		// means both need releasing.
		if (null != observer) {
			resolver.unregisterContentObserver(observer);
			ContentResolver.removeStatusChangeListener(statusHandle);
			statusHandle = null;
			observer = null;
		}
	}

	@Override
	protected void onStartLoading() {
		if (model != null) {
			deliverModel(model);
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

			// A change in active sync status also triggers a reload, not only writes to the
			// observed tables.
			statusHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, new SyncStatusObserver() {
				@Override
				public void onStatusChanged(int which) {
					// Make sure this runs on the UI thread.
					new Handler(getContext().getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							onContentChanged();
						}
					});
				}
			});

			registerObserver(resolver, modelClass, observeRelated, observer);
		}

		// A reload runs when a change arrived while stopped or when nothing is cached. A query
		// that found nothing leaves model null, so it reloads on every start.
		if (takeContentChanged() || model == null) {
			forceLoad();
		}
	}

	/**
	 * Registers observer on the table of modelClass and, with observeRelated, on the tables of the
	 * models it relates to. ModelLoader, the list form, registers the same way.
	 */
	static void registerObserver(ContentResolver resolver, Class<? extends Model> modelClass,
			boolean observeRelated, ContentObserver observer) {
		// notifyForDescendants is true, so changes to any URI beneath the table's URI also fire
		// the observer.
		resolver.registerContentObserver(ContentProvider.createUri(modelClass, null), true, observer);

		if (observeRelated) {
			// Only fields declared on modelClass itself are checked, not inherited ones; each
			// field whose type is a Model subclass adds that table.
			for (Field field : modelClass.getDeclaredFields()) {
				Class<?> type = field.getType();
				if (Model.class.isAssignableFrom(type)) {
					resolver.registerContentObserver(ContentProvider.createUri(type.asSubclass(Model.class), null), true, observer);
				}
			}

			// Also support Method related models.
			for (Method method : modelClass.getDeclaredMethods()) {
				Class<?> type = method.getReturnType();
				if (Model.class.isAssignableFrom(type)) {
					resolver.registerContentObserver(ContentProvider.createUri(type.asSubclass(Model.class), null), true, observer);
				}
				else {
					// Handle Methods returning generifed collections of Models.
					Type returnType = method.getGenericReturnType();
					// For a return type such as List<Comment>, each type argument that is a Model
					// subclass gets its table observed.
					if (returnType instanceof ParameterizedType) {
						Type[] types = ((ParameterizedType)returnType).getActualTypeArguments();
						for (Type t : types) {
							Class<?> classType = (Class<?>)t;
							if (Model.class.isAssignableFrom(classType)) {
								resolver.registerContentObserver(ContentProvider.createUri(classType.asSubclass(Model.class), null), true, observer);
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void onStopLoading() {
		// Stopping only cancels the load in progress; the cached model is kept for the next start.
		cancelLoad();
	}

}
