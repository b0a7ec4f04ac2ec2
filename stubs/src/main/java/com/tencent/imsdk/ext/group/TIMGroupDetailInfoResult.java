// Stand-in for the Tencent IM SDK (not served); a small in-process IM. See README.
package com.tencent.imsdk.ext.group;

/** A group's info as answered by TIMGroupManager.getGroupInfo. */
public class TIMGroupDetailInfoResult extends TIMGroupDetailInfo {
    public TIMGroupDetailInfoResult(String groupId, String groupName, String faceUrl) {
        super(groupId, groupName, faceUrl);
    }
}
