// Stand-in for the Tencent IM SDK (not served); a small in-process IM. See README.
package com.tencent.imsdk.ext.group;

public class TIMGroupDetailInfo extends TIMGroupBaseInfo {
    public TIMGroupDetailInfo(String groupId, String groupName, String faceUrl) {
        super(groupId, groupName, faceUrl);
    }
}
