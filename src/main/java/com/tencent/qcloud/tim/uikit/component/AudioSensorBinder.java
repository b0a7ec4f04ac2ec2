/*
 * Switches voice-message playback between the loudspeaker and the earpiece from proximity-sensor
 * readings, for as long as the owning activity's lifecycle lasts. The constructor registers the
 * binder as a lifecycle observer and as a proximity listener. onSensorChanged then reads the
 * AudioPlayer singleton's playing state on each changed reading. A near reading during playback
 * turns the screen off through a proximity wake lock and routes audio to the earpiece; any other
 * reading restores speaker output. onDestroy unregisters the listener, releases the wake lock and
 * drops the activity.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;

import java.lang.ref.WeakReference;

public class AudioSensorBinder implements LifecycleObserver, SensorEventListener {
    private final static String TAG = AudioSensorBinder.class.getSimpleName();
    /**
     * Weak, so the binder does not keep the activity reachable; getActivity returns null once it
     * is collected or after onDestroy.
     */
    private WeakReference<AppCompatActivity> mActivity;
    private final PowerManager mPowerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * Starts at -1 so the first sensor event is never skipped as a repeat.
     */
    private float preDistance = -1;
    private Sensor sensor;

    private SensorManager sensorManager;

    private final AudioManager audioManager;

    public AudioSensorBinder(AppCompatActivity activity) {
        mActivity = new WeakReference<>(activity);

        if (getActivity() != null) {
            // Without this registration onDestroy would never run, and the sensor listener and
            // wake lock would outlive the activity.
            getActivity().getLifecycle().addObserver(this);
        }

        audioManager = ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        mPowerManager = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE));

        registerProximitySensorListener();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // After this, getActivity returns null, and the binder cannot register again.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
        setScreenOn();
        mActivity = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
    }

    private void registerProximitySensorListener() {
        if (getActivity() == null)
            return;
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        // On a device without a proximity sensor this is null.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private AppCompatActivity getActivity() {
        return mActivity != null ? mActivity.get() : null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (audioManager == null)
            return;

        // 耳机已插入 无需切换
        if (isHeadphonesPlugged())
            return;

        // Repeated identical readings are dropped, so audio mode and wake lock change only when
        // the distance actually changes.
        if (preDistance == event.values[0])
            return;

        preDistance = event.values[0];

        LogUtils.i(TAG, "onSensorChanged: " + AudioPlayer.getInstance().isPlaying() + " event.values[0]: " + event.values[0]);

        if (AudioPlayer.getInstance().isPlaying()) {
            // A value at or above the sensor's maximum range means nothing is near. For example, a
            // sensor with a range of 5 reporting 5 selects the speaker, and reporting 0 selects
            // the earpiece.
            if (event.values[0] >= sensor.getMaximumRange()) {
                setScreenOn();
                setAudioStreamType(true);
                LogUtils.i(TAG, "onSensorChanged: 外放");
            } else {
                setScreenOff();
                setAudioStreamType(false);
                // Playback restarts after the switch to the earpiece, so it continues on the new
                // route.
                AudioPlayer.getInstance().reStartPlay();
                LogUtils.i(TAG, "onSensorChanged: 听筒");
            }
        } else {
            // When nothing is playing, the default of speaker with the screen on is always
            // restored, whatever the distance.
            setScreenOn();
            setAudioStreamType(true);
        }
    }

    /**
     * 当前耳机是否插入
     */
    private boolean isHeadphonesPlugged() {

        if (audioManager == null) return false;

        // Below Android M the single wired-headset flag is used. From M on, the output and input
        // devices are scanned. Only wired headsets and headphones count, so Bluetooth output does
        // not stop the switching.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return audioManager.isWiredHeadsetOn();
        } else {
            final AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
            for (AudioDeviceInfo device : devices) {
                final int type = device.getType();
                if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressLint("WrongConstant")
    public void changeToHeadset() {
        if (audioManager == null)
            return;

        // Only turns the speakerphone off; unlike setAudioStreamType(false), it leaves the audio
        // mode and the player's stream unchanged.
        audioManager.setSpeakerphoneOn(false);
    }

    @SuppressLint("WrongConstant")
    public void setAudioStreamType(boolean handsFree) {
        if (audioManager == null)
            return;

        // true selects speaker output in normal mode on the music stream. false selects
        // communication mode (in-call mode below Lollipop) on the voice-call stream, which the
        // earpiece plays.
        if (handsFree) {
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            AudioPlayer.getInstance().setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            audioManager.setSpeakerphoneOn(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
            AudioPlayer.getInstance().setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
        }
    }


    @SuppressLint("InvalidWakeLockTag")
    private void setScreenOff() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The lock is created once and reused, so each near reading acquires the same lock
            // again.
            if (wakeLock == null) {
                wakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, Utils.getApp().getPackageName() + TAG); // 灭屏唤醒
            }
            // The lock lapses by itself even if setScreenOn never runs.
            wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        }

    }

    private void setScreenOn() {
        if (wakeLock != null) {
            // Turning reference counting off first makes this single release drop the lock,
            // however many times setScreenOff acquired it.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
