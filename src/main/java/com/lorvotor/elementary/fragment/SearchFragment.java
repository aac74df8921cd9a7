/*
 * Search screen that starts two loads on the first resume of each view hierarchy: a loader for
 * stored keyword history and a Volley request for hot keywords. Typing fetches cached autocomplete
 * suggestions. The search button, a hot-word cell, an autocomplete row or a history row each fill
 * the edit box and lead to performSearch, which stores the keyword in the background and requests
 * results. Three panels (autocompleteList, searchResultList and containerParent) are shown and
 * hidden by each response, and the text watcher reads their visibility to decide whether to fetch
 * suggestions. Callbacks reach the host activity through a weak reference and skip their UI work
 * once it is gone. Loaded history is sorted newest first into keywordHistory and drawn by
 * ShowHistoryTask.
 */
package com.lorvotor.elementary.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.activity.NewFeedFlowActivity;
import com.lorvotor.elementary.adapter.AutocompleteAdapter;
import com.lorvotor.elementary.adapter.HotKeywordAdapter;
import com.lorvotor.elementary.adapter.SearchHistoryAdapter;
import com.lorvotor.elementary.adapter.SearchResultAdapter;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.db.ModelLoader;
import com.lorvotor.elementary.event.BackPressEvent;
import com.lorvotor.elementary.model.KeyWord_History;
import com.lorvotor.elementary.modelAdapter.JsonSearchResult;
import com.lorvotor.elementary.modelAdapter.JsonSearchSerie;
import com.lorvotor.elementary.utils.DateUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.net.NetworkUtils;
import com.lorvotor.elementary.utils.net.ResponseCallback;
import com.lorvotor.elementary.utils.net.VolleyHelper;
import com.lorvotor.elementary.utils.task.MyAsyncTask;
import com.lorvotor.elementary.utils.task.WeakTargetTask;
import com.lorvotor.elementary.viewitems.AdapterableLinearLayout;
import com.lorvotor.elementary.viewitems.GridLinearLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tendcloud.tenddata.TCAgent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;

public class SearchFragment extends Fragment {
	/**
	 * Used as the log tag and as the sender name in the BackPressEvent posted by the left button.
	 */
	private static final String TAG = "com.lorvotor.elementary.fragment.SearchFragment";

	/**
	 * Loader id in the host activity's support LoaderManager, not the fragment's, so it must not
	 * clash with other loaders of that activity.
	 */
	private static final int KEYWORD_HISTORY_LOADER = 5;

	/**
	 * Weak so that requests and tasks finishing after the activity is gone find null and skip
	 * their UI work; re-read in onCreateView because the instance is retained.
	 */
	private WeakReference<FragmentActivity> activityRef;

	private View rootView;
	private View leftButton;
	private View rightButton;
	private EditText searchEdit;
	private ImageView clearButton;
	private View containerParent;
	private AdapterableLinearLayout autocompleteList;
	private AdapterableLinearLayout searchResultList;
	private GridLinearLayout hotKeywordGrid;
	private AdapterableLinearLayout historyList;
	private View showMoreDivider;
	private View showMoreHistoryLayout;
	private TextView showMoreHistoryText;
	private ImageView showMoreHistoryImg;

	private HistoryLoaderCallbacks historyLoaderCallbacks;

	/**
	 * Turned true by the 'more' row; from then on ShowHistoryTask lists every entry, and nothing
	 * in this class sets it back to false.
	 */
	private boolean expanded = false;
	/**
	 * Sorted copy of the stored history, filled by HistoryLoaderCallbacks.showHistory and handed
	 * again to ShowHistoryTask when the 'more' row is tapped; null until the first load finishes.
	 */
	private List<KeyWord_History> keywordHistory;

	/** set once the fragment has been paused, cleared when views are created; initial data is only loaded while clear */
	private boolean paused = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A retained instance survives activity re-creation without onCreate running again, which
		// is why onCreateView refreshes activityRef.
		setRetainInstance(true);

