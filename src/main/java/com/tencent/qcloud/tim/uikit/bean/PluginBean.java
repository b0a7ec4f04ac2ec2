/*
 * Plain command holder whose fields all stay null when a key is missing from the JSON. action and
 * subAction together select the command, and id carries its argument. fromPage and toPage name the
 * pages involved, and traceid is just another string field.
 */
package com.tencent.qcloud.tim.uikit.bean;

/**
 * MUI 页面与 App 之间的插件指令（fastjson 读写，键名与属性名相同）
 */
public class PluginBean {

    private String action;
    private String subAction;
    /**
     * 随指令不同：Cookie、会议号、群组或用户 ID、页签序号、消息 ID
     */
    private String id;
    private String fromPage;
    private String toPage;
    private String traceid;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getSubAction() {
        return subAction;
    }

    public void setSubAction(String subAction) {
        this.subAction = subAction;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFromPage() {
        return fromPage;
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    public String getToPage() {
        return toPage;
    }

    public void setToPage(String toPage) {
        this.toPage = toPage;
    }

    public String getTraceid() {
        return traceid;
    }

    public void setTraceid(String traceid) {
        this.traceid = traceid;
    }
}
