/*
 * Control message sent inside a meeting as JSON: msgType picks the action, content and receiver
 * say what and to whom, and ext carries a participant's microphone and camera flags. One bean
 * serves every type, so each type reads only the fields it needs.
 */
package com.zenrino.www.bean;

/**
 * 会议控制消息（TRTC 自定义消息的 JSON）
 * msgType：1 全体静音，2 指定静音，3 指定关闭视频，4 主持人，5 请求状态，6 自己的状态
 */
public class MeetingMsgBean {

    private int msgType;
    //"0" 开启，"1" 关闭，或者用户ID
    private String content;
    //接收者ID，"" 为所有人
    private String receiver;
    private ExtBean ext;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public ExtBean getExt() {
        return ext;
    }

    public void setExt(ExtBean ext) {
        this.ext = ext;
    }

    /**
     * am 麦克风，vm 摄像头："0" 开启，"1" 关闭
     */
    public static class ExtBean {
        private String am;
        private String vm;

        public String getAm() {
            return am;
        }

        public void setAm(String am) {
            this.am = am;
        }

        public String getVm() {
            return vm;
        }

        public void setVm(String vm) {
            this.vm = vm;
        }
    }
}
