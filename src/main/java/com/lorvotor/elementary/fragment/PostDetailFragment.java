/*
 * Displays one post passed as a Parcelable under "KEY_4_POST": the author's avatar and name, an
 * HTML body, and a grid of picture thumbnails that opens a fullscreen gallery. onCreate reads the
 * post and onCreateView only looks up the views. onResume reports the page start and then calls
 * showPost, so the views are refilled each time the fragment returns; onPause reports the page
 * end. The host activity is held through a weak reference, and get() is called wherever a Context
 * is needed.
 */
package com.lorvotor.elementary.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.FullscreenGalleryActivity;
import com.lorvotor.elementary.adapter.AccessoryAdapter;
import com.lorvotor.elementary.modelAdapter.JsonPost;
import com.lorvotor.elementary.utils.ColorUtil;
import com.lorvotor.elementary.viewitems.ExpandableEmojiTextView;
import com.lorvotor.elementary.viewitems.ExpandableHeightGridView;
import com.lorvotor.elementary.viewitems.TopAlignedTextView;
import com.google.common.base.Strings;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tendcloud.tenddata.TCAgent;

import java.lang.ref.WeakReference;
import java.util.List;

public class PostDetailFragment extends Fragment {

    /**
     * Taken in onCreate; each use calls get() and passes the result on directly.
     */
    private WeakReference<FragmentActivity> activityRef;

    private View rootView;
    private RoundedImageView avatarView;
    private TopAlignedTextView nameView;
    private ExpandableEmojiTextView bodyView;
    private ExpandableHeightGridView picsGrid;

    /**
     * Read in onCreate; it must be present, because showPost is annotated non-null and
     * dereferences it.
     */
    private JsonPost post;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityRef = new WeakReference<>(getActivity());

        post = getArguments().getParcelable("KEY_4_POST");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tiezi, null, false);

        avatarView = (RoundedImageView) rootView.findViewById(R.id.fragment_tiezi_avatar);
        nameView = (TopAlignedTextView) rootView.findViewById(R.id.fragment_tiezi_name);
        bodyView = (ExpandableEmojiTextView) rootView.findViewById(R.id.fragment_tiezi_text_body);
        picsGrid = (ExpandableHeightGridView) rootView.findViewById(R.id.fragment_tiezi_accessory);
        picsGrid.setExpanded(true);

        return rootView;
    }

    /**
     * Runs on every resume, so the grid's adapter and click listener are created anew each time. A
     * post without an account leaves the avatar and name as the layout sets them.
     */
    private void showPost(@NonNull final JsonPost post) {
        if (post.account != null) {
            // While the image loads, and after a failure or a cancel, the avatar background gets a
            // random color. On completion nothing changes, so the color set at loading start stays
            // behind the image.
            ImageLoader.getInstance().displayImage(post.account.getAvatar(50), avatarView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    view.setBackgroundColor(ColorUtil.getRandomColor(activityRef.get()));
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    view.setBackgroundColor(ColorUtil.getRandomColor(activityRef.get()));
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    view.setBackgroundColor(ColorUtil.getRandomColor(activityRef.get()));
                }
            });
            nameView.setText(post.account.name);
        }
        // getPics() must not return null, because isEmpty is called on it directly.
        final List<String> pics = post.getPics();

        // With no pictures the grid is hidden, and no adapter or listener is set.
        if (pics.isEmpty()) {
            picsGrid.setVisibility(View.GONE);
        } else {
            picsGrid.setAdapter(new AccessoryAdapter(activityRef.get(), post.getPics()));
            picsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();

                    // The gallery receives the URLs as a String[] extra "urls" together with the
                    // tapped position. For example, tapping the third of five thumbnails sends all
                    // five URLs and index 2.
                    String[] urlArray = new String[pics.size()];
                    pics.toArray(urlArray);

                    intent.putExtra("urls", urlArray);
                    intent.putExtra("clickedImageIndex",  position);

                    intent.setClass(activityRef.get(), FullscreenGalleryActivity.class);

                    activityRef.get().startActivity(intent);
                }
            });
        }

        // A null or empty body hides the body view instead of rendering an empty HTML string.
        if (!Strings.isNullOrEmpty(post.body)) {
            bodyView.setHtmlFromString(post.body, true);
        } else {
            bodyView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // "PostFg" is also the name used for the page end in onPause, so each start pairs with an
        // end.
        TCAgent.onPageStart(activityRef.get(), "PostFg");
        com.d.a.b.a("PostFg");

        showPost(post);
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(activityRef.get(), "PostFg");
        com.d.a.b.b("PostFg");
    }
}
