/*
 * Lets the user pick pictures from local storage. onCreate reads the maximum count, which defaults
 * to 9, and then scans MediaStore on a background thread for JPEG and PNG rows. The scan groups
 * the rows by parent folder, counts the picture files on disk in each folder, and starts on the
 * folder with the most pictures. When the scan finishes, one handler message dismisses the
 * progress dialog, fills the grid from currentDir and builds the folder popup. Choosing a folder
 * calls a, which refills the grid. The confirm button returns a copy of b.a.
 */
package com.lorvotor.elementary.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.WeakHandler;
import com.tendcloud.tenddata.TCAgent;
import com.zhy.imageloader.a_2;
import com.zhy.imageloader.b;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * 本地图片选择
 */
public class ImageSelectActivity extends FragmentActivity implements a_2.a_3
{

	/**
	 * Picture files by name: .jpg, .png or .jpeg, in any case.
	 */
	private static final FilenameFilter PICTURE_NAMES = new FilenameFilter()
	{
		@Override
		public boolean accept(File dir, String filename)
		{
			String lower = filename.toLowerCase(Locale.US);
			return lower.endsWith(".jpg")||lower.endsWith(".png")||lower.endsWith(".jpeg");
		}
	};

	/**
	 * Created only when storage is mounted; the scan thread that later triggers its dismissal
	 * starts after it is shown.
	 */
	private ProgressDialog progressDialog;

	/**
	 * 图片数量最多的文件夹中的图片数量
	 */
	private int maxImageCount = 0;

	/**
	 * 当前显示的文件夹
	 */
	private File currentDir;
	private List<String> imageNames;
	private GridView gridView;
	private b imageAdapter;
	/**
	 * Sums picture files over all scanned folders, so the count shown on first load covers every
	 * folder, not just currentDir.
	 */
	int totalCount = 0;

	private int screenHeight;

	private TextView dirNameText, countText, cancelButton, confirmButton;
	private RelativeLayout bottomLayout;

	private a_2 dirPopup;

	/**
	 * Holds folders already seen, so each folder is counted and listed once even though MediaStore
	 * returns one row per image.
	 */
	private HashSet<String> scannedDirs = new HashSet<String>();
	private List<com.zhy.a.a_2> dirList = new ArrayList<com.zhy.a.a_2>();
	private int maxCount = 0;

