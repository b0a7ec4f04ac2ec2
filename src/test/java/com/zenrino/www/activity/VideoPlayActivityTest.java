/*
 * Plays a remote video in VideoPlayActivity under Robolectric and checks each player control in
 * turn. ShadowMediaPlayer is given an 80 s duration for the URL, and its create listener captures
 * the MediaPlayer the activity builds so positions can be read directly. Playback starts when the
 * test hands a SurfaceTexture to the TextureView's listener, and time moves only through `idle`
 * and `idleFor` on the main looper. Each step (seek, pause, rotate, background) starts from the
 * position and state the one before left behind.
 */
package com.zenrino.www.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrino.www.AppEnv;
import com.zenrino.www.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    /**
     * The URL comes from the bnc.baseurl system property; the same URI is registered with
     * ShadowMediaPlayer so the player can report a duration for it.
     */
    private static final String URL = System.getProperty("bnc.baseurl") + "/bnc_rest/space/video-800001-1.mp4";
    private VideoPlayActivity a;

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Gives the resource id the button's drawable was created from, so the play/pause and scale
     * icons can be compared by id.
     */
    private int icon(int id) {
        return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsShowsTimeAndProgressSeeksPausesAndRotates() throws Exception {
        // Registers 80000 ms of media with no preparation delay, which the screen shows as 01:20.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(URL), null),
                new ShadowMediaPlayer.MediaInfo(80000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // The one-element array lets the lambda keep the player the activity creates.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("camera_video_path", URL);
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        a = controller.get();
        // Robolectric has no surface: hand one over
        TextureView view = a.findViewById(R.id.video_view);
        SurfaceTexture texture = new SurfaceTexture(0);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 720, 300);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_time_duration).getVisibility());
        assertEquals(R.drawable.played_state, icon(R.id.ib_start));
        assertEquals("01:20", text(R.id.tv_time_duration));
        assertEquals("00:00", text(R.id.tv_time_start_duration));
        SeekBar bar = a.findViewById(R.id.sb_progress);
        // The bar runs from 0 to 1000, so after 10 s of an 80 s video the progress should be
        // 10/80*1000 = 125, with a slack of 13.
        assertEquals(1000, bar.getMax());
        // Progress on the 0..1000 scale, every second
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(125, bar.getProgress(), 13);

        // Dragging the thumb to the middle seeks to the middle
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Setting 500 between the start and the stop of tracking seeks to 500/1000 of 80000 ms =
        // 40000 ms, shown as 00:40.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(500);
        drag.onStopTrackingTouch(bar);
        shadowOf(getMainLooper()).idle();
        assertEquals(40000, player[0].getCurrentPosition(), 100);
        assertEquals("00:40", text(R.id.tv_time_start_duration));
        assertEquals(500, bar.getProgress(), 2);

        // Pause stops the clock, a second tap plays on
        a.findViewById(R.id.ib_start).performClick();
        assertEquals(R.drawable.paused_state, icon(R.id.ib_start));
        // While paused, 5 s of looper time leave the position unchanged; after the second tap, 5 s
        // add 5000 ms.
        int paused = player[0].getCurrentPosition();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(paused, player[0].getCurrentPosition());
        a.findViewById(R.id.ib_start).performClick();
        assertEquals(R.drawable.played_state, icon(R.id.ib_start));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(paused + 5000, player[0].getCurrentPosition(), 100);

        // Rotate: landscape fills the screen, and back
        MediaPlayer.OnVideoSizeChangedListener size = ReflectionHelpers.getField(player[0], "mOnVideoSizeChangedListener");
        size.onVideoSizeChanged(player[0], 1280, 720);
        a.findViewById(R.id.ib_switch).performClick();
        assertEquals(R.drawable.fill_scale, icon(R.id.ib_switch));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        // Switching the qualifiers to landscape and raising a configuration change stand in for
        // the rotation the switch requested; afterwards the container is as tall as the screen.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        int height = a.getResources().getDisplayMetrics().heightPixels;
        assertEquals(height, a.findViewById(R.id.rl_video_container).getLayoutParams().height);
        a.findViewById(R.id.ib_switch).performClick();
        assertEquals(R.drawable.fill_adjust, icon(R.id.ib_switch));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());

        // Leaving the screen pauses the video
        controller.pause();
        assertEquals(false, player[0].isPlaying());

        // Back from the background with a new surface: the same player plays on from its place
        MediaPlayer first = player[0];
        int at = first.getCurrentPosition();
        view.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture);
        controller.stop().restart().resume();
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 300);
        shadowOf(getMainLooper()).idle();
        assertSame(first, player[0]);
        a.findViewById(R.id.ib_start).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(at + 2000, first.getCurrentPosition(), 100);
    }
}
