/*
 * Every callback is empty, so TUIKitImpl can call all four on each registered instance.
 */
package com.tencent.qcloud.tim.uikit.base;

import com.tencent.imsdk.TIMMessage;

import java.util.List;

/**
 * IM 事件监听，子类只重写关心的事件
 */
public class IMEventListener {

    /**
     * 被其它终端踢下线
     */
    public void onForceOffline() {
    }

    /**
     * 用户票据过期
     */
    public void onUserSigExpired() {
    }

    /**
     * Gets the code and description from the IM connection listener, after TUIKitImpl has logged
     * them.
     */
    public void onDisconnected(int code, String desc) {
    }

    /**
     * 收到新消息
     */
    public void onNewMessages(List<TIMMessage> msgs) {
    }
}