		activityRef = new WeakReference<FragmentActivity>(getActivity());

		historyLoaderCallbacks = new HistoryLoaderCallbacks();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search, null, false);

		// A retained fragment can be attached to a new activity, so the reference is taken again
		// for every new view hierarchy.
		activityRef = new WeakReference<FragmentActivity>(getActivity());
		// Re-enables loadInitialData for these fresh views; onPause sets the flag again.
		paused = false;

		leftButton = rootView.findViewById(R.id.fragment_search_left);
		searchEdit = (EditText) rootView.findViewById(R.id.fragment_search_center);
		clearButton = (ImageView) rootView.findViewById(R.id.fragment_search_clear_input);
		rightButton = rootView.findViewById(R.id.fragment_search_right);

		autocompleteList = (AdapterableLinearLayout) rootView.findViewById(R.id.fragment_search_autocomplete_list);
		searchResultList = (AdapterableLinearLayout) rootView.findViewById(R.id.fragment_search_searchresult_list);

		containerParent = rootView.findViewById(R.id.fragment_search_container_parent);

		historyList = (AdapterableLinearLayout) rootView.findViewById(R.id.fragment_search_history_list);

		showMoreDivider = rootView.findViewById(R.id.fragment_search_show_more_divider);
		showMoreHistoryLayout = rootView.findViewById(R.id.fragment_search_show_more_history);
		showMoreHistoryText = (TextView) rootView.findViewById(R.id.fragment_search_show_more_history_txt);
		showMoreHistoryImg = (ImageView) rootView.findViewById(R.id.fragment_search_show_more_history_img);

		hotKeywordGrid = (GridLinearLayout) rootView.findViewById(R.id.fragment_search_hotkeyword_grid);

		return rootView;
	}

	/**
	 * Called from every onResume but only acts before the first pause after the views are created,
	 * so the history loader and the hot-word request start once per view hierarchy.
	 */
	private void loadInitialData() {
		if (!paused) {
			initHistoryLoader();
			acquireHotWord();
		}
	}

	private void acquireHotWord() {
		// GET request for hot keywords; the body is expected as a bracketed, comma-separated list.
		StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiUrls.recommendedSearchUrl(), new Response.Listener <String>() {
			@Override
			public void onResponse(String response) {
				handleHotKeywords(response);
			}
			private void handleHotKeywords(final String response) {
				// Skips everything if the activity was collected before the response arrived.
				if (activityRef != null && activityRef.get() != null) {
					LogUtils.debug(TAG, "acquireHotWord() response == " + response);

					// A body of two characters or fewer, such as "[]", means no keywords, and only
					// a log line is written.
					if (response.length() > 2) {
						autocompleteList.setVisibility(View.GONE);
						searchResultList.setVisibility(View.GONE);

						containerParent.setVisibility(View.VISIBLE);

						// Strips the outer brackets and splits on commas without parsing the
						// quotes, so ["a","b"] becomes the cells "a" and "b" still wrapped in
						// double quotes; the click handler removes them.
						final String[] keywords = response.substring(1, response.length()-1).split(",");
						hotKeywordGrid.setVerticalDividerViewRes(R.layout.component_vertical_divider_313131);
						hotKeywordGrid.setAdapter(new HotKeywordAdapter(activityRef.get(), keywords));
						hotKeywordGrid.setOnCellClickListener(new GridLinearLayout.OnCellClickListener() {
							@Override
							public void onCellClick(View cellView, int position) {
								if (activityRef != null && activityRef.get() != null) {
									cellView.setAnimation(AnimationUtils.loadAnimation(activityRef.get(), R.anim.anim_alpha));

									// The position is used directly as an index into the same
									// keywords array given to the adapter.
									String hotWord = keywords[position];
									// setText runs the text watcher at once, while containerParent
									// is still visible, so it may also start an autocomplete
									// request before the panel is hidden and the search begins.
									searchEdit.setText(hotWord.replace("\"", ""));

									containerParent.setVisibility(View.GONE);

									performSearch();
								}
							}
						});
					} else {
						LogUtils.debug(TAG, "hot_keyword acquire failed");
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
		Application.getInstance().getRequestQueue().add(stringRequest);
	}

	private void performSearch() {
		// Trimmed once so the stored history entry and the search request use the same text.
		final String query = searchEdit.getText().toString().trim();
		// The history row is written on a background thread with the current time as a UTC
		// timestamp; the search request below is sent without waiting for it.
		MyAsyncTask.runInBackground(new Runnable() {
			@Override
			public void run() {
				KeyWord_History keyword_history = new KeyWord_History(query, DateUtils.localTimeAsUtcTimestamp());
				keyword_history.update();
			}
		});

		// The URL combines the query with the session's account id and is encoded before use; this
		// StringRequest constructor, which takes no method argument, sends a GET.
		StringRequest stringRequest = new StringRequest(VolleyHelper.encodeUrl(ApiUrls.searchUrl(query, Application.getInstance().getSession().accountid)), new Response.Listener <String>() {
			@Override
			public void onResponse(String response) {
				handleSearchResult(response);
			}
			private void handleSearchResult(final String response) {
				if (activityRef != null && activityRef.get() != null) {
					LogUtils.debug(TAG, "search() response == " + response);

					// As with hot keywords, a body of two characters or fewer counts as no results
					// and is reported with a toast.
					if (response.length() > 2) {
						Gson gson = new Gson();
						Type type = new TypeToken<JsonSearchResult>(){}.getType();
						// Parsed with Gson; result is captured by the click listener below.
						final JsonSearchResult result = gson.fromJson(response, type);

						autocompleteList.setVisibility(View.GONE);
						searchResultList.setVisibility(View.VISIBLE);

						containerParent.setVisibility(View.GONE);

						searchResultList.setAdapter(new SearchResultAdapter(activityRef.get(), result));
						searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								// The row position indexes result.series; the chosen serie goes
								// into an inner bundle under EXTRA, and that bundle goes into the
								// intent under BECON_OF_BUNDLE.
								bundle.putParcelable(JsonSearchSerie.EXTRA, result.series.get(position));
								intent.putExtra(JsonSearchSerie.BECON_OF_BUNDLE, bundle);
								intent.setClass(activityRef.get(), NewFeedFlowActivity.class);
								activityRef.get().startActivity(intent);
							}
						});
					} else {
						Toast.makeText(activityRef.get(), "搜索结果为空", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
		Application.getInstance().getRequestQueue().add(stringRequest);
	}

	private void initHistoryLoader() {
		if (activityRef != null && activityRef.get() != null) {
			Loader loader = activityRef.get().getSupportLoaderManager().getLoader(KEYWORD_HISTORY_LOADER);
			// An existing loader that is already started is left alone; otherwise initLoader
			// either reconnects the existing loader to historyLoaderCallbacks or creates one
			// through onCreateLoader, and results arrive in onLoadFinished.
			if (loader != null) {
				if (activityRef.get().getSupportLoaderManager().getLoader(KEYWORD_HISTORY_LOADER).isStarted()) {
					LogUtils.debug(TAG, "KEYWORD_HISTORY_LOADER is already started");
				} else {
					activityRef.get().getSupportLoaderManager().initLoader(KEYWORD_HISTORY_LOADER, null, historyLoaderCallbacks);
				}
			} else {
				activityRef.get().getSupportLoaderManager().initLoader(KEYWORD_HISTORY_LOADER, null, historyLoaderCallbacks);
			}
		}
	}

	/**
	 * Runs only when the network is available; failures are ignored, and a cached answer (onError)
	 * is shown like a fresh one. The body has the
	 * same bracketed format, and "[]" means no suggestions.
	 */
	private void loadAutoComplete() {
		if (activityRef != null && activityRef.get() != null) {
			if (NetworkUtils.isNetworkAvailable(activityRef.get())) {
				// The trimmed text is read when the request is issued, not when the response comes
				// back.
				Application.getInstance().getWithCache(ApiUrls.autoCompleteUrl(searchEdit.getText().toString().trim()), new ResponseCallback() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseBody) {
						LogUtils.debug(TAG, "autoComplete() response == " + responseBody);
						if (responseBody.length() <= 2) {
							LogUtils.debug(TAG, "自动补全没有任何结果");
						} else {
							String jsArray = responseBody.substring(1, responseBody.length()-1);
							if (activityRef.get() != null) {
								final List<String> keywords = new ArrayList<String>();
								// items keeps each piece with its quotes; the adapter gets a copy
								// in keywords, while the click handler reads items at the same
								// position.
								final String[] items = jsArray.split(",");
								for (int i = 0; i<items.length; i++)
									keywords.add(items[i]);

								if (activityRef != null && activityRef.get() != null) {
									autocompleteList.setVisibility(View.VISIBLE);
									// Only the suggestions are shown, so further typing fetches
									// new ones (second branch of the text watcher).
									searchResultList.setVisibility(View.GONE);

									containerParent.setVisibility(View.GONE);

									AutocompleteAdapter adapter = new AutocompleteAdapter(activityRef.get(), keywords);
									autocompleteList.setVerticalDividerViewRes(R.layout.component_vertical_divider_313131);
									autocompleteList.setAdapter(adapter);
									autocompleteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
											// Quotes are removed before filling the box, then the
											// search button is clicked in code so its empty-text
											// check and performSearch run.
											searchEdit.setText(items[position].replace("\"",""));
											rightButton.performClick();
										}
									});
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {

					}
					@Override
					public void onError(String message) { onSuccess(200, null, message); }
				});
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start here and page end in onPause use the same page name.
		TCAgent.onPageStart(activityRef.get(), "PostLFg");
		com.d.a.b.a("PostLFg");

		// Does nothing after the first pause for these views.
		loadInitialData();

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing its own listener makes further taps do nothing until the next onResume
				// sets a new one, so only one back event is posted.
				v.setOnClickListener(null);
				EventBus.getDefault().post(new BackPressEvent(TAG, "com.lorvotor.elementary.activity.SearchActivity"));
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text makes the watcher hide both lists and show containerParent again.
				searchEdit.setText("");
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override public void afterTextChanged(Editable s) {
				LogUtils.debug(TAG, "s.tostring() == " + s.toString());

				// Each of the three non-empty branches requires one exact panel state: only
				// containerParent visible, only the autocomplete list visible, or only the result
				// list visible. Any other mix, such as all three hidden, fetches nothing. setText
				// calls from the click handlers also pass through here synchronously.
				if (s.toString().trim().length() > 0 && autocompleteList.getVisibility() != View.VISIBLE && searchResultList.getVisibility() != View.VISIBLE && containerParent.getVisibility() == View.VISIBLE) {
					loadAutoComplete();
				} else if (s.toString().trim().length() > 0 && autocompleteList.getVisibility() == View.VISIBLE && searchResultList.getVisibility() != View.VISIBLE && containerParent.getVisibility() != View.VISIBLE) {
					loadAutoComplete();
				} else if (s.toString().trim().length() > 0 && autocompleteList.getVisibility() != View.VISIBLE && searchResultList.getVisibility() == View.VISIBLE && containerParent.getVisibility() != View.VISIBLE) {
					loadAutoComplete();
				} else if (s.toString().trim().length() == 0) {
					autocompleteList.setVisibility(View.GONE);
					searchResultList.setVisibility(View.GONE);

					containerParent.setVisibility(View.VISIBLE);
				}
				// Keeps the cursor after the last character, including after setText from code.
				searchEdit.setSelection(s.length());
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(activityRef.get(), R.anim.anim_alpha));
				// Blank or whitespace-only input shows a toast instead of searching; the
				// autocomplete click relies on this check.
				if (searchEdit.getText().toString().trim().length() > 0) {
					performSearch();
				} else {
					Toast.makeText(activityRef.get(), "搜索词不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(activityRef.get(), "PostLFg");
		com.d.a.b.b("PostLFg");

		// Reset only when views are created, so later resumes with the same views skip loadInitialData.
		paused = true;
	}

	/**
	 * Deletes every KeyWord_History row inside one ActiveAndroid transaction on a background
	 * thread; the context target is not used.
	 */
	private final class ClearHistoryTask extends WeakTargetTask <Void, Void, Void, Context> {
		public ClearHistoryTask(Context ctx) {
			super(ctx);
		}
		@Override
		protected Void doInBackgroundOn(Context target, Void... params) {
			ActiveAndroid.beginTransaction();
			new Delete().from(KeyWord_History.class).execute();
			// Marking the transaction successful before ending it is what commits the delete;
			// ending without this mark rolls it back.
			ActiveAndroid.setTransactionSuccessful();
			ActiveAndroid.endTransaction();
			return null;
		}
	}

	/**
	 * Its background step only turns a null list into an empty one; onPostExecuteOn picks the
	 * layout. One to three entries are all shown with a red clear row. With four or more, the
	 * collapsed state shows the first three and a 'more' row; tapping that row sets expanded and
	 * runs the task again to show every entry with the clear row.
	 */
	private class ShowHistoryTask extends WeakTargetTask <List<KeyWord_History>, Void, List<KeyWord_History>, Context> {
		public ShowHistoryTask(Context cxt) {
			super(cxt);
		}
		@Override
		protected List<KeyWord_History> doInBackgroundOn(Context cxt, List<KeyWord_History>... params) {
			List<KeyWord_History> keywordHistory = params[0] == null ? new ArrayList<KeyWord_History>() : params[0];
			return keywordHistory;
		}
		@Override
		protected void onPostExecuteOn(final Context cxt, final List<KeyWord_History> keywordHistory) {
			if (keywordHistory.size() > 0) {
				if (keywordHistory.size() < 4) {
					showMoreDivider.setVisibility(View.VISIBLE);
					historyList.setVisibility(View.VISIBLE);
					historyList.setVerticalDividerViewRes(R.layout.component_vertical_divider_313131);
					historyList.setAdapter(new SearchHistoryAdapter(activityRef.get(), keywordHistory));

					showMoreHistoryText.setText("清空搜索历史");
					showMoreHistoryText.setTextColor(activityRef.get().getResources().getColor(R.color.head_bar_red));
					showMoreHistoryImg.setVisibility(View.GONE);
					showMoreHistoryLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The row drops its listener so a second tap cannot start another
							// delete; the divider and list are hidden before the delete finishes.
							v.setOnClickListener(null);

							showMoreDivider.setVisibility(View.GONE);
							historyList.setVisibility(View.GONE);

							new ClearHistoryTask(activityRef.get()).execute();
						}
					});
				} else if (keywordHistory.size() > 3) {
					// Example: with five entries and expanded false, the else branch shows
					// subList(0, 3); tapping 'more' reruns the task, and this branch shows
					// subList(0, 5).
					if (expanded) {
						int visibleHistoryCount = keywordHistory.size();

						showMoreDivider.setVisibility(View.VISIBLE);
						historyList.setVisibility(View.VISIBLE);
						historyList.setVerticalDividerViewRes(R.layout.component_vertical_divider_313131);
						historyList.setAdapter(new SearchHistoryAdapter(activityRef.get(), keywordHistory.subList(0, visibleHistoryCount)));

						showMoreHistoryText.setText("清空搜索历史");
						showMoreHistoryText.setTextColor(activityRef.get().getResources().getColor(R.color.head_bar_red));
						showMoreHistoryImg.setVisibility(View.GONE);
						showMoreHistoryLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								v.setOnClickListener(null);
								historyList.setVisibility(View.GONE);
								new ClearHistoryTask(activityRef.get()).execute();
							}
						});
					} else {
						historyList.setVerticalDividerViewRes(R.layout.component_vertical_divider_313131);
						historyList.setAdapter(new SearchHistoryAdapter(activityRef.get(), keywordHistory.subList(0, 3)));

						showMoreHistoryText.setText("更多搜索历史");
						showMoreHistoryText.setTextColor(activityRef.get().getResources().getColor(R.color.wenzi_font_color_9));
						showMoreHistoryImg.setVisibility(View.VISIBLE);
						showMoreHistoryLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								v.setOnClickListener(null);
								expanded = true;
								// Runs on the default executor with the fragment's keywordHistory,
								// the same sorted list showHistory produced.
								new ShowHistoryTask(activityRef.get()).execute(new List[]{SearchFragment.this.keywordHistory});
							}
						});
					}
				}
				// Set for every non-empty layout; it indexes the full list given to this task,
				// which matches the visible rows because each subList starts at 0.
				historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String keyword = keywordHistory.get(position).keyword;
						searchEdit.setText(keyword.replace("\"", ""));

						// The result panel is made visible before the request finishes; setText
						// above has already run the text watcher with the earlier panel state.
						autocompleteList.setVisibility(View.GONE);
						searchResultList.setVisibility(View.VISIBLE);
						containerParent.setVisibility(View.GONE);
						performSearch();
					}
				});
			} else if (keywordHistory.size() == 0) {
				showMoreHistoryText.setText("搜索历史为空");
				showMoreHistoryText.setTextColor(activityRef.get().getResources().getColor(R.color.wenzi_font_color_9));

				showMoreDivider.setVisibility(View.GONE);
				showMoreHistoryImg.setVisibility(View.GONE);
			}
		}
	}

	private final class HistoryLoaderCallbacks implements LoaderManager.LoaderCallbacks <List<KeyWord_History>> {
		@Override
		public void onLoadFinished(Loader<List<KeyWord_History>> loader, List<KeyWord_History> keywordHistory) {
			showHistory (loader, keywordHistory);
		}
		@Override
		public Loader<List<KeyWord_History>> onCreateLoader(int id, Bundle args) {
			// Selects every KeyWord_History row through ModelLoader, using the activity as
			// context.
			return new ModelLoader<KeyWord_History>(activityRef.get(), KeyWord_History.class, new Select().from(KeyWord_History.class), false);
		}
		@Override
		public void onLoaderReset(Loader loader) {}
		/**
		 * Sorts the delivered list in place, newest first, copies it into keywordHistory and draws
		 * it with ShowHistoryTask on the application's thread pool; a null or empty result clears
		 * keywordHistory so the task shows the empty state.
		 */
		protected void showHistory (Loader<List<KeyWord_History>> loader, List<KeyWord_History> histories) {
			if (activityRef != null && activityRef.get() != null) {
				if (histories != null && histories.size() > 0) {
					Collections.sort(histories, new Comparator <KeyWord_History>() {
						@Override
						public int compare(KeyWord_History lhs, KeyWord_History rhs) {
							// reversed date order: newest first
							return -DateUtils.compareIsoDates(lhs.created_at, rhs.created_at);
						}
					});

					// clear and addAll keep the same list object, so the list passed to the task
					// and read later by the 'more' row is the field's own list.
					if (keywordHistory == null)
						keywordHistory = new ArrayList<KeyWord_History>();
					keywordHistory.clear();
					keywordHistory.addAll(histories);
					new ShowHistoryTask(activityRef.get()).executeOnExecutor(Application.getInstance().getThreadPool(), new List[]{keywordHistory});
				} else {
					if (keywordHistory == null)
						keywordHistory = new ArrayList<KeyWord_History>();
					keywordHistory.clear();
					new ShowHistoryTask(activityRef.get()).executeOnExecutor(Application.getInstance().getThreadPool(), new List[]{keywordHistory});
				}
			}
		}
	}
}
