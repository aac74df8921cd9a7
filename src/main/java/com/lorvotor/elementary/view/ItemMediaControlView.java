/*
 * Playback overlay for a media item, with a play/pause button, a seek bar with buffered progress,
 * time labels, a loading spinner with a network-speed readout, and a circular countdown. Playback
 * state comes only from the PlaybackControl given to setMediaControl, which must be set before
 * play is tapped or progress starts. One Handler runs three timed loops by message code: 2
 * refreshes progress while playing, 3 steps the countdown, and 4 refreshes network speed while its
 * label is shown.
 */
package com.lorvotor.elementary.view;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.entity.Inference;
import com.lorvotor.elementary.utils.DateUtils;

public class ItemMediaControlView extends RelativeLayout {

	private ImageView playStateView;
	private RangeSeekBar progressSeekBar;
	private ImageView loadingView;
	private TextView durationView, currentTimeView, netSpeedView;
	/**
	 * Starts false, so the first touch shows the controls; showControls and hideControls keep it
	 * matching the controls' visibility.
	 */
	private boolean controlsVisible;
	private PlaybackControl mediaControl;
	private boolean userSeeking;
	private long lastRxTimeMillis, lastRxBytes;
	private DonutProgress donutProgress;

	public ItemMediaControlView(Context context) {
		this(context, null);
	}

