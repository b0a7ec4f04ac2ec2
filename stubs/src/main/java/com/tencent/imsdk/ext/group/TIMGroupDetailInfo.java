// Stand-in for the Tencent IM SDK (not served); a small in-process IM. See README.
package com.tencent.imsdk.ext.group;

public class TIMGroupDetailInfo extends TIMGroupBaseInfo {
    private final long memberNum;

    public TIMGroupDetailInfo(String groupId, String groupName, String faceUrl, long memberNum) {
        super(groupId, groupName, faceUrl);
        this.memberNum = memberNum;
    }

    public long getMemberNum() {
        return memberNum;
    }
}
