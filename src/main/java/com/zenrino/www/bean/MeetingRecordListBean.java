/*
 * Response for a meeting or group-chat record: a code and message around one data object holding
 * the participants, begin time, recorded videos and the chat history file id. Despite the class
 * name, data is a single object; the lists sit inside it.
 */
package com.zenrino.www.bean;

import java.util.List;

/**
 * 会议/群聊记录：参会成员、开始时间、录制视频和聊天记录文件id。
 */
public class MeetingRecordListBean {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Participants as MemberBean entries, each with nickname, account, avatar and units.
         */
        private List<MemberBean> member;
        /**
         * Kept as a string exactly as received; parse it where a date is needed.
         */
        private String beginTime;
        /**
         * A list, so a record can hold several recordings, each with its own URL and creation
         * time.
         */
        private List<VideoUrlBean> videoUrl;
        /**
         * 聊天记录文件id，拼在URL_IM_MEETING_RECORD后下载
         */
        private String fileId;

        public List<MemberBean> getMember() {
            return member;
        }

        public void setMember(List<MemberBean> member) {
            this.member = member;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public List<VideoUrlBean> getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(List<VideoUrlBean> videoUrl) {
            this.videoUrl = videoUrl;
        }

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        /**
         * One recording: a playable URL, its creation time as a string and a dataPath.
         */
        public static class VideoUrlBean {
            private String videoUrl;
            private String createTime;
            private String dataPath;

            public String getVideoUrl() {
                return videoUrl;
            }

            public void setVideoUrl(String videoUrl) {
                this.videoUrl = videoUrl;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getDataPath() {
                return dataPath;
            }

            public void setDataPath(String dataPath) {
                this.dataPath = dataPath;
            }
        }
    }
}
