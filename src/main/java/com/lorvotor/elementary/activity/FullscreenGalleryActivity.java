/*
 * Shows the image URLs passed in the intent as a fullscreen, swipeable gallery that opens on the
 * picture the user tapped. The activity pushes itself onto ActivityStack in onCreate and calls
 * finishTop after a back press. The pager is filled in onResume, and only when the
 * "clickedImageIndex" extra is 0 or more.
 */
package com.lorvotor.elementary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.utils.ActivityStack;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Collections;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.b;

public class FullscreenGalleryActivity extends FragmentActivity {
	private Context context;
	private ImageView backButton;
	private Intent intent;

	private GalleryViewPager galleryPager;
	private b galleryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().push(this);
		setContentView(R.layout.activity_fullscreengallery);
		context = this;
		// The launching intent is kept so that onResume can read its extras.
		intent = getIntent();

		galleryPager = (GalleryViewPager) findViewById(R.id.activity_fullscreengallery_viewer);
		backButton = (ImageView) findViewById(R.id.activity_fullscreengallery_back);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityStack.getInstance().finishTop();
	}

	@Override
	public void onResume() {
		super.onResume();
		com.d.a.b.b(this);
		TCAgent.onResume(this);

		// A missing index reads as -1, which leaves the pager empty.
		if (intent.getIntExtra("clickedImageIndex", -1) > -1) {
			String[] urls = intent.getStringArrayExtra("urls");
			// Once an index is present the "urls" array is required, since its length is read
			// without a null check. An empty array leaves the pager empty.
			if (urls.length > 0) {
				ArrayList<String> imageUrls = new ArrayList<String>();
				Collections.addAll(imageUrls, urls);
				// The adapter is rebuilt on every resume from the same intent extras.
				galleryAdapter = new b(context, imageUrls);
				// Keeps every page alive off screen; for example, 5 URLs give a limit of 5.
				galleryPager.setOffscreenPageLimit(urls.length);
				galleryPager.setAdapter(galleryAdapter);
				// Opens on the picture that was tapped.
				galleryPager.setCurrentItem(intent.getIntExtra("clickedImageIndex", 0));
			}
		}

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the listener stops repeated taps from running the back action twice.
				v.setOnClickListener(null);
				FullscreenGalleryActivity.this.onBackPressed();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		com.d.a.b.a(this);
		TCAgent.onPause(this);
	}

}
