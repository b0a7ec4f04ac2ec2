// Stand-in for the Tencent IM SDK (not served); a small in-process IM. See README.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TIMGroupManager {
    static final int ERR_GROUP_NOT_FOUND = 10010;
    private static final TIMGroupManager instance = new TIMGroupManager();
    private static int seq;

    // 服务端的一个群
    static class Group {
        final String id;
        String name;
        final LinkedHashMap<String, TIMGroupMemberInfo> members = new LinkedHashMap<>();

        Group(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    // 群类型无从体现：这里的群都一样
    public static class CreateGroupParam {
        private final String name;
        private List<TIMGroupMemberInfo> members = new ArrayList<>();

        public CreateGroupParam(String type, String name) {
            this.name = name;
        }

        public void setMembers(List<TIMGroupMemberInfo> members) {
            this.members = members;
        }
    }

    public static TIMGroupManager getInstance() {
        return instance;
    }

    /**
     * A group id met for the first time counts as existing (the backend creates meeting and
     * organisation groups on the real server); user becomes a member. Call under LOCK.
     */
    static Group join(String groupId, String user) {
        // An unknown id creates the group here, so joining or inviting always succeeds; on the
        // real server these calls fail when the group does not exist.
        Group g = TIMManager.groups.get(groupId);
        if (g == null) {
            g = new Group(groupId, groupId);
            TIMManager.groups.put(groupId, g);
        }
        if (!g.members.containsKey(user)) {
            g.members.put(user, new TIMGroupMemberInfo(user));
        }
        return g;
    }

    /** Answers the new group's id; the creator and the given members are its members. */
    public void createGroup(CreateGroupParam param, TIMValueCallBack<String> cb) {
        String self = TIMManager.self();
        if (self.isEmpty()) {
            TIMManager.fail(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        String id;
        synchronized (TIMManager.LOCK) {
            do {
                id = "@TGS#" + (++seq);
            } while (TIMManager.groups.containsKey(id));
            Group g = new Group(id, param.name);
            TIMManager.groups.put(id, g);
            join(id, self);
            for (TIMGroupMemberInfo m : param.members) {
                if (!g.members.containsKey(m.getUser())) {
                    g.members.put(m.getUser(), m);
                }
            }
        }
        TIMManager.ok(cb, id);
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        String self = TIMManager.self();
        if (self.isEmpty()) {
            TIMManager.fail(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (TIMManager.LOCK) {
            // Joins at once for every group, where the real SDK may need approval depending on the
            // group's type and join settings.
            join(groupId, self);
        }
        TIMManager.ok(cb);
    }

    public void inviteGroupMember(String groupId, List<String> members, TIMCallBack cb) {
        String self = TIMManager.self();
        if (self.isEmpty()) {
            TIMManager.fail(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (TIMManager.LOCK) {
            join(groupId, self);
            for (String m : members) {
                join(groupId, m);
            }
        }
        TIMManager.ok(cb);
    }

    /** The logged-in user's groups. */
    public void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> cb) {
        String self = TIMManager.self();
        if (self.isEmpty()) {
            TIMManager.fail(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMGroupBaseInfo> list = new ArrayList<>();
        synchronized (TIMManager.LOCK) {
            for (Group g : TIMManager.groups.values()) {
                if (g.members.containsKey(self)) {
                    list.add(new TIMGroupBaseInfo(g.id, g.name, ""));
                }
            }
        }
        TIMManager.ok(cb, list);
    }

    /**
     * No login check is made here, while the real SDK requires a logged-in user for this call.
     */
    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        List<TIMGroupMemberInfo> list = null;
        synchronized (TIMManager.LOCK) {
            Group g = TIMManager.groups.get(groupId);
            if (g != null) {
                list = new ArrayList<>(g.members.values());
            }
        }
        if (list == null) {
            TIMManager.fail(cb, ERR_GROUP_NOT_FOUND, "group not found: " + groupId);
        } else {
            TIMManager.ok(cb, list);
        }
    }

    /** Local lookup: null when the group is unknown. */
    public TIMGroupDetailInfo queryGroupInfo(String groupId) {
        synchronized (TIMManager.LOCK) {
            Group g = TIMManager.groups.get(groupId);
            return g == null ? null : new TIMGroupDetailInfo(g.id, g.name, "");
        }
    }

    /** Infos of the known groups among groupIds (unknown ids are left out). */
    public void getGroupInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfoResult>> cb) {
        List<TIMGroupDetailInfoResult> list = new ArrayList<>();
        synchronized (TIMManager.LOCK) {
            for (String id : groupIds) {
                Group g = TIMManager.groups.get(id);
                // Unknown ids are simply dropped here; the real SDK returns one result per id,
                // carrying an error code for a group it cannot find.
                if (g != null) {
                    list.add(new TIMGroupDetailInfoResult(g.id, g.name, ""));
                }
            }
        }
        TIMManager.ok(cb, list);
    }
}
