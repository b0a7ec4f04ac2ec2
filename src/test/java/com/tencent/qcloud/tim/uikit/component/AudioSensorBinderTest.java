/*
 * Robolectric test of proximity-sensor audio routing while a voice message plays on the group chat
 * record screen. setUp registers a proximity sensor with a 5 cm maximum range and opens the screen
 * for a group's record; distance() feeds one reading and runs the main looper so the screen
 * reacts. A near reading during playback moves playback to the earpiece in communication mode,
 * holds a wake lock and restarts the player on the call stream. A far reading restores the speaker
 * and releases the lock. With nothing playing, only a change of reading acts, and a wired headset
 * keeps the speaker off.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrino.www.AppEnv;
import com.zenrino.www.ContactsEnv;
import com.zenrino.www.R;
import com.zenrino.www.activity.MeetingImRecordActivity;
import com.zenrino.www.activity.MeetingImRecordActivityTest;
import com.zenrino.www.fragment.IMRecordFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioSensorBinderTest {

    private SensorManager sensors;
    private Sensor proximity;
    private AudioManager audio;
    private ActivityController<MeetingImRecordActivity> screen;

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        Context app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // The tests treat readings of 0 and 1 as near and 5, the maximum, as far.
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensors).addSensor(proximity);
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The record of 研发部 (the page's chatHistory command), its chat holding a voice message
        screen = Robolectric.buildActivity(MeetingImRecordActivity.class, new Intent(app, MeetingImRecordActivity.class)
                .putExtra("group_id", "dep_zlkj_rd").putExtra("type", 1)).setup();
        AppEnv.idle();
        // Idled a second time so work posted by the first round also runs before the tests read
        // the list.
        AppEnv.idle();
    }

    private void distance(float cm) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{cm}).build());
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void nearTheEarWhilePlayingGoesToTheEarpieceAndBack() {
        // Registered with a 60-second duration and no preparation delay, so playback is still
        // running at every check.
        String voice = System.getProperty("bnc.baseurl") + "/bnc_rest/space/voice-rd";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each created player is captured, so the count shows when playback was restarted.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        RecyclerView chat = MeetingImRecordActivityTest.list(screen.get(), IMRecordFragment.class, R.id.chat_message_layout);
        // The fifth row of the chat is the voice message.
        View row = ContactsEnv.row(chat, 4);
        assertEquals("[语音] 2秒", ContactsEnv.text(row, R.id.chat_msg_body));
        row.findViewById(R.id.chat_msg_content).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(voice), players.get(0).getDataSource());

        // Near the ear during playback: earpiece, communication mode and wake lock held.
        distance(1f);
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Played again from the start on the call stream
        assertEquals(2, players.size());
        assertEquals(AudioManager.STREAM_VOICE_CALL, players.get(1).getTheAudioStreamType());
        assertTrue(AudioPlayer.getInstance().isPlaying());

        // Far again: the speaker comes back, the mode is normal, the lock is released, and no new
        // player is created.
        distance(5f);
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(2, players.size());

        // A second tap stops; closing the screen unbinds
        distance(0f);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        row.findViewById(R.id.chat_msg_content).performClick();
        assertFalse(AudioPlayer.getInstance().isPlaying());
        screen.destroy();
        // Destroying the screen unregisters the sensor listener and releases the lock.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void nothingPlayingKeepsTheSpeakerAndRepeatsOrAHeadsetChangeNothing() {
        audio.setMode(AudioManager.MODE_IN_CALL);
        audio.setSpeakerphoneOn(false);
        // Near with nothing playing: the speaker is turned back on and the IN_CALL mode is reset
        // to normal.
        distance(0f);
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

        audio.setSpeakerphoneOn(false);
        // The same near reading again changes nothing, so the speaker stays off as just set.
        distance(0f);
        assertFalse(audio.isSpeakerphoneOn());

        // With a wired headset as the output, a far reading leaves the speaker off.
        shadowOf(audio).setOutputDevices(Collections.singletonList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
        distance(5f);
        assertFalse(audio.isSpeakerphoneOn());
    }
}
