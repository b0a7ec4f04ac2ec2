// Stand-in for the Tencent IM SDK (not served); a small in-process IM. See README.
package com.tencent.imsdk;

import android.net.Uri;

public class TIMMessageOfflinePushSettings {
    private boolean enabled = true;
    private String descr;
    private byte[] ext;
    private AndroidSettings androidSettings = new AndroidSettings();

    TIMMessageOfflinePushSettings copy() {
        TIMMessageOfflinePushSettings s = new TIMMessageOfflinePushSettings();
        s.enabled = enabled;
        s.descr = descr;
        s.ext = ext;
        if (androidSettings == null) {
            s.androidSettings = null;
        } else {
            s.androidSettings.title = androidSettings.title;
            s.androidSettings.sound = androidSettings.sound;
        }
        return s;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public byte[] getExt() {
        return ext;
    }

    public void setExt(byte[] ext) {
        this.ext = ext;
    }

    public AndroidSettings getAndroidSettings() {
        return androidSettings;
    }

    public void setAndroidSettings(AndroidSettings androidSettings) {
        this.androidSettings = androidSettings;
    }

    public static class AndroidSettings {
        private String title;
        private Uri sound;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Uri getSound() {
            return sound;
        }

        public void setSound(Uri sound) {
            this.sound = sound;
        }
    }
}
