/*
 * Hides the soft keyboard for the window that holds a given view.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyBoardUtil {

    /**
     * 收起该输入框所在窗口的软键盘
     */
    public static void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard whether it was opened implicitly or explicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
