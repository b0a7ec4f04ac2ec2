// Stand-in for the QQ open SDK share API (not served): answers as when QQ is not installed. See README.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
