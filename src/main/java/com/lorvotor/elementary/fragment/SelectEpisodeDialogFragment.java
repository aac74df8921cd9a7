/*
 * Episode picker dialog that reads the static videoList, currentSerie and currentVideo of
 * NewFeedFlowActivity, which must be set before the dialog's view is built. On every resume it
 * refills a sorted copy of the video list and shows it as a five-column grid or a one-column list,
 * chosen by the serie's play type. The switcher button uses the current column count as the mode
 * flag and redraws the same list in the other layout.
 */
package com.lorvotor.elementary.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.NewFeedFlowActivity;
import com.lorvotor.elementary.adapter.SelectEpisodeGridAdapter;
import com.lorvotor.elementary.adapter.SelectEpisodeListAdapter;
import com.lorvotor.elementary.api.AvatarSizes;
import com.lorvotor.elementary.model.Video;
import com.lorvotor.elementary.utils.ViewUtils;
import com.lorvotor.elementary.viewitems.ExpandableHeightGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectEpisodeDialogFragment extends DialogFragment {

	/**
	 * Activity taken in onCreate, used as the context for both adapters.
	 */
	private WeakReference<Context> contextRef;

	private ExpandableHeightGridView episodeGrid;
	private ImageView layoutSwitcher;
	private TextView unlockText;
	private TextView updateToText;

	/**
	 * Private sorted copy, cleared and refilled on each loadEpisodes so the static list is never
	 * reordered.
	 */
	private List<Video> videos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog2);

		contextRef = new WeakReference<Context>(getActivity());

		videos = new ArrayList<Video>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialogfragment_selectepisode, null, false);

		episodeGrid = (ExpandableHeightGridView) rootView.findViewById(R.id.dialogfragment_selectepisode_grid);
		ViewUtils.disableOverScroll(episodeGrid);

		unlockText = (TextView) rootView.findViewById(R.id.dialogfragment_selectepisode_unlock);
		updateToText = (TextView) rootView.findViewById(R.id.dialogfragment_selectepisode_update_to);
		layoutSwitcher = (ImageView) rootView.findViewById(R.id.dialogfragment_selectepisode_layout_switcher);

		updateToText.setText(NewFeedFlowActivity.currentSerie.update_to);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		loadEpisodes();

		layoutSwitcher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Five columns means grid mode, so a tap switches to the list; one column switches
				// back to the grid. The same sorted list is passed in both modes, and only the
				// adapter and column count change.
				if (episodeGrid.getNumColumns() == 5) {
					showEpisodes(videos, AvatarSizes.playOrderIds.get("倒播"));
				} else if (episodeGrid.getNumColumns() == 1) {
					showEpisodes(videos, AvatarSizes.playOrderIds.get("正播"));
				}
			}
		});
	}

	private void loadEpisodes() {
		videos.clear();
		videos.addAll(NewFeedFlowActivity.videoList);
		// Videos of the same type sort by episode number, so episodes 10 and 9 come out as 9, 10.
		// Across types, the type mapped to "预告" comes first and the others follow by ascending
		// type id.
		Collections.sort(videos, new Comparator<Video>() {
			@Override
			public int compare(Video lhs, Video rhs) {
				if (lhs.video_type == rhs.video_type) {
					return Integer.valueOf(lhs.episode).compareTo(Integer.valueOf(rhs.episode));
				} else {
					if (lhs.video_type == AvatarSizes.videoTypeIds.get("预告")) return -1;
					if (rhs.video_type == AvatarSizes.videoTypeIds.get("预告")) return 1;
					return Integer.valueOf(lhs.video_type).compareTo(Integer.valueOf(rhs.video_type));
				}
			}
		});

		// A play type matching neither id in showEpisodes leaves the grid without a new adapter.
		int playType = NewFeedFlowActivity.currentSerie.play_type;

		showEpisodes(videos, playType);
	}

	private void showEpisodes(final List<Video> episodes, int playType) {
		if (playType == AvatarSizes.playOrderIds.get("正播")) {
			layoutSwitcher.setImageResource(R.drawable.btn_selectepisode_list_layout_indicator);
			episodeGrid.setNumColumns(5);
			// The current video's id is passed to the adapter along with the list.
			episodeGrid.setAdapter(new SelectEpisodeGridAdapter(contextRef.get(), episodes, NewFeedFlowActivity.currentVideo.id));

		} else if (playType == AvatarSizes.playOrderIds.get("倒播")) {
			layoutSwitcher.setImageResource(R.drawable.btn_selectepisode_grid_layout_indicator);
			episodeGrid.setNumColumns(1);
			episodeGrid.setAdapter(new SelectEpisodeListAdapter(contextRef.get(), episodes, NewFeedFlowActivity.currentVideo.id));
		}
	}
}
