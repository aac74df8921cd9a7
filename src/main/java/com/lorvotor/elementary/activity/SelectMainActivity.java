/*
 * Shows the images of one external-storage directory in a grid and lets the user switch
 * directories through a popup list. onCreate reads the screen height, binds the views, then starts
 * an ImageScanRunnable on a new thread behind a progress dialog, but only when external storage is
 * mounted. The package-private fields imageDir, imageCount and dirs are read by showImages and
 * showDirPopup to fill the grid, the total label and the popup. onDirSelected rebuilds the grid
 * for the chosen folder and closes the popup, so showDirPopup must have run before any folder is
 * picked.
 */
package com.lorvotor.elementary.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.utils.WeakHandler;
import com.zhy.bean.ImageFolder;
import com.zhy.imageloader.DirListPopupWindow;
import com.zhy.imageloader.ImageGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class SelectMainActivity extends FragmentActivity implements
		DirListPopupWindow.OnDirSelectedListener {
	int imageCount = 0;
	private GridView gridView;
	File imageDir;
	private List<String> imageNames;
	private ImageGridAdapter imageAdapter;
	HashSet<String> selectedPaths = new HashSet<String>();
	int selectedCount;
	RelativeLayout bottomLayout;
	private TextView chooseDirView;
	private TextView totalCountView;
	private int screenHeight;
	ProgressDialog progressDialog;
	Handler handler;
	List<ImageFolder> dirs = new ArrayList<ImageFolder>();
	DirListPopupWindow dirPopup;
	private TextView cancelView;
	private TextView confirmView;

	/**
	 * Holds an ImageScanCallback built with this activity, wrapped in the project's WeakHandler.
	 */
	WeakHandler callbackHolder = new WeakHandler(
			new ImageScanCallback(this));

	/**
	 * 为View绑定数据
	 */
	final void showImages() {
		// A null imageDir means the scan chose no directory, so the grid keeps its old adapter and
		// only a toast is shown.
		if (imageDir == null) {
			Toast.makeText(getApplicationContext(), "擦，一张图片没扫描到",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The list holds bare file names, so the adapter is also given the directory's absolute
		// path to resolve each one.
		imageNames = Arrays.asList(imageDir.list(new ImageNameFilter(this)));
		imageAdapter = new ImageGridAdapter(getApplicationContext(),
				imageNames, R.layout.grid_item, imageDir.getAbsolutePath());
		gridView.setAdapter(imageAdapter);
		// The total comes from imageCount, not from the size of the filtered name list.
		totalCountView.setText(imageCount + "张");
	}

	final void showDirPopup() {
		int width = LayoutParams.MATCH_PARENT;
		// The popup takes 70% of the screen height read in onCreate, e.g. 1920 px gives (int)
		// 1344.0 = 1344 px.
		int height = (int) (screenHeight * 0.7);
		View popupView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.list_dir, null);

		dirPopup = new DirListPopupWindow(width, height,
				dirs, popupView);
		dirPopup.setOnDismissListener(new DirPopupDismissListener(this));
		dirPopup.setOnDirSelectedListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imgselector);

		// 获得屏幕相关信息
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenHeight = outMetrics.heightPixels;

		// initViews must run first because loadImages and setBottomListener use the views it looks
		// up.
		initViews();
		loadImages();
		setBottomListener();
	}

	private void loadImages() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog = ProgressDialog.show(this, null, "正在加载...");
		new Thread(new ImageScanRunnable(this)).start();
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		gridView = (GridView) findViewById(R.id.id_gridView);
		chooseDirView = (TextView) findViewById(R.id.id_choose_dir);
		totalCountView = (TextView) findViewById(R.id.id_total_count);
		bottomLayout = (RelativeLayout) findViewById(R.id.id_bottom_ly);
		cancelView = (TextView) findViewById(R.id.activity_imgselector_quxiao);
		confirmView = (TextView) findViewById(R.id.activity_imgselector_queding);
	}

	private void setBottomListener() {
		bottomLayout.setOnClickListener(new BottomBarClickListener(this));
	}

	@Override
	public void onDirSelected(ImageFolder dir) {
		// Unlike showImages, the label here shows the folder's own getCount() and the folder name
		// is written to the chooser text.
		imageDir = new File(dir.getDir());
		imageNames = Arrays.asList(imageDir.list(new ImageNameFilter(
				this)));
		imageAdapter = new ImageGridAdapter(getApplicationContext(),
				imageNames, R.layout.grid_item, imageDir.getAbsolutePath());
		gridView.setAdapter(imageAdapter);
		totalCountView.setText(dir.getCount() + "张");
		chooseDirView.setText(dir.getName());
		// dirPopup is only created by showDirPopup, so this relies on that having run before a
		// folder is selected.
		dirPopup.dismiss();
	}

	/**
	 * 按键事件不作处理，返回键不会关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The extra defaults to -1 when absent; only an explicit 0 clears the static selection
		// shared by every ImageGridAdapter, so otherwise earlier picks survive.
		int value = getIntent().getIntExtra("CLEAR_SELECTED_OR_NOT", -1);
		if (value == 0) {
			ImageGridAdapter.selectedImages.clear();
		}
		// Listeners are set again on each resume, replacing the previous instances.
		cancelView.setOnClickListener(new SelectCancelClickListener(this));
		confirmView.setOnClickListener(new SelectConfirmClickListener(this));
	}
}