	/**
	 * Receives the single message sent when the scan ends and runs the three steps in order:
	 * dismiss, grid, popup.
	 */
	private WeakHandler scanHandler = new WeakHandler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			progressDialog.dismiss();
			refreshGrid();
			showDirPopup();
			return true;
		}
	});

	private void refreshGrid()
	{
		// currentDir stays null when no folder had more than zero picture files, because
		// maxImageCount starts at 0.
		if (currentDir == null)
		{
			Toast.makeText(getApplicationContext(), "擦，一张图片没扫描到", Toast.LENGTH_SHORT).show();
		} else
		{
			imageNames = Arrays.asList(currentDir.list(PICTURE_NAMES));
			imageAdapter = new b(getApplicationContext(), imageNames,
					R.layout.grid_item, currentDir.getAbsolutePath(),maxCount);
			gridView.setAdapter(imageAdapter);
			countText.setText(totalCount + "张");
		}
	}

	private void showDirPopup()
	{
		// The popup is 70% of the screen height; for example, a 1920-pixel screen gives 1344.
		dirPopup = new a_2(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (screenHeight * 0.7), dirList, LayoutInflater
				.from(getApplicationContext()).inflate(R.layout.list_dir, null));
		dirPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				WindowManager.LayoutParams params = getWindow().getAttributes();
				// Restores full opacity after the window was dimmed to 0.3 when the popup opened.
				params.alpha = 1.0f;
				getWindow().setAttributes(params);
			}
		});

		dirPopup.a(this);

	}

	@Override
	protected void onCreate(Bundle onSavedInstanceState)
	{
		super.onCreate(onSavedInstanceState);
		setContentView(R.layout.activity_imgselector);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenHeight = outMetrics.heightPixels;
		maxCount = getIntent().getIntExtra("KEY_OF_MAX_COUNT", 9);
		initViews();
		scanImages();
		setBottomListener();
	}

	private void scanImages()
	{
		// Without mounted storage no dialog is shown and no scan runs, so dirPopup stays null and
		// taps on the bottom bar do nothing.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();

		} else
		{
			progressDialog = new ProgressDialog(this,android.R.style.Theme_Translucent);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressDialog.setContentView(R.layout.component_loading);

			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					ContentResolver mContentResolver = ImageSelectActivity.this
							.getContentResolver();
					// Only JPEG and PNG rows are returned, sorted by DATE_MODIFIED in ascending
					// order.
					Cursor mCursor = mContentResolver
							.query(mImageUri,
									null,
									MediaStore.Images.Media.MIME_TYPE + "=? or "
											+ MediaStore.Images.Media.MIME_TYPE
											+ "=?",
									new String[] { "image/jpeg", "image/png" },
									MediaStore.Images.Media.DATE_MODIFIED);
					LogUtils.debug("TAG", "" + mCursor.getCount());
					String firstImage = null;
					while (mCursor.moveToNext())
					{
						String path = mCursor.getString(mCursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						LogUtils.debug("TAG", path);
						if (firstImage == null)
							firstImage = path;
						File parentFile = new File(path).getParentFile();
						if (parentFile == null)
							continue;
						String dirPath = parentFile.getAbsolutePath();
						// The first image seen in a folder is the one recorded for it; later rows
						// from the same folder are skipped.
						if (scannedDirs.contains(dirPath))
							continue;
						else
							scannedDirs.add(dirPath);

						com.zhy.a.a_2 imageFloder = new com.zhy.a.a_2();
						imageFloder.a(dirPath);
						imageFloder.b(path);
						// Counts files on disk by extension, not MediaStore rows. The match
						// ignores case, so "A.JPG" is counted.
						String[] picNames = parentFile.list(PICTURE_NAMES);
						// Folders that cannot be listed are skipped.
						if (picNames == null)
							continue;
						int picSize = picNames.length;
						totalCount += picSize;
						imageFloder.a(picSize);
						dirList.add(imageFloder);

						// The strict comparison keeps the first folder scanned on a tie; for
						// example, with two folders of 12 pictures each, the earlier one stays
						// current.
						if (picSize > maxImageCount)
						{
							maxImageCount = picSize;
							currentDir = parentFile;
						}
					}
					mCursor.close();

					scannedDirs = null;

					// 通知Handler扫描图片完成
					scanHandler.sendEmptyMessage(0x110);
				}
			}).start();
		}
	}

	private void initViews()
	{
		gridView = (GridView) findViewById(R.id.id_gridView);
		dirNameText = (TextView) findViewById(R.id.id_choose_dir);
		countText = (TextView) findViewById(R.id.id_total_count);
		bottomLayout = (RelativeLayout) findViewById(R.id.id_bottom_ly);
		cancelButton = (TextView) findViewById(R.id.activity_imgselector_quxiao);
		confirmButton = (TextView) findViewById(R.id.activity_imgselector_queding);
	}

	private void setBottomListener()
	{
		bottomLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 扫描未完成或没有外部存储时尚无文件夹列表
				if (dirPopup == null)
					return;
				dirPopup.setAnimationStyle(R.style.anim_popup_dir);
				dirPopup.showAsDropDown(bottomLayout, 0, 0);

				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = .3f;
				getWindow().setAttributes(lp);
			}

		});
	}

	@Override
	public void a(com.zhy.a.a_2 floder)
	{
		// Re-lists the chosen folder from disk; the count and name shown come from the folder
		// object, not from the new listing.
		currentDir = new File(floder.a());
		imageNames = Arrays.asList(currentDir.list(PICTURE_NAMES));
		imageAdapter = new b(getApplicationContext(), imageNames,
				R.layout.grid_item, currentDir.getAbsolutePath(),maxCount);
		gridView.setAdapter(imageAdapter);
		countText.setText(floder.d() + "张");
		dirNameText.setText(floder.c());
		dirPopup.dismiss();
	}

	// 忽略所有按键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		com.d.a.b.a(this);
		TCAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.d.a.b.b(this);
		TCAgent.onResume(this);

		// Only an explicit 0 clears b.a; a missing extra reads as -1 and leaves it unchanged.
		if (getIntent().getIntExtra("CLEAR_SELECTED_OR_NOT", -1) == 0)
			b.a.clear();

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener removes itself so that a second tap cannot call finish again.
				v.setOnClickListener(null);
				finish();
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				v.setOnClickListener(null);
				Intent intent = new Intent();
				// Returns a copy of b.a with RESULT_OK. The listener was removed above, so
				// the result is set only once.
				intent.putStringArrayListExtra("SelectMainActivity_Result", new ArrayList<String>(b.a));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

}
