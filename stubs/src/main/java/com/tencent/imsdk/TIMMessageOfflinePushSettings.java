// Stand-in for the Tencent IM SDK (not served); a small in-process IM. See README.
package com.tencent.imsdk;

import android.net.Uri;

/**
 * Holds a message's offline push settings: enabled by default, with a description, extra bytes and
 * an AndroidSettings whose title starts null.
 */
public class TIMMessageOfflinePushSettings {
    private boolean enabled = true;
    private String descr;
    private byte[] ext;
    private AndroidSettings androidSettings = new AndroidSettings();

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

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        // 提示音无从设置：总是默认音
        public Uri getSound() {
            return null;
        }
    }
}
