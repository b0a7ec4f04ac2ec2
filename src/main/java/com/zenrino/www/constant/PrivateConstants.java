/*
 * Compile-time push certificate ids for test and production, push app credentials, a broadcast
 * action for plugin callbacks, and third-party app identifiers.
 */
package com.zenrino.www.constant;

public class PrivateConstants {

    //小米的推送证书参数
    public static final long XM_PUSH_BUZID_TEST = 12539L;  //测试环境小米推送的证书id
    public static final long XM_PUSH_BUZID_ONLINE = 12541L; //生产环境小米推送证书ID
    /**
     * This id differs from both environment-specific ids and is not derived from them.
     */
    public static final long XM_PUSH_BUZID = 12540L;
    public static final String XM_PUSH_APPID = "YOUR_XM_PUSH_APP_ID"; //小米推送APPID
    public static final String XM_PUSH_APPKEY = "YOUR_XM_PUSH_APP_KEY"; // 小米推送Appkey

    //插件回调的广播
    public static final String RECEIVER_INTENT_FILTER = "com.zenrino.www.mui";

    //APP的QQ号、微信ID、BUGLY证书的key
    public static final String WXCHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String APP_QQ_ID = "YOUR_QQ_APP_ID";
    public static final String BUGLY_APPID = "YOUR_BUGLY_APP_ID";

}
