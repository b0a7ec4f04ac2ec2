/*
 * Groups string keys and integer codes shared across screens. Top-level strings name intent extras
 * and stored preference keys. Nested final classes collect related code sets: mute status, list
 * row types, search scopes, activity request codes, meeting states, broadcast actions and message
 * kinds. Only the string values matter at runtime, so renaming a constant is harmless, but
 * changing its value breaks any sender and receiver that must agree on it.
 */
package com.zenrino.www.constant;

public class Constants {
    public static final String ACCOUNT = "account";
    public static final String INTENT_TYPE = "intentType";
    public static final String INTENT_DATA = "intent_data";

    public static final String IMSDKAPPID = "txSDKAppId";
    public static final String IMUSERSIG = "userSig";

    public static final String ORG_MD5 = "org_md5";
    public static final String ACCOUNT_NAME = "accountName";
    /**
     * The stored key is "cookieValue" even though the constant is named COOKIE_KEY, and code sees
     * only that string.
     */
    public static final String COOKIE_KEY = "cookieValue";
    public static final String TAB_INDEX = "tabIndex";

    public static final String SP_HOME_CLICK_TOP_ACTIVITY = "sp_home_click_top_activity";
    public static final String SP_MEETING_VIDEO_OPEN = "sp_meeting_video_open";

    public static final String SP_MUI_BACK_PLUGIN = "sp_mui_back_plugin";
    public static final String SP_MUI_JUMP_PLUGIN = "sp_mui_jump_plugin";

    /**
     * FriendProfileActivity uses this as the intent extra key for the ChatInfo it hands to
     * ChatActivity, and the receiving side must read the same key.
     */
    public static final String CHAT_INFO = "chatInfo";

    /***静音状态*/
    public static final class VoiceStatus {
        /**
         * These are strings, not ints, so compare them with equals rather than ==.
         */
        public static final String STATUS_MUTE_ON = "0";//开启
        public static final String STATUS_MUTE_OFF = "1";//禁用
    }

    /**
     * 消息联系人ListView的ItemType
     */
    public static final class ItemViewType {
        /**
         * These values must stay distinct from one another, or two row kinds cannot be told apart.
         */
        public static final int VIEW_TYPE_OF_HEADER = 1;//部门相关的item
        public static final int VIEW_TYPE_OF_ITEM = 2;//成员相关的item
        public static final int VIEW_TYPE_OF_PRIVATE = 3;//私聊item
        public static final int VIEW_TYPE_OF_GROUP = 4;//群聊item
    }

    public static final class SearchType {
        public static final int TYPE_FOR_PRIVATE = 1;
        public static final int TYPE_FOR_PRIVATE_AND_GROUP = 2;
    }

    /**
     * 启动activity时，带的requestCode
     */
    public static final class ActivityRequest {
        /**
         * These three codes are distinct, so a returned result can be matched to the request that
         * produced it.
         */
        public static final int REQUEST_CODE_CONTACT = 1000;
        public static final int REQUEST_CODE_FOR_APP = 1001;
        public static final int REQUEST_CODE_FOR_OVERLAY = 1002;
    }

    /**会议状态*/
    public static final class MeetingStatus {
        public static final int FINISHED = 0;
        public static final int ON_GOING = 1;
        /**
         * -1 lies outside the 0 and 1 used for real meetings, so it marks the absent case.
         */
        public static final int NON_EXISTENT = -1;
    }

    /**
     * 内部广播的Action
     */
    public static final class Action{
        /**
         * A broadcast is matched by exact action string, so sender and receiver must use the same
         * constant.
         */
        public static final String ACTION_IM_LOGOUT = "action_im_logout";
        public static final String ACTION_APP_LOGOUT = "action_app_logout";
        public static final String ACTION_GROUP_DELETED = "action_group_deleted";
        public static final String ACTION_MEETING_REFRESH = "action_meeting_refresh";
        public static final String ACTION_MEETING_CONTROL = "action_meeting_control";
        public static final String ACTION_PLUGIN_REFRESH = "action_plugin_refresh";
        public static final String ACTION_PLUGIN_JUMP = "action_plugin_jump";
    }

    /**IM消息类型*/
    public static final class MsgType {
        /**
         * The codes run 0 through 6 with no gaps and no repeats.
         */
        public static final int TYPE_NORMAL =  0;  //普通消息
        public static final int TYPE_ALL =  1;  //全员消息
        public static final int TYPE_VOICE =  2;  //语音消息
        public static final int TYPE_VIDEO =  3;  //视频消息
        public static final int TYPE_CREATOR =  4;  //主持人消息
        public static final int TYPE_REQUEST_INFO =  5;  //请求邀请成员列表的消息
        public static final int TYPE_SET_INFO =  6;  //设置邀请成员列表的消息
    }
}
