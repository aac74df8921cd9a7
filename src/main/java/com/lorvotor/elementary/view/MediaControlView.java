/*
 * Overlays a video player with touch controls: play/pause, a progress bar that switches between a
 * portrait and a landscape variant, horizontal-swipe seeking, vertical-swipe volume, and popups
 * for sharing, episode choice and clue lists. All playback state comes from a PlayerControl that
 * callers must supply through setMediaPlayer before any touch or handler message reaches it. A
 * single Handler carries three message codes: 1 hides the controls after a delay, 2 refreshes
 * progress once per second, and 3 drives the clue-preview countdown ring. Gestures, seek-bar drags
 * and clue selection all converge on seekToPosition, which resumes progress updates and ends a
 * clue preview if playback left its window.
 */
package com.lorvotor.elementary.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ClipDrawable;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotor.elementary.activity.Application;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.activity.LoginActivity;
import com.lorvotor.elementary.activity.MediaPlayerActivity;
import com.lorvotor.elementary.adapter.EpisodeAdapter;
import com.lorvotor.elementary.adapter.InferenceAdapter;
import com.lorvotor.elementary.api.ApiEndpoints;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.entity.ClueInfos;
import com.lorvotor.elementary.entity.Inference;
import com.lorvotor.elementary.entity.VideoDetail;
import com.lorvotor.elementary.entity.VideoEpisodes;
import com.lorvotor.elementary.receiver.FollowReceiver;
import com.lorvotor.elementary.thirdparty.share.QqShare;
import com.lorvotor.elementary.thirdparty.share.WeChatShare;
import com.lorvotor.elementary.thirdparty.share.WeiboShare;
import com.lorvotor.elementary.utils.DateUtils;
import com.lorvotor.elementary.utils.HttpUtils;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.net.NetReceiver;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class MediaControlView extends RelativeLayout{

	// 媒体菜单
	private LinearLayout container;
	private LinearLayout topContainer;
	private LinearLayout bottomContainer;
	private RelativeLayout errorHolder;
	// 初次播放是否失败
	private boolean playError = false;
	private RelativeLayout rootLayout;

	private ImageView backButton;
	private ImageView playButton;
	private ImageView fullscreenButton;
	private RangeSeekBar progressBar;

	private TextView currentTimeText;
	private TextView durationText;
	private TextView titleView;
	private ImageView shareButton;
	private ImageView subscribeButton;
	private ImageView wifiIcon;
	private TextView systemTimeText;
	private ImageView batteryIcon;
	private RelativeLayout batteryContainer;
	/**
	 * Read on every showControlsFor call, so the fullscreen button's visibility is reapplied each
	 * time the controls appear.
	 */
	private boolean hideFullscreen = false;
	private ImageView episodeButton;
	private ImageView inferenceButton;	// 线索查看
	private ImageView lockButton;

	// 音量
	private AudioManager audioManager;
	private int maxVolume;
	/**
	 * -1 means no volume gesture is in progress. Otherwise it holds the volume last set during the
	 * current vertical swipe, and ACTION_UP resets it to -1.
	 */
	private int volumeBase = -1;
	/**
	 * 1 while a vertical swipe is changing volume; onScroll then ignores horizontal movement until
	 * ACTION_UP sets it back to 0.
	 */
	private int volumeGesture; // 音量控制手势触发标志
	
	// 前进后退
	private GestureDetector gestureDetector;
	/**
	 * Playback position in ms captured by beginSeek; swipe steps are added to it.
	 */
	private int seekBase;
	/**
	 * Position in ms that ACTION_UP seeks to, clamped to 0..duration.
	 */
	private int seekTarget;
	/**
	 * Net one-second steps in the current swipe; it can go negative when swiping back.
	 */
	private int seekSteps; // 控制进度步数
	/**
	 * Count of consecutive forward scroll events. While seekForward + seekBackward is above 0 a
	 * seek gesture is active, and vertical volume swipes are ignored.
	 */
	private int seekForward; // 快进标志 
	private int seekBackward; // 后退标志
	private RangeSeekBar fullscreenProgressBar;

	/**
	 * Source of all playback state and actions. Most methods dereference it without a null check,
	 * so it must be set before the view handles input.
	 */
	private PlayerControl player;
	private DonutProgress donutProgress;
	private GifImageView loadingView;

	private PopupWindow popupWindow;
	private EpisodeAdapter episodeAdapter;
	private List<VideoEpisodes.VideoEpisode> episodes;
	private List<Inference> inferences;
	/**
	 * Non-null while a clue preview countdown is active. Seeking outside its window, or letting
	 * the countdown finish, clears it through updateTitle.
	 */
	private Inference currentInference;		// 当前线索
	/**
	 * videoId selects which clues are fetched and which episode is highlighted; serieId is sent as
	 * the followable id.
	 */
	private int videoId, serieId;
	private InferenceAdapter inferenceAdapter;
	private VideoDetail videoDetail;

	/**
	 * Tracks whether the controls are laid out as visible. showControlsFor only rebuilds the
	 * layout when this is false, and message 2 stops rescheduling when it is false.
	 */
	private boolean controlsShown;
	/**
	 * True between beginSeek and seekToPosition; updateProgress returns early while it is set, so
	 * the bar is not overwritten during a drag or swipe.
	 */
	private boolean seeking;
	private boolean followed;
	/**
	 * Duration in ms, cached at the start of a swipe seek and used for percentage and clamping.
	 */
	private int duration;
	private ImageView loadIcon;
	private View rootView;
	private TextView centerTitle;
	private ImageView errorIcon;
	private ImageView backgroundImage;
	private BatteryReceiver batteryReceiver;
	private ClipDrawable batteryDrawable;
	/**
	 * Countdown ticks from 0 to 100. Each tick is progressDuration/100 ms, and reaching 100 ends
	 * the preview.
	 */
	private int progressTicks = 0;
	/**
	 * Length of the current clue in ms, set from message 3's arg1 (seconds × 1000).
	 */
	private int progressDuration;
	/**
	 * While true, the countdown keeps rescheduling but does not advance.
	 */
	private boolean loaded = false;
	private com.sina.weibo.sdk.api.share.IWeiboShareAPI weiboShareApi;
	private IWXAPI weixinApi;
	private com.tencent.tauth.Tencent tencentApi;



	public MediaControlView(Context context) {
		this(context, null);
	}

	public MediaControlView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MediaControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	/**
	 * Inflates the layout into this view, binds every child and its listener, and caches the music
	 * stream's maximum volume so adjustVolume can clamp to it. It ends in the loading state.
	 */
	private void initViews(Context context, AttributeSet attrs) {
		rootView = LayoutInflater.from(context).inflate(R.layout.view_media_control, this);
		rootLayout = (RelativeLayout)findViewById(R.id.ll_media_root);
		rootLayout.setOnTouchListener(touchListener);
		container = (LinearLayout) findViewById(R.id.ll_media_container);
		// media control
		{
			backButton = (ImageView) findViewById(R.id.iv_media_back);
			backButton.setOnClickListener(backListener);
			playButton = (ImageView) findViewById(R.id.iv_media_play_state);
			playButton.setOnClickListener(playListener);
			fullscreenButton = (ImageView) findViewById(R.id.iv_media_fullscreen);
			fullscreenButton.setOnClickListener(fullscreenListener);
			progressBar = (RangeSeekBar) findViewById(R.id.rsb_media_progress);
			// Both bars start at 0 percent; updateProgress later sets values from 0 to 100.
			progressBar.setSelectedMaxValue(0);
			progressBar.setClueMaxPosition(60);
			progressBar.setClueMinPosition(50);
			progressBar.setOnRangeSeekBarChangeListener(seekBarListener);
			currentTimeText = (TextView) findViewById(R.id.tv_media_current_time);
			durationText = (TextView) findViewById(R.id.tv_media_duration);
			// 音量
			audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			gestureDetector = new GestureDetector(getContext(), new GestureListener());
		}

		// media top
		{
			fullscreenProgressBar = (RangeSeekBar) findViewById(R.id.rsb_media_progress_fullscreen);
			fullscreenProgressBar.setSelectedMaxValue(0);
			fullscreenProgressBar.setClueMaxPosition(60);
			fullscreenProgressBar.setClueMinPosition(50);
			fullscreenProgressBar.setOnRangeSeekBarChangeListener(seekBarListener);
			topContainer = (LinearLayout) findViewById(R.id.ll_top_media_container);
			titleView = (TextView) findViewById(R.id.tv_media_title);
			shareButton = (ImageView) findViewById(R.id.iv_media_share);
			shareButton.setOnClickListener(shareClickListener);
			subscribeButton = (ImageView) findViewById(R.id.iv_media_subscribe);
			subscribeButton.setOnClickListener(followListener);
			wifiIcon = (ImageView) findViewById(R.id.iv_wifi_state);
			systemTimeText = (TextView) findViewById(R.id.system_time);
			batteryIcon = (ImageView) findViewById(R.id.battery_quantity);
			// The battery image must be a ClipDrawable, because BatteryReceiver sets its level
			// from 0 to 10000 to show the charge.
			batteryDrawable = (ClipDrawable) batteryIcon.getDrawable();
			batteryContainer = (RelativeLayout) findViewById(R.id.battery_container);
		}
		// media bottom
		{
			bottomContainer = (LinearLayout) findViewById(R.id.ll_media_bottom_container);
			episodeButton = (ImageView) findViewById(R.id.iv_media_episode);
			episodeButton.setOnClickListener(episodeListener);
			inferenceButton = (ImageView) findViewById(R.id.iv_media_inferences);
			inferenceButton.setOnClickListener(inferenceListener);
			lockButton = (ImageView) findViewById(R.id.iv_media_lock);
			lockButton.setOnClickListener(lockListener);
		}

		donutProgress = (DonutProgress) findViewById(R.id.dp_media_player);
		loadingView = (GifImageView) findViewById(R.id.giv_player_loading);
		loadIcon = (ImageView) findViewById(R.id.iv_media_load);
		centerTitle = (TextView) findViewById(R.id.tv_center_title);
		errorIcon = (ImageView) findViewById(R.id.iv_player_error);
		backgroundImage = (ImageView) findViewById(R.id.iv_player_background);
		errorHolder = (RelativeLayout) findViewById(R.id.rl_player_error_holder);
		showLoading();
	}

	/**
	 * Each call builds a new non-focusable popup anchored to the right edge at full height; the
	 * field keeps only the latest one, which hideControls and showControlsFor dismiss.
	 */
	private void setPopupWindow(View v) {
		popupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.showAtLocation(getRootView(), Gravity.RIGHT, 0, 0);
	}
	/**
	 * 显示控制面板，30秒后自动隐藏
	 */
	public void showControls() {
		showControlsFor(30000);
	}
	/**
	 * 线索显示
	 */
	private void showInferences(ClueInfos cluss, View v) {
		if (cluss.getData() != null) {
			inferences = cluss.getData().getClue_list();
			if (inferences != null && inferences.size() > 0) {
				inferenceAdapter = new InferenceAdapter(getContext(), inferences);
				v.findViewById(R.id.lv_media_inference).setVisibility(View.VISIBLE);
				((ListView) v.findViewById(R.id.lv_media_inference)).setAdapter(inferenceAdapter);
				inferenceAdapter.setSelectListener(new InferenceAdapter.InferenceSelectListener() {

					@Override
					public void onInferenceSelect(Inference inference) {
						player.seekTo(inference.getStart_time() * 1000);
						setDonutProgress(inference);
						popupWindow.dismiss();
					}
				});
			}
		} else {
			v.findViewById(R.id.lv_media_inference).setVisibility(View.GONE);
		}
	}
	/**
	 * 显示圆环秒数
	 */
	public void setDonutProgress(Inference inference) {
		this.currentInference = inference;
		donutProgress.setVisibility(View.VISIBLE);
		int interval = inference.getEnd_time() - inference.getStart_time(); 
		donutProgress.setPrefixText(DateUtils.formatMinutesSeconds(interval));
		Message message = new Message();
		message.what = 3;
		message.arg1 = interval;
		handler.removeMessages(3);
		handler.sendMessage(message);
		if (inference.getTitle() != null && inference.getTitle().length() > 0) {
			titleView.setText("线索预览："+inference.getTitle());
		}else{
			titleView.setText("线索预览");
		}
	}

	/**
	 * 更新视频标题
	 */
	public void updateTitle(){
		donutProgress.setVisibility(View.GONE);
		progressTicks = 0;
		currentInference = null;
		handler.removeMessages(3);
		titleView.setText("「"+videoDetail.getData().getSeries_name()+"」 第"+videoDetail.getData().getEpisode()+"集 "+videoDetail.getData().getTitle());
	}

	
	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	/**
	 * 音量调节
	 */
	private void adjustVolume(float delta) {
		volumeGesture = 1;
		if (volumeBase == -1) {
			volumeBase = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (volumeBase < 0) {
				volumeBase = 0;
			}
		}
		int volume;
		if (delta>0) { //上滑增加音量
			volume = ++volumeBase;
		}else{
			volume = --volumeBase;
		}
		if (volume > maxVolume) {
			volume = maxVolume;
		} else if (volume < 0) {
			volume = 0;
		}
		volumeBase = volume;
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	/**
	 * 快进快退
	 */
	private void seekByScroll(float delta) {
		if (seekForward + seekBackward < 1) {
			duration = player.getDuration();
			beginSeek();
		}
		if (delta<0) {  //右滑，快进
			seekSteps +=1;
			seekForward +=1;
			seekBackward = 0;
		}else if(delta>0){//左滑，后退
			seekSteps -=1;
			seekBackward +=1;
			seekForward = 0;
		}
		seekTarget = seekBase + seekSteps*1000;
		if (duration > 0) {
			int position = (seekTarget * 100) / duration;
			progressBar.setSelectedMaxValue(position);
			fullscreenProgressBar.setSelectedMaxValue(position);
		}
		if (seekTarget>duration) {
			seekTarget = duration;
		}else if(seekTarget<0){
			seekTarget = 0;
		}
	}


	/**
	 * Stops the periodic progress refresh and snapshots the current position as the seek base.
	 * seekToPosition must follow to resume updates.
	 */
	private void beginSeek() {
		seeking = true;
		handler.removeMessages(2);
		seekBase = player.getCurrentPosition();
	}
	/**
	 * Returns the current position in ms, or 0 without touching the UI when there is no player or
	 * a seek is active. Each visible bar gets 100 × position / duration. For example, 45000 of
	 * 180000 ms gives 25. The time labels and the clock are refreshed on every call.
	 */
	private int updateProgress() {
		if (player == null || seeking) {
			return 0;
		}
		int position = player.getCurrentPosition();
		int duration = player.getDuration();
		if (progressBar != null && progressBar.isShown()) {
			if (duration > 0) {
				long pos = 100 * position / duration;
				progressBar.setSelectedMaxValue((int) pos);
			}
			//播放缓冲进度
			int percent = player.getBufferPercentage();
			if (percent < 100) {
				progressBar.setSecondProgressValue(percent);
			}
		}
		if (fullscreenProgressBar != null && fullscreenProgressBar.isShown()) {
			if (duration > 0) {
				long pos = 100 * position / duration;
				fullscreenProgressBar.setSelectedMaxValue((int) pos);
			}
			//播放缓冲进度
			int percent = player.getBufferPercentage();
			if (progressBar.isShown()) {
				progressBar.setSecondProgressValue(percent*10);
			}
			if (fullscreenProgressBar.isShown()) {
				fullscreenProgressBar.setSecondProgressValue(percent*10);
			}
		}
		if (durationText != null) {
			durationText.setText("  /  "+DateUtils.formatMinutesSeconds(duration / 1000));
		}
		if (currentTimeText != null) {
			currentTimeText.setText(DateUtils.formatMinutesSeconds(position / 1000));
		}
		systemTimeText.setText(DateUtils.format(new Date(), "HH:mm"));
		return position;
	}

	/**
	 * Common end of every seek path. It clears seeking and schedules a progress refresh one second
	 * later. If the position after the seek falls outside the active clue's start..end window
	 * (seconds converted to ms), the preview ends.
	 */
	private void seekToPosition(int position) {
		player.seekTo(position);
		showControls();
		seeking = false;
		handler.sendEmptyMessageDelayed(2, 1000);
		if (currentInference != null) {
			if (player.getCurrentPosition() > currentInference.getEnd_time()*1000 || player.getCurrentPosition()<currentInference.getStart_time()*1000) {
				updateTitle();
			}
		}
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {

		showControlsFor(30000);
		return false;
	}


	/**
	 * Layout work runs only when the controls are hidden. Landscape shows the fullscreen bar and
	 * the top and bottom bars with wider padding; portrait uses the small bar. Every call restarts
	 * the progress refresh and closes any popup. A delay of 0 leaves the auto-hide timer
	 * untouched; any other value replaces the pending hide with one after delay ms.
	 */
	public void showControlsFor(int delay) {
		if (!controlsShown && rootView != null) {
			updateProgress();
			if (playButton != null) {
				playButton.requestFocus();
			}
			container.setVisibility(View.VISIBLE);
			if (isLandscape()) {
				progressBar.setVisibility(View.GONE);
				fullscreenProgressBar.setVisibility(View.VISIBLE);
				topContainer.setVisibility(View.VISIBLE);
				bottomContainer.setVisibility(View.VISIBLE);
				int padding = (int) getResources().getDimension(R.dimen.view_media_control_padding_land);
				backButton.setPadding(padding, 0, padding, 0);
				playButton.setPadding(padding, 0, padding, 0);
				fullscreenButton.setPadding(padding, 0, padding, 0);
				fullscreenButton.setImageResource(R.drawable.media_fullscreen);
				playButton.setImageResource(R.drawable.media_play_state);

				backButton.setImageResource(R.drawable.media_fullscreen_back);
				// The lock icon mirrors the activity's requested orientation, so the view must be
				// hosted directly in an Activity context.
				if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LOCKED) {
					lockButton.setImageResource(R.drawable.lock_icon);
				}else{
					lockButton.setImageResource(R.drawable.unlock_icon);
				}
			}else{
				progressBar.setVisibility(View.VISIBLE);
				fullscreenProgressBar.setVisibility(View.INVISIBLE);
				int padding = (int) getResources().getDimension(R.dimen.view_media_control_padding);
				backButton.setPadding(padding, 0, padding, 0);
				playButton.setPadding(padding, 0, padding, 0);
				fullscreenButton.setPadding(padding, 0, padding, 0);
				fullscreenButton.setImageResource(R.drawable.media_fullscreen_port);
				playButton.setImageResource(R.drawable.media_play_state_port);
				backButton.setImageResource(R.drawable.media_back_port);
			}
			AnimationUtils.loadAnimation(getContext(), R.anim.media_control_show);
			controlsShown = true;
		}
		updatePlayState();
		if (hideFullscreen) {
			fullscreenButton.setVisibility(View.GONE);
		}else{
			fullscreenButton.setVisibility(View.VISIBLE);
		}

		handler.sendEmptyMessage(2);
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		if (delay != 0) {
			handler.removeMessages(1);
			Message msg = handler.obtainMessage(1);
			handler.sendMessageDelayed(msg, delay);
		} 
	}

	private boolean isLandscape() {
		return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	private void togglePlayPause() {
		if (player.isPlaying()) {
			player.pause();
		} else {
			player.start();
		}
		updatePlayState();
	}

	/**
	 * While loading, a running clue countdown is halted by dropping its pending tick.
	 */
	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		loadIcon.setVisibility(View.VISIBLE);
		if (currentInference != null)
			handler.removeMessages(3);
	}

	/**
	 * When a preview was active, calling setDonutProgress again restarts its countdown from the
	 * full clue length, because the new message carries a non-zero arg1 that resets the ticks.
	 */
	public void hideLoading() {
		loadingView.setVisibility(View.GONE);
		loadIcon.setVisibility(View.GONE);
		centerTitle.setVisibility(View.GONE);
		if (currentInference != null) {
			setDonutProgress(currentInference);
		}
	}
	/**
	 * 显示错误背景
	 */
	public void showError(){
		errorIcon.setVisibility(View.VISIBLE);
		backgroundImage.setVisibility(View.VISIBLE);
		if (isLandscape()) {
			errorIcon.setImageResource(R.drawable.player_error_landscape);
		}else{
			errorIcon.setImageResource(R.drawable.player_error_portrait);
		}
	}
	/**
	 * 隐藏背景和错误背景
	 */
	public void hideError(){
		backgroundImage.setVisibility(View.GONE);
		errorIcon.setVisibility(View.GONE);
	}
	/**
	 * 隐藏背景
	 */
	public void hideBackground(){
		backgroundImage.setVisibility(View.GONE);
	}
	/**显示视频标题*/
	public void setMediaTitle(String videoTitle) {
		titleView.setText(videoTitle);
	}

	/**显示loading中心标题*/
	public void setCenterTitle(String playingTitle){
		centerTitle.setVisibility(View.VISIBLE);
		centerTitle.setText("即将播放:"+playingTitle);
	}

	/**隐藏全屏按钮*/
	public void hideFullscreenButton() {
		fullscreenButton.setVisibility(View.GONE);
	}

	// 本应用接收流量（KB）
	private long getTotalRxBytes() {
		return TrafficStats.getUidRxBytes(getContext().getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getTotalRxBytes() / 1024);
	}

	// 播放／暂停
	private final android.view.View.OnClickListener playListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			togglePlayPause();
			showControlsFor(30000);
		}
	};

	// 分享
	private OnClickListener shareClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			hideControls();
			handler.removeMessages(1);
			View popupView = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_fullscreen_share, null);
			View shareToWeibo= popupView.findViewById(R.id.iv_weibo_share_fullscreen);
			View shareToFriend= popupView.findViewById(R.id.iv_friends_share_fullscreen);
			View shareToQQ= popupView.findViewById(R.id.iv_qq_share_fullscreen);
			View shareToQzone= popupView.findViewById(R.id.iv_qzone_share_fullscreen);
			View shareToCollect= popupView.findViewById(R.id.iv_collect_share_fullscreen);
			View shareToWx= popupView.findViewById(R.id.iv_weixin_share_fullscreen);
			shareToWeibo.setOnClickListener(shareItemListener);
			shareToFriend.setOnClickListener(shareItemListener);
			shareToQQ.setOnClickListener(shareItemListener);
			shareToQzone.setOnClickListener(shareItemListener);
			shareToCollect.setOnClickListener(shareItemListener);
			shareToWx.setOnClickListener(shareItemListener);
			setPopupWindow(popupView);
		}
	};
	// 分享菜单项
	private View.OnClickListener shareItemListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each item shares videoDetail's data. Weibo and both WeChat targets first check that
			// the client app is installed and show a toast otherwise, while the QQ targets call
			// the share directly. The weibo, weixin and tencent APIs must be injected through
			// their setters first.
			switch (v.getId()) {
			/**分享到微博上*/
			case R.id.iv_weibo_share_fullscreen:
				if(weiboShareApi.a()){
					new WeiboShare((MediaPlayerActivity)getContext(), weiboShareApi,videoDetail.getData()).share(true, true);
				}else{
					Toast.makeText(getContext(), "请安装微博客户端", Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.iv_friends_share_fullscreen:
				if(weixinApi.isWXAppInstalled()){
					new WeChatShare(weixinApi,videoDetail.getData()).share(1);
				}else{
					Toast.makeText(getContext(), "请安装微信客户端", Toast.LENGTH_SHORT).show();
				}
				break;
				/**分享给qq好友*/
			case R.id.iv_qq_share_fullscreen:
				new QqShare((MediaPlayerActivity)getContext(), tencentApi,videoDetail.getData()).shareToQq();
				break;

				/**分享到QQ空间*/
			case R.id.iv_qzone_share_fullscreen:
				new QqShare((MediaPlayerActivity)getContext(), tencentApi,videoDetail.getData()).shareToQzone();
				break;
				/**分享到微信收藏*/
			case R.id.iv_collect_share_fullscreen:
				if(weixinApi.isWXAppInstalled()){
					new WeChatShare(weixinApi,videoDetail.getData()).share(2);
				}else{
					Toast.makeText(getContext(), "请安装微信客户端", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.iv_weixin_share_fullscreen:
				if(weixinApi.isWXAppInstalled()){
					new WeChatShare(weixinApi,videoDetail.getData()).share(0);
				}else{
					Toast.makeText(getContext(), "请安装微信客户端", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	//关注
	private OnClickListener followListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without an account the user is sent to login and no request is made.
			if(Application.getInstance().getAccountInfo() == null){
				getContext().startActivity(new Intent(getContext(), LoginActivity.class));
			}else{
				HashMap<String, String> data = new HashMap<>();
				data.put("followable_id", serieId+"");
				data.put("followable_type", "Serie");
				// The opposite state is broadcast before the request so the UI updates right away.
				// A failed request broadcasts the captured original state to undo it, and only
				// success updates followed and the button image.
				final boolean wasFollowed = followed;
				Intent followIntent = new Intent();
				followIntent.putExtra("state", !followed);
				followIntent.setAction(FollowReceiver.ACTION_UPDATE_FOLLOW_UI);
				getContext().sendBroadcast(followIntent);

				if (followed) {
					HttpUtils.post(ApiEndpoints.getUnfollowUrl(), data,
							new com.zhy.http.okhttp.a.a<String>() {

						@Override
						public void a(Request request,Exception e) {
							Intent revertIntent = new Intent(FollowReceiver.ACTION_UPDATE_FOLLOW_UI);
							revertIntent.putExtra("state", wasFollowed);
							getContext().sendBroadcast(revertIntent);
						}

						@Override
						public void a(String result) {
							followed = false;
							subscribeButton.setImageResource(R.drawable.media_fullscreen_unsubscribe);
						}
					});
				}else{
					HttpUtils.post(ApiEndpoints.getFollowUrl(), data,
							new com.zhy.http.okhttp.a.a<String>() {

						@Override
						public void a(Request request, Exception e) {
							Intent revertIntent = new Intent(FollowReceiver.ACTION_UPDATE_FOLLOW_UI);
							revertIntent.putExtra("state", wasFollowed);
							getContext().sendBroadcast(revertIntent);
						}

						@Override
						public void a(String result) {
							followed = true;
							subscribeButton.setImageResource(R.drawable.media_fullscreen_subscribe);
						}
					});
				}
			}
		}
	};
	//选集
	private OnClickListener episodeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			hideControls();
			handler.removeMessages(1);
			View popupView = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_episode_list, null);
			setPopupWindow(popupView);
			episodeAdapter = new EpisodeAdapter(episodes,getContext());
			// The adapter's selected index is the position of the video playing.
			for (int i = 0; episodes != null && i < episodes.size(); i++) {
				if (episodes.get(i).getVideo_id() == videoId) episodeAdapter.setSelectedIndex(i);
			}
			((ListView)popupView.findViewById(R.id.lv_media_episode)).setAdapter(episodeAdapter);
			episodeAdapter.setSelectListener(new EpisodeAdapter.EpisodeSelectListener() {

				@Override
				public void onEpisodeSelect(int position) {
					player.selectEpisode(position);
					episodeAdapter.setSelectedIndex(position);
					setVideoId(episodes.get(position).getVideo_id());
					episodeAdapter.notifyDataSetChanged();
				}
			});
		}
	};
	//线索
	private OnClickListener inferenceListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			hideControls();
			handler.removeMessages(1);
			final View popupView = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_inference_list, null);
			setPopupWindow(popupView);
			HashMap<String, String> data = new HashMap<>();
			data.put("video_id", videoId+"");
			HttpUtils.get(ApiUrls.clueListUrl(), data, new com.zhy.http.okhttp.a.a<ClueInfos>() {

				@Override
				public void a(Request request, Exception e) {

				}

				@Override
				public void a(ClueInfos cluss) {
					showInferences(cluss, popupView);
				}
			});
		}
	};
	//锁屏模式设置
	private OnClickListener lockListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			//屏幕锁定
			if(((Activity)getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LOCKED){
				((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}else{
				((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			}

			if (((Activity)getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LOCKED) {
				lockButton.setImageResource(R.drawable.lock_icon);
			}else{
				lockButton.setImageResource(R.drawable.unlock_icon);
			}

		}
	};
	//back 
	private OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			player.onBack();
		}
	};
	/**
	 * Returns true for every event so the view keeps receiving the stream through ACTION_UP. On
	 * ACTION_UP it commits any swipe seek to seekTarget and ends any volume gesture. Gesture
	 * decisions themselves come from the GestureDetector.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(playError){
				player.retry();
			}else{
				gestureDetector.onTouchEvent(event);
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				//快进
				if(seekForward + seekBackward > 0){
					seekSteps = 0;
					seekForward = 0;
					seekBackward = 0;
					//根据移动距离跳转播放
					seekToPosition(seekTarget);
					seekTarget = 0;
				}
				if (volumeBase!= -1) {
					volumeBase = -1;
					volumeGesture = 0;
				}
				break;
			}
			return true;
		}
	};

	//handler
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// 自动隐藏控制面板
			case 1:
				hideControls();
				break;
			case 2: {
				int pos = updateProgress();
				if (!seeking && controlsShown && player.isPlaying()) {
					sendMessageDelayed(obtainMessage(2), 1000 - (pos % 1000));
				}
				break;
			}
			//圆环倒计时
			case 3:
				// Only the first message of a countdown carries the length; self-sent ticks have
				// arg1 0 and continue from the current count.
				if (msg.arg1 > 0) {
					progressDuration = msg.arg1*1000;
					progressTicks = 0;
				}
				if (progressTicks < 100) {
					// Ticks advance only while playing and not loaded, so a paused video freezes
					// the countdown but keeps polling.
					if (player.isPlaying() && !loaded) {
						progressTicks++;
						// The label shows the seconds left. For example, a 30000 ms clue after 40
						// ticks shows 18 seconds.
						donutProgress.setPrefixText(DateUtils.formatMinutesSeconds(progressDuration*(100 - progressTicks)/100 / 1000));
						donutProgress.setProgress(1000-progressTicks);
					}
					// 每个刻度对应 progressDuration / 100 毫秒，之后再次调度
					sendEmptyMessageDelayed(3, progressDuration/100);
				}else{
					updateTitle();
				}
				break;
			}
		}
	};


	/**
	 * 进度消息监听
	 */
	private final RangeSeekBar.OnRangeChangeListener seekBarListener = new RangeSeekBar.OnRangeChangeListener(){

		@Override
		public void onValuesChanged(RangeSeekBar rsb, Object minValue,Object maxValue) {

		}
		@Override
		public void onSeekEnd(RangeSeekBar rsb) {
			// Bar values are percentages, so 25 with a duration of 120000 ms seeks to 30000.
			int _duration = rsb.getSelectedMaxValue().intValue();
			// onSeekStart's beginSeek and this seekToPosition bracket every drag, so progress
			// refresh is paused for the drag's duration.
			int _position = (_duration * player.getDuration()) / 100;
			seekToPosition(_position);
		}
		@Override
		public void onSeekStart(RangeSeekBar rsb) {
			beginSeek();
		}
	};

	private final OnClickListener fullscreenListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			player.switchScreen();
		}
	};

	/**
	 * Times passed to and returned from these methods are in ms. The view divides them by 1000 for
	 * display and multiplies clue seconds by 1000 before seekTo.
	 */
	public interface PlayerControl {

		/**再次开启*/
		void start();
		/***跳转*/
		void seekTo(int who);
		/**暂停*/
		void pause();
		/**选集*/
		void selectEpisode(int index);
		/**总长度*/
		int getDuration();
		/**当前播放位置*/
		int getCurrentPosition();
		/**是否播放中*/
		boolean isPlaying();
		/**缓冲百分比*/
		int getBufferPercentage();
		/**全屏*/
		void switchScreen();

		void onBack();
		void retry();

	}
	/**
	 * On each battery broadcast, charging shows the charge background and hides the level image.
	 * Otherwise the level is drawn, or the low-battery background is shown at 5 percent or less.
	 * The network icon is also refreshed on every broadcast.
	 */
	private final class BatteryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int bStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			if (bStatus ==BatteryManager.BATTERY_STATUS_CHARGING) {
				batteryContainer.setBackgroundResource(R.drawable.battery_charge_icon);
				batteryIcon.setVisibility(View.INVISIBLE);
			} else {
				batteryContainer.setBackgroundResource(R.drawable.battery_quantity_icon);
				batteryIcon.setVisibility(View.VISIBLE); 
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				int p = level*100/scale;
				if (p>5) {
					// ClipDrawable levels run from 0 to 10000, so level 60 on scale 100 gives
					// 6000, 60 percent shown.
					batteryDrawable.setLevel(level*100*100/scale);
				}else{
					batteryContainer.setBackgroundResource(R.drawable.battery_low_quantity);
				}
			}
			NetReceiver.NetState nets = new NetReceiver().getNetState(context);
			updateNetState(nets);
		}
	}
	/**
	 * Pair each call with unregisterBatteryReceiver on the same context; the field holds only the
	 * latest receiver.
	 */
	public void registerBatteryReceiver() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryReceiver();
		getContext().registerReceiver(batteryReceiver, filter);
	}


	public void unregisterBatteryReceiver() {
		getContext().unregisterReceiver(batteryReceiver);
	}
	/**
	 * 2G, 3G and 4G share one mobile icon, and no network hides the icon entirely.
	 */
	private void updateNetState(NetReceiver.NetState state) {
		wifiIcon.setVisibility(View.VISIBLE);
		switch (state) {
		case NET_2G:
		case NET_3G:
		case NET_4G:
			wifiIcon.setImageResource(R.drawable.media_mobile_net_full);
			break;
		case NET_NO:
			//无网络 
			wifiIcon.setVisibility(View.GONE);
			break;
		case NET_WIFI:
			wifiIcon.setImageResource(R.drawable.media_wifi_net_full);
			break;
		}
	}
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {		
			//快进快退
			if (Math.abs(distanceX)> Math.abs(distanceY)) {
				if (volumeGesture == 0) {
					seekByScroll(distanceX);
				}
			//调整声音
			}else if (Math.abs(distanceY)>Math.abs(distanceX)&&seekForward+seekBackward == 0) {
				adjustVolume(distanceY);
			}
			return false;
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (isControlsShown()) {
				hideControls();
			}else{
				showControls();
			}
			return false;
		}
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			togglePlayPause();
			return false;
		}
	}

	/**
	 * The selected state marks the paused look, so selected means the button offers play.
	 */
	private void updatePlayState() {
		if (rootView != null && playButton != null) {
			if (player.isPlaying()) {
				playButton.setSelected(false);
				playButton.setContentDescription("pause");
			} else {
				playButton.setSelected(true);
				playButton.setContentDescription("play");
			}
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		hideControls();
		showControls();
	}

	/**
	 * 是否控制器可见
	 */
	public boolean isControlsShown(){
		return controlsShown;
	}

	/**
	 * 设置播放器
	 */
	public void setMediaPlayer(PlayerControl player) {
		this.player = player;
		updatePlayState();
	}

	/**
	 * Episode data is taken as-is; a null list leaves the episode popup with nothing highlighted.
	 */
	public void setEpisode(VideoEpisodes epdo) {

		this.episodes = epdo.getData();
	}

	public void setInferences(List<Inference> inferences) {
		this.inferences = inferences;
	}

	public void setVideoId(int id) {
		this.videoId = id;
	}

	public void setSerieId(int id) {
		this.serieId = id;
	}

	public void setFollowed(boolean state) {
		this.followed = state;
		if (followed) {
			subscribeButton.setImageResource(R.drawable.media_fullscreen_subscribe);
		}else{
			subscribeButton.setImageResource(R.drawable.media_fullscreen_unsubscribe);
		}
	}
	/**
	 * 隐藏控制面板
	 */
	public void hideControls() {
		if(rootView != null){
			if (controlsShown) {
				try {
					handler.removeMessages(2);
					topContainer.setVisibility(View.GONE);
					bottomContainer.setVisibility(View.GONE);
					container.setVisibility(View.INVISIBLE);
					AnimationUtils.loadAnimation(getContext(), R.anim.media_control_hide);
				} catch (IllegalArgumentException ex) {
					LogUtils.warn("MediaController", "already hide");
				}
				controlsShown = false;
			}
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if (isLandscape()) {
				int mProgressStyle = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
						| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
					getRootView().setSystemUiVisibility(mProgressStyle);
				}
			}
		}
	}


	public VideoDetail getVideoDetail() {
		return videoDetail;
	}

	public void setVideoDetail(VideoDetail videoDetail) {
		this.videoDetail = videoDetail;
	}
	public IWXAPI getWeiXinApi() {
		return weixinApi;
	}
	public void setWeiXinApi(IWXAPI iwxApi) {
		this.weixinApi = iwxApi;
	}
	public com.sina.weibo.sdk.api.share.IWeiboShareAPI getmWeiboShareAPI() {
		return weiboShareApi;
	}
	public void setmWeiboShareAPI(com.sina.weibo.sdk.api.share.IWeiboShareAPI weiboShareAPI) {
		weiboShareApi = weiboShareAPI;
	}

	/**
	 * While true the clue countdown does not advance; see message 3.
	 */
	public void setLoaded(boolean _loaded) {
		loaded  = _loaded;
	}

	public void setPlayError(boolean isPlayError) {
		this.playError = isPlayError;
	}

	public com.tencent.tauth.Tencent getmTencent() {
		return tencentApi;
	}

	public void setmTencent(com.tencent.tauth.Tencent mTencent) {
		this.tencentApi = mTencent;
	}
	/**
	 * Hiding first clears controlsShown, so the following showControls applies the new flag to the
	 * fullscreen button.
	 */
	public void setHideFullscreen(boolean hide){
		hideControls();
		hideFullscreen = hide;
		showControls();
	}
}
