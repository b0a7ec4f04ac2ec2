/*
 * Callback type held by PopMenuAction for its click handling.
 */
package com.tencent.qcloud.tim.uikit.component.action;

/**
 * 菜单项点击：position 为列表位置，data 为调用方传入的数据
 */
public interface PopActionClickListener {

    void onActionClick(int position, Object data);
}
