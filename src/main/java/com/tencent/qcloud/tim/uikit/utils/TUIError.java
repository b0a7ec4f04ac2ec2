/*
 * Turns a numeric error code into a user-facing Chinese message.
 */
package com.tencent.qcloud.tim.uikit.utils;

public class TUIError {

    public static String getErrorMessage(int errorCode){
        String msg="操作失败";
        // Only four codes get specific text; any other code, including zero, keeps the generic
        // failure message assigned above.
        switch (errorCode){
            case 10004:
                msg="群名称不能超过10个字";
                break;
            case 10007:
                msg="操作权限不足";
                break;
            case 10010:
                msg="群组不存在";
                break;
            case 10037:
                msg="创建群组失败，您所添加的群组已达上限，请删除不使用的群组后再次添加";
                break;
        }
        return msg;
    }
}
