// Stand-in for the Tencent IM SDK (not served); a small in-process IM. See README.
package com.tencent.imsdk;

public class TIMUserProfile {
    private final String identifier;
    private final String nickName;
    private final String faceUrl;

    // 没有别的资料时，以账号为昵称、头像为空
    TIMUserProfile(String identifier) {
        this.identifier = identifier;
        this.nickName = identifier;
        this.faceUrl = "";
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
