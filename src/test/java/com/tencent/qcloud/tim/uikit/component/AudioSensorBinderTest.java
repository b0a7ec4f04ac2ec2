package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.zenrino.www.AppEnv;
import com.zenrino.www.activity.MeetingImRecordActivity;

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
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensors).addSensor(proximity);
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // No group id: the screen asks nothing of the server
        screen = Robolectric.buildActivity(MeetingImRecordActivity.class,
                new Intent(app, MeetingImRecordActivity.class)).setup();
    }

    private void distance(float cm) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{cm}).build());
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void nearTheEarWhilePlayingGoesToTheEarpieceAndBack() {
        String voice = "/data/voice/1.m4a";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        AudioPlayer.getInstance().startPlay(voice);
        shadowOf(getMainLooper()).idle();

        distance(1f);
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Played again from the start on the call stream
        assertEquals(2, players.size());
        assertEquals(AudioManager.STREAM_VOICE_CALL, players.get(1).getTheAudioStreamType());
        assertTrue(AudioPlayer.getInstance().isPlaying());

        distance(5f);
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(2, players.size());

        // Closing the screen unbinds
        distance(0f);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        screen.destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void nothingPlayingKeepsTheSpeakerAndRepeatsOrAHeadsetChangeNothing() {
        audio.setMode(AudioManager.MODE_IN_CALL);
        audio.setSpeakerphoneOn(false);
        distance(0f);
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

        audio.setSpeakerphoneOn(false);
        distance(0f);
        assertFalse(audio.isSpeakerphoneOn());

        shadowOf(audio).setOutputDevices(Collections.singletonList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
        distance(5f);
        assertFalse(audio.isSpeakerphoneOn());
    }
}
