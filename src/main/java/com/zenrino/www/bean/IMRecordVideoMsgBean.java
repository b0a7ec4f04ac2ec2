package com.zenrino.www.bean;

/**
 * Thumbnail and video attributes of a recorded-video message. Every field stays 0 or null until
 * set, and nothing here checks ranges or units.
 */
public class IMRecordVideoMsgBean {

    /**
     * The download flags are plain ints, and this class defines none of their values.
     */
    private int ThumbDownloadFlag;
    private String ThumbFormat;
    private int ThumbHeight;
    /**
     * The sizes are ints, so nothing above Integer.MAX_VALUE (2147483647) can be held. Larger
     * values must be caught before they are set.
     */
    private int ThumbSize;
    private String ThumbUrl;
    private int ThumbWidth;
    private int VideoDownloadFlag;
    private String VideoFormat;
    /**
     * VideoSecond is a whole number, so any fraction is lost before it reaches this bean.
     */
    private int VideoSecond;
    private int VideoSize;
    private String VideoUrl;

    public int getThumbDownloadFlag() {
        return ThumbDownloadFlag;
    }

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
