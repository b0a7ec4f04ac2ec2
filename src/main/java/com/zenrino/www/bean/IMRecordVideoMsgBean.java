/*
 * Every field is a plain mutable value read and written through a matching getter and setter, with
 * no checks or conversion on either side. Field names keep their capitalised spelling, so a JSON
 * mapper that binds by field name reads and writes keys such as ThumbUrl and VideoSecond exactly
 * as spelled. Renaming a field changes that key.
 */
package com.zenrino.www.bean;

/**
 * Thumbnail and video attributes of a recorded-video message.
 */
public class IMRecordVideoMsgBean {

    /**
     * Until a setter runs, the int fields read as 0 and the String fields read as null. An unset
     * flag, size or dimension is therefore indistinguishable from an explicit 0.
     */
    private int ThumbDownloadFlag;
    private String ThumbFormat;
    private int ThumbHeight;
    private int ThumbSize;
    private String ThumbUrl;
    private int ThumbWidth;
    private int VideoDownloadFlag;
    private String VideoFormat;
    /**
     * This is a whole int, and the bean does no rounding or unit conversion of it.
     */
    private int VideoSecond;
    private int VideoSize;
    private String VideoUrl;

    public int getThumbDownloadFlag() {
        return ThumbDownloadFlag;
    }

    /**
     * Setters assign the argument directly and accept any int, including negative values.
     */
    public void setThumbDownloadFlag(int ThumbDownloadFlag) {
        this.ThumbDownloadFlag = ThumbDownloadFlag;
    }

    public String getThumbFormat() {
        return ThumbFormat;
    }

    public void setThumbFormat(String ThumbFormat) {
        this.ThumbFormat = ThumbFormat;
    }

    public int getThumbHeight() {
        return ThumbHeight;
    }

    public void setThumbHeight(int ThumbHeight) {
        this.ThumbHeight = ThumbHeight;
    }

    public int getThumbSize() {
        return ThumbSize;
    }

    public void setThumbSize(int ThumbSize) {
        this.ThumbSize = ThumbSize;
    }

    public String getThumbUrl() {
        return ThumbUrl;
    }

    public void setThumbUrl(String ThumbUrl) {
        this.ThumbUrl = ThumbUrl;
    }

    public int getThumbWidth() {
        return ThumbWidth;
    }

    public void setThumbWidth(int ThumbWidth) {
        this.ThumbWidth = ThumbWidth;
    }

    public int getVideoDownloadFlag() {
        return VideoDownloadFlag;
    }

    public void setVideoDownloadFlag(int VideoDownloadFlag) {
        this.VideoDownloadFlag = VideoDownloadFlag;
    }

    public String getVideoFormat() {
        return VideoFormat;
    }

    public void setVideoFormat(String VideoFormat) {
        this.VideoFormat = VideoFormat;
    }

    public int getVideoSecond() {
        return VideoSecond;
    }

    public void setVideoSecond(int VideoSecond) {
        this.VideoSecond = VideoSecond;
    }

    public int getVideoSize() {
        return VideoSize;
    }

    public void setVideoSize(int VideoSize) {
        this.VideoSize = VideoSize;
    }

    public String getVideoUrl() {
        return VideoUrl;
    }

    public void setVideoUrl(String VideoUrl) {
        this.VideoUrl = VideoUrl;
    }
}
