/*
 * A FrameLayout that inflates a video view with pause and stop buttons and a seek bar, and handles
 * playback through the MediaPlayer, touch, click, animator and seek bar callbacks it registers on
 * itself. start disables the controls until onPrepared sets the seek bar maximum to the duration
 * in milliseconds, re-enables them and schedules a TimerTask every 10 ms. That task posts to a
 * Handler, which copies the playback position to the seek bar while playing. Horizontal drags over
 * the control area seek in one-second steps, and a tap slides the seek bar's container away or
 * back. The flags isPause, isResumstart and isStop record whether the user paused, so onPrepared
 * and seek bar release can decide between resuming and staying paused.
 */
package com.braratra.mfb.webeducation.VideoPlay;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.braratra.mfb.webeducation.R;

import java.util.Timer;
import java.util.TimerTask;

public class CommonVideoView extends FrameLayout implements
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, View.OnTouchListener,
		View.OnClickListener, Animator.AnimatorListener,
		SeekBar.OnSeekBarChangeListener
{

	/**
	 * 控制区域的View
	 */
	private RelativeLayout viewBox;

	/**
	 * 视频播放视图
	 */
	private MyVideoView videoView;

	/**
	 * 上次触控view的位置x
	 */
	private float touchLastX;

	/**
	 * 触控拖动时的当前进度
	 */
	private int position;

	/**
	 * 影片的总时长
	 */
	private int duration;

	/**
	 * 每次触控增加的进度值
	 */
	private int touchStep;

	/**
	 * 触控操作拖动进度条时记录下当前进度
	 */
	private int touchPosition;

	private Button videoPauseBtn;

	private Button videoStopBtn;

	/**
	 * 控制栏是否在显示
	 */
	private boolean videoControllerShow;

	private SeekBar videoSeekBar;

	/**
	 * 是否正在播放控制view的动画
	 */
	private boolean animation;

	private boolean isPause;
	private CommonVideoView commonVideoView;
	private boolean isResumstart;
	private boolean isStop;
	private Context context;
	private LinearLayout screenSwitchBtn;
	private final int UPDATE_VIDEO_SEEKBAR = 10;
	private Timer timer;
	private Handler videoHandler;
	private TimerTask timerTask;

	public String TAG = "";

	public CommonVideoView(Context context) {
		this(context, null);
	}

	public CommonVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Milliseconds added or removed per qualifying move event, whatever the drag distance.
		touchStep = 1000;
		// -1 means no drag seek is pending; onTouch only seeks on ACTION_UP when this holds a real
		// position.
		this.touchPosition = -1;
		this.videoControllerShow = true;
		this.animation = false;
		this.isPause=false;
		this.isResumstart=false;
		this.isStop=false;
		// Timer runs tasks on its own thread, so the task only sends a message, and the Handler
		// updates the seek bar on the looper of the thread that built this view.
		this.timerTask = new TimerTask() {

			@Override
			public void run() {
				videoHandler.sendEmptyMessage(UPDATE_VIDEO_SEEKBAR);
			}
		};

		this.videoHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case UPDATE_VIDEO_SEEKBAR:
						if (videoView.isPlaying()) {

							videoSeekBar.setProgress(videoView.getCurrentPosition());
						}
						break;
				}
			};

		};
		this.context=context;
	}

	/**
	 * Requires initView to have run through onFinishInflate, so this view must be inflated from
	 * XML; the controls stay disabled until onPrepared fires for the new URI.
	 */
	public void start(String videoPath) {
		videoPauseBtn.setEnabled(false);
		videoStopBtn.setEnabled(false);
		videoSeekBar.setEnabled(false);
		videoSeekBar.setProgress(0);
		videoView.setVideoURI(Uri.parse(videoPath));
		videoView.start();
	}

	public void setFullScreen() {
		// LinearLayout params are set here, so the parent is expected to be a LinearLayout;
		// setNormalScreen uses a fixed height of 400 pixels.
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		videoView.requestLayout();

	}

	public void setNormalScreen() {
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 400));
		videoView.requestLayout();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The Timer thread lives only while the view is attached; a cancelled Timer can't be reused.
		timer = new Timer();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		timer.cancel();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();

	}

	private void initView() {
		// findViewById also matches this view itself when its XML id is common_videoView; the
		// orientation handling and stopPlay go through this reference.
		commonVideoView = (CommonVideoView) findViewById(R.id.common_videoView);
		// The layout is inflated without a parent and only attached by addView at the end of this
		// method.
		View view = LayoutInflater.from(context).inflate(
				R.layout.common_video_view, null);
		viewBox = (RelativeLayout) view.findViewById(R.id.viewBox);
		videoView = (MyVideoView) view.findViewById(R.id.videoView);
		videoPauseBtn = (Button) view.findViewById(R.id.bottom_btn_pause);
		videoStopBtn = (Button) view.findViewById(R.id.botton_btn_stop);
		videoSeekBar = (SeekBar) view.findViewById(R.id.videoSeekBar);
		videoPauseBtn.setOnClickListener(this);
		videoStopBtn.setOnClickListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		viewBox.setOnTouchListener(this);
		viewBox.setOnClickListener(this);
		isResumstart=false;
		isStop=false;
		videoSeekBar.setOnSeekBarChangeListener(this);


		this.addView(view);

	}

	// 横竖屏切换界面切换
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reaches this view only when the hosting activity handles orientation changes itself;
		// otherwise the activity is recreated.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			commonVideoView.setFullScreen();
		else {
			commonVideoView.setNormalScreen();
		}

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Duration is in milliseconds, so seek bar progress and seek positions are milliseconds
		// too.
		duration = videoView.getDuration();
		videoSeekBar.setMax(duration);
		// isResumstart is false unless the pause button paused playback, so a fresh prepare starts
		// playing; after a user pause the player is left alone and only the icon follows isPause.
		if(!isResumstart){
			videoPauseBtn.setBackgroundResource(R.mipmap.pause);
			mp.start();
			isPause=false;
		}else if(isPause){
			videoPauseBtn.setBackgroundResource(R.mipmap.startpaly);
		}else{
			videoPauseBtn.setBackgroundResource(R.mipmap.pause);
		}

		videoPauseBtn.setEnabled(true);
		videoStopBtn.setEnabled(true);
		videoSeekBar.setEnabled(true);
		// A TimerTask can be scheduled only once, so the previous one is cancelled and a new one
		// scheduled; timer exists only while attached, so prepare must happen after attachment.
		if (timer != null && timerTask != null) {
			timerTask.cancel();
		}

		this.timerTask = new TimerTask() {

			@Override
			public void run() {
				videoHandler.sendEmptyMessage(UPDATE_VIDEO_SEEKBAR);
			}
		};

		timer.schedule(timerTask, 0, 10);

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Rewinds to the start and disables pause, leaving only stop usable until playback is
		// prepared again.
		videoView.seekTo(0);
		videoPauseBtn.setEnabled(false);
		videoStopBtn.setEnabled(true);
		isPause=false;
	}

	public VideoView getVideoview() {
		return videoView;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false leaves the error to VideoView, which shows its error dialog and calls
		// onCompletion when it is closed.
		return false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean result = false;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 当影片正在播放时，才可以操作进度条
				if (videoView.isPlaying()) {
					// Raw screen x keeps the drag measurement independent of the view's own
					// translation.
					float downX = event.getRawX();
					this.touchLastX = downX;
					Log.d("FilmDetailActivity", "downX" + downX);
					position = this.videoView.getCurrentPosition();
				}
				break;
			case MotionEvent.ACTION_UP:
				// Returning videoControllerShow consumes the release while the controls are
				// visible, so the drag does not also count as a tap on viewBox; while hidden, the
				// release falls through to the click.
				if (this.touchPosition != -1) {
					// 跳转到指定进度
					this.videoView.seekTo(touchPosition);
					this.touchPosition = -1;
					result = videoControllerShow;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (this.videoView.isPlaying()) {
					float currentX = event.getRawX();
					float deltaX = currentX - touchLastX;
					float deltaXAbs = Math.abs(deltaX);
					// 如果移动距离不超过1个像素，不做处理
					if (deltaXAbs > 1) {
						touchLastX = currentX;
						Log.d("FilmDetailActivity", "deltaX" + deltaX);
						if (deltaX > 1) { // 向右移动，增加进度
							position += touchStep;
							// 跳转点不能超过影片的长度
							if (position > this.duration) {
								position = this.duration;
							}
							this.touchPosition = position;
							getMinuteAndSecond(position);

						} else if (deltaX < -1) {
							position -= touchStep;
							// 跳转点不能小于0
							if (position < 0) {
								position = 0;
							}
							this.touchPosition = position;
							getMinuteAndSecond(position);

						}
					}
				}
				break;
		}

		return result;
	}

	/**
	 * 根据毫秒数获得MinuteAndSecond
	 *
	 * @param millisecond 毫秒数
	 * @return 分钟和秒
	 */
	private int[] getMinuteAndSecond(int millisecond) {
		// 得到总秒
		int second = millisecond / 1000;
		// 根据秒转为分钟和秒
		int minute = second / 60;
		// Example: 125000 ms gives 125 s, so it returns {2, 5}.
		second = second % 60;
		return new int[] { minute, second };
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.bottom_btn_pause:
				// Pausing sets all three flags so a later prepare or seek bar release keeps
				// playback paused; resuming clears them.
				if (videoView.isPlaying()) {
					videoView.pause();
					isPause=true;
					isResumstart=true;
					isStop=true;
					videoPauseBtn.setBackgroundResource(R.mipmap.startpaly);
				} else {
					videoPauseBtn.setBackgroundResource(R.mipmap.pause);
					videoView.start();
					isResumstart=false;
					isPause=false;
					isStop=false;
				}
				break;

			case R.id.botton_btn_stop:
				stopPlay();
				break;

			case R.id.viewBox:
				// 控制栏滑出或滑回视频底部
				if (!animation) {
					animation = true;
					View bar = (View) videoSeekBar.getParent();
					// Moving the bar's parent down by its own height slides it out, and 0 restores
					// it; the animation flag blocks taps until onAnimationEnd.
					bar.animate().translationY(videoControllerShow ? bar.getHeight() : 0).setListener(this);
				}
				break;

			default:
				break;
		}

	}
	/**
	 * Flips between portrait and landscape; context must be an Activity for the cast to succeed.
	 */
	public void onScreen(){
		int ori = getResources().getConfiguration().orientation; //获取屏幕方向
		if(ori == Configuration.ORIENTATION_PORTRAIT){

			((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		}else if(ori == Configuration.ORIENTATION_LANDSCAPE){
			((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		this.animation = false;
		// videoControllerShow changes only once the slide finishes, so it always matches where the
		// bar rests.
		videoControllerShow = !videoControllerShow;
	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
		getMinuteAndSecond(progress);

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Playback pauses while the thumb is held so the timer-driven updates do not move the bar
		// under the finger.
		videoView.pause();

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.i(TAG, "onStopTrackingTouch: "+seekBar.getProgress());
		// Integer division rounds down to a whole second: 65432 ms seeks to 65000. isStop, set by
		// the pause button, decides whether playback resumes.
		videoView.seekTo(seekBar.getProgress()/1000*1000);
		if (isStop) {
			videoPauseBtn.setBackgroundResource(R.mipmap.startpaly);
			videoView.pause();
		} else {
			videoPauseBtn.setBackgroundResource(R.mipmap.pause);
			videoView.start();
		}

	}

	public void pause(){
		if (videoView.isPlaying()) {
			videoView.pause();
		}
	}
	public boolean isPause(){
		return isPause;
	}
	public boolean isPlaying(){
		return videoView.isPlaying();
	}
	public void setisResumstart(){
		isResumstart=false;
		videoPauseBtn.setBackgroundResource(R.mipmap.pause);
	}
	/**
	 * Seeks to num milliseconds, then resumes or stays paused according to isPause, so a position
	 * from GetSeekBarNum can restore a session.
	 */
	public void resumePlay(int num){
		if (!isPause) {
			videoView.seekTo(num);
			videoView.start();
		} else {
			videoView.seekTo(num);
			videoView.pause();
		}
	}
	public void stopPlayback(){
		// The cancelled task is replaced because a TimerTask cannot be rescheduled; the new one is
		// only scheduled by the next onPrepared.
		if (timer != null && timerTask != null) {
			timerTask.cancel();
		}
		this.timerTask = new TimerTask() {

			@Override
			public void run() {
				videoHandler.sendEmptyMessage(UPDATE_VIDEO_SEEKBAR);
			}
		};

		isStop=false;
		isPause=true;
		videoSeekBar.setProgress(0);
		videoView.stopPlayback();
		if (videoView != null) {
			videoView.suspend();
		}
	}
	public void stopPlay(){
		if (timer != null && timerTask != null) {
			timerTask.cancel();
		}
		this.timerTask = new TimerTask() {

			@Override
			public void run() {
				videoHandler.sendEmptyMessage(UPDATE_VIDEO_SEEKBAR);
			}
		};

		isResumstart=false;
		videoPauseBtn.setBackgroundResource(R.mipmap.pause);
		// Unlike stopPlayback, this also hides the whole player and resets the pause icon, then
		// releases the player the same way.
		commonVideoView.setVisibility(View.GONE);
		isStop=false;
		isPause=true;
		videoSeekBar.setProgress(0);
		videoView.stopPlayback();
		videoView.suspend();
	}
	public int GetSeekBarNum(){
		// Same whole-second rounding as onStopTrackingTouch, in milliseconds.
		return videoSeekBar.getProgress()/1000*1000;
	}
	public void PausePlay(){
		if (videoView.isPlaying()) {
			videoView.pause();
		}
	}
}
