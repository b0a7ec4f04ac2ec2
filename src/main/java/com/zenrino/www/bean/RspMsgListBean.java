/*
 * Models one message record: sender, priority, random and sequence numbers, a timestamp, and an
 * ordered list of body elements. Each body element pairs a type string with a content object
 * holding three strings, Data, Desc and Ext. The nesting runs RspMsgListBean, then a List of
 * MsgBodyBean, then one MsgContentBean per body.
 */
package com.zenrino.www.bean;

import java.util.List;

public class RspMsgListBean {

    private String From_Account;
    private int IsPlaceMsg;
    private String MsgPriority;
    private int MsgRandom;
    private int MsgSeq;
    /**
     * This is a 32-bit int, so a timestamp above Integer.MAX_VALUE cannot be held here.
     */
    private int MsgTimeStamp;
    /**
     * The list is null until set. setMsgBody keeps the caller's list reference, so later changes
     * to that list show through getMsgBody.
     */
    private List<MsgBodyBean> MsgBody;

    public String getFrom_Account() {
        return From_Account;
    }

    public void setFrom_Account(String From_Account) {
        this.From_Account = From_Account;
    }

    public int getIsPlaceMsg() {
        return IsPlaceMsg;
    }

    public void setIsPlaceMsg(int IsPlaceMsg) {
        this.IsPlaceMsg = IsPlaceMsg;
    }

    public String getMsgPriority() {
        return MsgPriority;
    }

    public void setMsgPriority(String MsgPriority) {
        this.MsgPriority = MsgPriority;
    }

    public int getMsgRandom() {
        return MsgRandom;
    }

    public void setMsgRandom(int MsgRandom) {
        this.MsgRandom = MsgRandom;
    }

    public int getMsgSeq() {
        return MsgSeq;
    }

    public void setMsgSeq(int MsgSeq) {
        this.MsgSeq = MsgSeq;
    }

    public int getMsgTimeStamp() {
        return MsgTimeStamp;
    }

    public void setMsgTimeStamp(int MsgTimeStamp) {
        this.MsgTimeStamp = MsgTimeStamp;
    }

    public List<MsgBodyBean> getMsgBody() {
        return MsgBody;
    }

    public void setMsgBody(List<MsgBodyBean> MsgBody) {
        this.MsgBody = MsgBody;
    }

    /**
     * The class is static, so it can be created without an enclosing RspMsgListBean instance.
     */
    public static class MsgBodyBean {

        private MsgContentBean MsgContent;
        /**
         * This is a free-form string that is not checked against any fixed set of types here.
         */
        private String MsgType;

        public MsgContentBean getMsgContent() {
            return MsgContent;
        }

        public void setMsgContent(MsgContentBean MsgContent) {
            this.MsgContent = MsgContent;
        }

        public String getMsgType() {
            return MsgType;
        }

        public void setMsgType(String MsgType) {
            this.MsgType = MsgType;
        }

        /**
         * This class is also static, so it can be built on its own at the innermost level.
         */
        public static class MsgContentBean {

            /**
             * All three content fields stay raw strings, and any structure inside them is not
             * parsed by this bean.
             */
            private String Data;
            private String Desc;
            private String Ext;

            public String getData() {
                return Data;
            }

            public void setData(String Data) {
                this.Data = Data;
            }

            public String getDesc() {
                return Desc;
            }

            public void setDesc(String Desc) {
                this.Desc = Desc;
            }

            public String getExt() {
                return Ext;
            }

            public void setExt(String Ext) {
                this.Ext = Ext;
            }
        }
    }
}
