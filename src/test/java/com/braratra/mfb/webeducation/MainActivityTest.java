/*
 * Robolectric tests drive MainActivity through its intent, the CommonVideoView controls, touch
 * gestures, rotation and the share menu, then check the shadowed VideoView, seek bar, button
 * images and toasts. open builds a fresh activity and caches the views every test reads, and
 * prepare then fires the view's prepared callback by hand so the controls that wait for
 * preparation come alive. Tests that need playback call play, which chains the two in that order.
 */
package com.braratra.mfb.webeducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.braratra.mfb.webeducation.VideoPlay.CommonVideoView;
import com.braratra.mfb.webeducation.dialog.ShareMenuDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The same string is both the intent's data and the data source registered with
     * ShadowMediaPlayer, so the two always match.
     */
    private static final String VIDEO = "http://localhost/lesson.mp4";

    private ActivityController<MainActivity> controller;
    private CommonVideoView view;
    private VideoView video;
    private ShadowVideoView player;
    private Button pauseBtn;
    private Button stopBtn;
    private SeekBar seekBar;

    /**
     * A null argument leaves the intent without data, so the activity never starts the video;
     * calling open again replaces the controller and every cached view.
     */
    private void open(String data) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        view = controller.get().findViewById(R.id.common_videoView);
        video = view.getVideoview();
        player = shadowOf(video);
        pauseBtn = view.findViewById(R.id.bottom_btn_pause);
        stopBtn = view.findViewById(R.id.botton_btn_stop);
        seekBar = view.findViewById(R.id.videoSeekBar);
    }

    private void prepare(int duration) throws Exception {
        // Registers this duration and a zero preparation delay for the data source, so the
        // MediaPlayer below can be set up and prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(duration, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(VIDEO);
        mp.prepare();
        // The shadow video view reports the same duration, and the view's own prepared listener is
        // invoked directly so each test decides when preparation happens.
        player.setDuration(duration);
        player.getOnPreparedListener().onPrepared(mp);
    }

    private void play(int duration) throws Exception {
        open(VIDEO);
        prepare(duration);
    }

    /**
     * Returns the resource id the button's background was created from, which tells the pause
     * image apart from the play image.
     */
    private int image(View button) {
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    /**
     * Only x varies between gestures; y is fixed at 10 and no meta state is set.
     */
    private void touch(View target, int action, float x) {
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    /**
     * Sends a down at the first x, a move for each later x, and an up at the last x, then idles
     * the main looper so posted work runs; two equal values make a tap.
     */
    private void swipe(View box, float... xs) {
        touch(box, MotionEvent.ACTION_DOWN, xs[0]);
        for (int i = 1; i < xs.length; i++) {
            touch(box, MotionEvent.ACTION_MOVE, xs[i]);
        }
        touch(box, MotionEvent.ACTION_UP, xs[xs.length - 1]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startPlaysTheIntentsVideoOrNothing() {
        open(VIDEO);
        assertEquals(VIDEO, player.getVideoURIString());
        assertTrue(view.isPlaying());

        open(null);
        assertNull(player.getVideoURIString());
        assertFalse(view.isPlaying());
    }

    @Test
    public void controlsWaitForPreparedThenSeekBarFollowsPosition() throws Exception {
        // Snapshot of existing threads, so only timers started during this test are checked at the
        // end.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        open(VIDEO);
        assertFalse(pauseBtn.isEnabled());
        assertFalse(stopBtn.isEnabled());
        assertFalse(seekBar.isEnabled());

        prepare(60000);
        assertEquals(60000, seekBar.getMax());
        assertTrue(pauseBtn.isEnabled() && stopBtn.isEnabled() && seekBar.isEnabled());
        assertEquals(R.mipmap.pause, image(pauseBtn));

        video.seekTo(12345);
        // The sleep gives the view's timer thread time to run, and idling then executes whatever
        // it posted to the main thread.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12345, seekBar.getProgress());
        view.stopPlayback();

        // After the activity is torn down, every new thread named like a java.util.Timer thread
        // must finish within a second.
        controller.pause().stop().destroy();
        for (Thread timer : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(timer) && timer.getName().startsWith("Timer-")) {
                timer.join(1000);
                assertFalse(timer.isAlive());
            }
        }
    }

    @Test
    public void pauseButtonPausesAndResumes() throws Exception {
        play(60000);
        pauseBtn.performClick();
        assertFalse(view.isPlaying());
        assertEquals(R.mipmap.startpaly, image(pauseBtn));

        pauseBtn.performClick();
        assertTrue(view.isPlaying());
        assertEquals(R.mipmap.pause, image(pauseBtn));
    }

    @Test
    public void draggingSeekBarSeeksWholeSecondsAndKeepsPauseState() throws Exception {
        play(60000);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        assertFalse(view.isPlaying());
        // 25432 ms lands on 25000 after the drag, so positions are cut to whole seconds.
        seekBar.setProgress(25432);
        drag.onStopTrackingTouch(seekBar);
        assertEquals(25000, video.getCurrentPosition());
        assertTrue(view.isPlaying());

        pauseBtn.performClick();
        drag.onStartTrackingTouch(seekBar);
        // 3999 becomes 3000, showing the value is truncated rather than rounded, and a drag
        // started while paused leaves playback paused.
        seekBar.setProgress(3999);
        drag.onStopTrackingTouch(seekBar);
        assertEquals(3000, video.getCurrentPosition());
        assertFalse(view.isPlaying());
        assertEquals(R.mipmap.startpaly, image(pauseBtn));
    }

    @Test
    public void swipeMovesOneSecondAMoveClampedAndTapDoesNotSeek() throws Exception {
        play(10000);
        // Gestures go to the video's parent, which is the touch target for swipes and taps.
        View box = (View) video.getParent();
        video.seekTo(5000);
        // From 5000, the moves to 150 and 300 each add one second while the one-pixel move to 301
        // adds none, giving 7000.
        swipe(box, 100, 150, 300, 301);
        assertEquals(7000, video.getCurrentPosition());

        video.seekTo(9500);
        // 9500 plus one second would be 10500, which is clamped to the 10000 duration.
        swipe(box, 100, 150);
        assertEquals(10000, video.getCurrentPosition());

        video.seekTo(500);
        // Two leftward moves take 500 down by 2000, which is clamped to 0.
        swipe(box, 300, 250, 200);
        assertEquals(0, video.getCurrentPosition());

        video.seekTo(4000);
        // A down and up at the same x is a tap, so the position stays at 4000.
        swipe(box, 100, 100);
        assertEquals(4000, video.getCurrentPosition());
    }

    @Test
    public void completionRewindsAndErrorIsPassedOn() throws Exception {
        play(60000);
        // Completion at the end rewinds to 0 and disables pause while stop stays enabled.
        video.seekTo(60000);
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(0, video.getCurrentPosition());
        assertFalse(pauseBtn.isEnabled());
        assertTrue(stopBtn.isEnabled());

        // onError returns false, so the error is reported as not handled by the view.
        assertFalse(player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
    }

    @Test
    public void rotationSwitchesScreenSize() {
        open(VIDEO);
        // In portrait, onScreen requests landscape; the configuration is then delivered by the
        // test, because requesting an orientation does not change it.
        view.onScreen();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, controller.get().getRequestedOrientation());

        Configuration land = new Configuration(controller.get().getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        // Landscape makes the view MATCH_PARENT tall, and returning to portrait restores a fixed
        // height of 400.
        assertEquals(-1, view.getLayoutParams().height);
        view.onScreen();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());

        Configuration port = new Configuration(land);
        port.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(port);
        assertEquals(400, view.getLayoutParams().height);
    }

    @Test
    public void hostPauseAndResumeCalls() throws Exception {
        play(60000);
        // 42500 is reported as 42000, and isPause stays false because the user never pressed
        // pause, so resumePlay seeks and plays again.
        seekBar.setProgress(42500);
        view.PausePlay();
        assertFalse(view.isPlaying());
        assertEquals(42000, view.GetSeekBarNum());
        assertFalse(view.isPause());
        view.resumePlay(42000);
        assertEquals(42000, video.getCurrentPosition());
        assertTrue(view.isPlaying());

        // After a user pause, resumePlay still seeks but keeps playback paused.
        pauseBtn.performClick();
        view.PausePlay();
        view.resumePlay(41000);
        assertEquals(41000, video.getCurrentPosition());
        assertFalse(view.isPlaying());

        // stopPlayback clears the seek bar and leaves the shadow player suspended.
        view.stopPlayback();
        assertEquals(0, seekBar.getProgress());
        assertEquals(ShadowVideoView.SUSPEND, player.getCurrentVideoState());
    }

    @Test
    public void shareMenuButtonsCallTheirTargetAndClose() {
        open(null);
        String[] targets = {"微信", "朋友圈", "QQ", "QQ空间"};
        int[] ids = {R.id.share_menu_btn_wechat, R.id.share_menu_btn_moments,
                R.id.share_menu_btn_qq, R.id.share_menu_btn_qzone};
        // Each round reopens the menu from the share button, because each click closes it.
        for (int i = 0; i < ids.length; i++) {
            controller.get().findViewById(R.id.share_btn).performClick();
            Dialog menu = ShadowDialog.getLatestDialog();
            assertTrue(menu.isShowing());
            menu.findViewById(ids[i]).performClick();
            assertEquals(targets[i], ShadowToast.getTextOfLatestToast());
            assertFalse(menu.isShowing());
        }

        // A dialog with no listener set still closes when a button is clicked.
        ShareMenuDialog alone = new ShareMenuDialog(controller.get());
        alone.show();
        alone.findViewById(R.id.share_menu_btn_qq).performClick();
        assertFalse(alone.isShowing());
    }

    @Test
    public void stopButtonStopsAndHidesPlayer() throws Exception {
        play(60000);
        stopBtn.performClick();
        // Stop hides the whole player view, not just the video.
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(0, seekBar.getProgress());
        assertEquals(ShadowVideoView.SUSPEND, player.getCurrentVideoState());
    }

    @Test
    public void tapTogglesControlBarButNotDuringItsAnimation() throws Exception {
        play(60000);
        View box = (View) video.getParent();
        View bar = (View) seekBar.getParent();
        touch(box, MotionEvent.ACTION_DOWN, 100);
        touch(box, MotionEvent.ACTION_UP, 100);
        // Runs one queued task at a time, up to 100, until the bar starts to move, so the next tap
        // lands while the slide animation is still running.
        for (int i = 0; i < 100 && bar.getTranslationY() == 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(bar.getTranslationY() > 0 && bar.getTranslationY() < bar.getHeight());
        // This tap arrives mid-animation and is ignored, so the bar finishes fully hidden at its
        // own height.
        swipe(box, 100, 100);
        assertTrue(bar.getHeight() > 0);
        assertEquals(bar.getHeight(), bar.getTranslationY(), 0);

        // Once the animation has ended, a tap brings the bar back to translation 0.
        swipe(box, 100, 100);
        assertEquals(0, bar.getTranslationY(), 0);
    }
}