	public ItemMediaControlView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ItemMediaControlView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs, defStyleAttr);
		setupListeners();
	}

	private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
		LayoutInflater.from(context).inflate(R.layout.item_media_control_view, this);
		playStateView = (ImageView) findViewById(R.id.iv_item_play_state);
		progressSeekBar = (RangeSeekBar) findViewById(R.id.rsb_item_media_progress);
		currentTimeView = (TextView) findViewById(R.id.tv_item_current_time);
		durationView = (TextView) findViewById(R.id.tv_item_media_duration);
		loadingView = (ImageView) findViewById(R.id.iv_item_media_load);
		netSpeedView = (TextView) findViewById(R.id.tv_item_net_speed);
		donutProgress = (DonutProgress) findViewById(R.id.dp_item_media_player);
	}

	private void setupListeners() {
		playStateView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePlay();
			}
		});
		
		progressSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeChangeListener() {

			@Override
			public void onSeekStart(RangeSeekBar bar) {
			}

			@Override
			public void onValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
			}

			@Override
			public void onSeekEnd(RangeSeekBar bar) {
			}
		});
	}

	private void togglePlay() {
		if (mediaControl.isPlaying()) {
			mediaControl.pause();
			stopProgress();
		} else {
			mediaControl.play();
			startProgress();
		}
		updatePlayState();
	}

	private void updatePlayState() {
		if (playStateView != null) {
			if (mediaControl.isPlaying()) {
				playStateView.setSelected(false);
				playStateView.setContentDescription("pause");
			} else {
				playStateView.setSelected(true);
				playStateView.setContentDescription("play");
			}
		}
	}

	/**
	 * The seek bar works in percent of duration, so position 45000 of 90000 ms gives 50. Returns
	 * the raw position in ms so the loop can time its next tick.
	 */
	private int updateProgress() {
		int position = mediaControl.getPosition();
		int duration = mediaControl.getDuration();
		if (progressSeekBar != null && progressSeekBar.isShown()) {
			if (duration > 0) {
				long pos = position * 100 / duration;
				progressSeekBar.setSelectedMaxValue((int) pos);
				progressSeekBar.setmShowTextAboveThumbs(false);
				// Text above the thumbs shows only while progress is strictly between 50 and 60
				// percent. It is turned off first, so leaving that band hides it again.
				if (pos > 50 && pos < 60) {
					progressSeekBar.setmShowTextAboveThumbs(true);
				}
			}
			int percent = mediaControl.getBufferedPercent(); // 获取网络视频的缓冲百分比进度
			// The buffered percent is multiplied by ten before being passed on, so 40 becomes 400.
			progressSeekBar.setSecondProgressValue(percent * 10);
		}
		if (durationView != null) {
			// Integer division drops milliseconds, so 61999 ms is shown as 61 seconds.
			durationView.setText(DateUtils.formatMinutesSeconds(duration / 1000));
		}
		if (currentTimeView != null) {
			currentTimeView.setText(DateUtils.formatMinutesSeconds(position / 1000) + " / ");
		}
		return position;
	}

	private final Handler progressHandler = new Handler() {
		int duration;
		int step = 0;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				int pos = updateProgress();
				// Reschedules only while playing and not seeking, and waits until the next whole
				// second of position: at 2300 ms the wait is 700 ms, so the label changes near
				// 3000.
				if (!userSeeking && mediaControl.isPlaying()) {
					msg = obtainMessage(2);
					sendMessageDelayed(msg, 1000 - (pos % 1000));
				}
				break;
			case 3:
				// 倒计时动画，分100步刷新
				if (msg.arg1 > 0) {
					duration = msg.arg1 * 1000;
					step = 0;
				}
				// 100 ticks of duration/100 ms each, e.g. 20 s gives 200 ms ticks. step is reset
				// when setDonutProgress starts a countdown and after reaching 100.
				if (step < 100) {
					step++;
					// Remaining time is shown in seconds: at 20000 ms and step 25 it shows 15.
					donutProgress.setPrefixText(DateUtils.formatMinutesSeconds(duration * (100 - step) / 100 / 1000));
					sendEmptyMessageDelayed(3, (duration / 100));
					// Progress falls from 999 on the first tick to 900 on the hundredth.
					donutProgress.setProgress(1000 - step);
				} else {
					donutProgress.setVisibility(GONE);
					step = 0;// 当再动画显示时从0开始
				}
				break;
			case 4:
				// 更新网速
				netSpeedView.setText(getNetSpeed() + " KB/s");
				if (netSpeedView.isShown()) {
					// The loop continues only while the label is visible; hideLoading hides it, so
					// the next tick is the last.
					progressHandler.sendEmptyMessageDelayed(4, 2 * 1000);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns the average receive rate in KB per second since the previous call, so 512 KB over
	 * 2000 ms gives 256. Gives 0 when no time has passed, and every call moves the baseline to
	 * now.
	 */
	public long getNetSpeed() {
		long nowTotalRxBytes = getTotalRxBytes();
		long nowTimeStamp = System.currentTimeMillis();
		long currentSpeed = nowTimeStamp - lastRxTimeMillis > 0
				? (nowTotalRxBytes - lastRxBytes) * 1000 / (nowTimeStamp - lastRxTimeMillis) : 0;
		lastRxTimeMillis = nowTimeStamp;
		lastRxBytes = nowTotalRxBytes;
		return currentSpeed;
	}
	private long getTotalRxBytes() {
		return TrafficStats.getUidRxBytes(getContext().getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getTotalRxBytes() / 1024);
	}

	/**
	 * Shows the circle and starts a countdown of end_time minus start_time, treated as seconds.
	 * Pending ticks are removed first, so a new countdown replaces a running one rather than
	 * doubling the loop.
	 */
	public void setDonutProgress(Inference inference) {
		donutProgress.setVisibility(VISIBLE);
		int duration2 = (inference.getEnd_time() - inference.getStart_time());
		donutProgress.setPrefixText(DateUtils.formatMinutesSeconds(duration2));
		Message message = new Message();
		message.what = 3;
		message.arg1 = duration2;
		progressHandler.removeMessages(3);
		progressHandler.sendMessage(message);
	}

	public void showLoading() {
		loadingView.setVisibility(VISIBLE);
		Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
		loadAnimation.setDuration(1000);
		loadingView.setAnimation(loadAnimation);
		loadingView.startAnimation(loadAnimation);
		// 1) 显示网速控件
		netSpeedView.setVisibility(VISIBLE);
		// 2)计算网速并发送消息更新
		getNetSpeed();
		progressHandler.sendEmptyMessageDelayed(4, 1*1000);
	}

	public void hideLoading() {
		loadingView.clearAnimation();
		loadingView.setVisibility(GONE);
		
		// 关闭网速显示
		netSpeedView.setVisibility(GONE);
	}

	public void startProgress() {
		updateProgress();
		progressHandler.sendEmptyMessage(2);
	}

	private void showControls() {
		if (!controlsVisible) {
			playStateView.setVisibility(VISIBLE);
			currentTimeView.setVisibility(VISIBLE);
			durationView.setVisibility(VISIBLE);
			progressSeekBar.setVisibility(VISIBLE);
			controlsVisible = true;
		}
	}

	private void hideControls() {
		if (controlsVisible) {
			playStateView.setVisibility(GONE);
			currentTimeView.setVisibility(GONE);
			durationView.setVisibility(GONE);
			progressSeekBar.setVisibility(GONE);
			controlsVisible = false;
		}
	}

	/**
	 * Every touch event this view receives flips the controls; the return value is left to the
	 * superclass.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (controlsVisible) {
			hideControls();
		} else {
			showControls();
		}
		return super.onTouchEvent(event);
	}

	public void stopProgress() {
		// Removes only pending progress ticks; the countdown and speed loops keep running.
		progressHandler.removeMessages(2);
	}

	public void setMediaControl(PlaybackControl mediaControl) {
		this.mediaControl = mediaControl;
	}

	public interface PlaybackControl {

		void play();

		void pause();

		int getDuration();

		int getPosition();

		boolean isPlaying();

		int getBufferedPercent();
	}
}
