/*
 * Serializable bean for a group's ID, name, type and members, built by
 * GroupInfoProvider.loadGroupInfo.
 */
package com.tencent.qcloud.tim.uikit.modules.group.info;

import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 群资料和成员
 */
public class GroupInfo implements Serializable {

    private String id;
    private String groupName;
    private String groupType;
    /**
     * Starts as an empty list, so a new instance never returns null here unless setMemberDetails
     * is given null. GroupMemberInfo is Serializable too, so the whole object can be serialized.
     */
    private List<GroupMemberInfo> memberDetails = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * IM 群类型，如 "Private"、"Public"
     */
    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public List<GroupMemberInfo> getMemberDetails() {
        return memberDetails;
    }

    public void setMemberDetails(List<GroupMemberInfo> memberDetails) {
        this.memberDetails = memberDetails;
    }
}
