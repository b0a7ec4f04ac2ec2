/*
 * Response shared by the create, join and end meeting calls: a code and message, plus a data
 * object with the meeting number, its IM group, whether the current user hosts it and the meeting
 * state.
 */
package com.zenrino.www.bean;

/**
 * 会议接口（创建、加入、结束）的返回
 */
public class CreateMeetingBean {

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

    /**
     * Meeting details from the response; creator decides whether this user gets host rights in the
     * meeting.
     */
    public static class DataBean {
        //会议号（房间号）
        private String meetingId;
        //会议的IM群
        private String imGroupId;
        //是否主持人
        private boolean creator;
        /**
         * The state is a nested object rather than a flat flag, so it carries both a numeric code
         * and a name.
         */
        private StateBean state;

        public String getMeetingId() {
            return meetingId;
        }

        public void setMeetingId(String meetingId) {
            this.meetingId = meetingId;
        }

        public String getImGroupId() {
            return imGroupId;
        }

        public void setImGroupId(String imGroupId) {
            this.imGroupId = imGroupId;
        }

        public boolean isCreator() {
            return creator;
        }

        public void setCreator(boolean creator) {
            this.creator = creator;
        }

        public StateBean getState() {
            return state;
        }

        public void setState(StateBean state) {
            this.state = state;
        }

        /**
         * 会议状态：1 进行中，0 已结束
         */
        public static class StateBean {
            /**
             * The numeric state code from the class note; compare this, not name, when testing
             * whether the meeting is still running.
             */
            private int key;
            private String name;

            public int getKey() {
                return key;
            }

            public void setKey(int key) {
                this.key = key;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
