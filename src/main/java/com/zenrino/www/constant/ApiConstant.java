/*
 * Holds three environment base addresses, a base address that starts empty, and relative REST
 * paths. initHttpUrl prefixes the H5 path and each REST path with BASEURL. BASEURL must be
 * assigned before initHttpUrl runs. With BASEURL set to B, URL_IM_GROUPS becomes
 * B/bnc_rest/im/groups.
 */
package com.zenrino.www.constant;

public class ApiConstant {

    public static String BASEURL_DEV = "https://dev.corp.example";
    public static String BASEURL_TEST = "https://test.corp.example";
    public static String BASEURL_RELEASE = "https://www.corp.example";
    /**
     * If initHttpUrl runs while this is still empty, every path stays relative.
     */
    public static String BASEURL = "";
    public static String BASEURL_H5 = "/bnc_mobile";

    public static final int SUCCESS_CODE = 0;

    /**
     * 更新BASEURL，初始化其他url
     */
    public static void initHttpUrl() {
        // Each line rewrites a field from its own current value. A second call therefore prefixes
        // twice, giving BB/bnc_rest/... for base B.
        BASEURL_H5 = BASEURL + BASEURL_H5;
        URL_GET_CONTACTS = BASEURL + URL_GET_CONTACTS;
        URL_GET_AFFAIRS = BASEURL + URL_GET_AFFAIRS;
        URL_IM_GROUPS = BASEURL + URL_IM_GROUPS;
        URL_CREATE_MEETINGS = BASEURL + URL_CREATE_MEETINGS;
        URL_MEETINGS = BASEURL + URL_MEETINGS;
        URL_IM_MEETING_RECORD = BASEURL + URL_IM_MEETING_RECORD;
        URL_IM_REDIRECT_SHARE = BASEURL + URL_IM_REDIRECT_SHARE;
    }

    /***以下是网络请求url*/
    //获取成员和组信息
    public static String URL_GET_CONTACTS = "/bnc_rest/im/contacts";
    //获取待办
    public static String URL_GET_AFFAIRS = "/bnc_rest/affair/affairs/?purposeType=TODO&state=0&";
    //群组
    public static String URL_IM_GROUPS = "/bnc_rest/im/groups";
    //创建会议
    public static String URL_CREATE_MEETINGS = "/bnc_rest/im/groups/meetings/?meetingType=free";
    //会议相关
    public static String URL_MEETINGS = "/bnc_rest/im/groups/meetings";
    /**
     * The trailing slash lets a path segment be appended directly.
     */
    public static String URL_IM_MEETING_RECORD = "/bnc_rest/space/";
    //分享
    public static String URL_IM_REDIRECT_SHARE = "/bnc_rest/im_redirect/share/";

}
