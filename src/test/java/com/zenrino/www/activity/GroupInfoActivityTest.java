package com.zenrino.www.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.zenrino.www.AppEnv;
import com.zenrino.www.R;
import com.zenrino.www.chat.ChatActivity;
import com.zenrino.www.contact.FriendProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zenrino.www.ContactsEnv.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

// J21
@RunWith(RobolectricTestRunner.class)
public class GroupInfoActivityTest {
    private final List<String> answer = new ArrayList<>();
    private final TIMValueCallBack<List<TIMGroupMemberInfo>> members = new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
        public void onError(int code, String desc) {
        }

        public void onSuccess(List<TIMGroupMemberInfo> list) {
            answer.clear();
            for (TIMGroupMemberInfo m : list) {
                answer.add(m.getUser());
            }
        }
    };

    private static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            int t = rv.getAdapter().getItemViewType(i);
            out.add(t == 3 ? "+" : text(row(rv, i), R.id.tv_title));
        }
        return out;
    }

    @Test
    public void showsGroup_searchesMembers_invites() throws Exception {
        login();
        TIMGroupManager.CreateGroupParam p = new TIMGroupManager.CreateGroupParam("Private", "项目组");
        p.setMembers(Arrays.asList(new TIMGroupMemberInfo("13800000002"), new TIMGroupMemberInfo("13800000003")));
        final String[] id = new String[1];
        TIMGroupManager.getInstance().createGroup(p, new TIMValueCallBack<String>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(String s) {
                id[0] = s;
            }
        });
        AppEnv.idle();
        GroupInfoActivity a = start(GroupInfoActivity.class, new Intent().putExtra("group_id", id[0]));
        AppEnv.idle();
        assertEquals("项目组", text(a.findViewById(R.id.tbl_group_info), R.id.kit_title_middle));
        assertEquals("项目组", text(a.getWindow().getDecorView(), R.id.tv_group_name));
        assertEquals("群成员(3人)", text(a.getWindow().getDecorView(), R.id.tv_group_member_count));
        assertEquals(Arrays.asList("张伟", "李娜", "王强"), names(a.findViewById(R.id.rcv_group_members)));

        a.findViewById(R.id.btn_group_chat).performClick();
        ChatInfo chat = (ChatInfo) next().getSerializableExtra("chatInfo");
        assertEquals(TIMConversationType.Group, chat.getType());
        assertEquals(id[0], chat.getId());
        assertEquals("项目组", chat.getChatName());

        // member search: only the members
        a.findViewById(R.id.ll_group_member_search).performClick();
        AppEnv.idle();
        View pane = a.findViewById(R.id.fl_group_member_search);
        RecyclerView rv = pane.findViewById(R.id.rcv_list);
        ((EditText) pane.findViewById(R.id.et_search_key)).setText("李");
        assertEquals(Arrays.asList("联系人", "李娜"), names(rv));
        row(rv, 1).findViewById(R.id.item_left).performClick();
        Intent i = next();
        assertEquals(FriendProfileActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("13800000002", ((ContactItemBean) i.getSerializableExtra("content")).getId());
        pane.findViewById(R.id.iv_back).performClick();
        AppEnv.idle();
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());

        // invite: everyone else but the members and self
        a.findViewById(R.id.ll_group_invite).performClick();
        AppEnv.idle();
        rv = pane.findViewById(R.id.rcv_list);
        ((EditText) pane.findViewById(R.id.et_search_key)).setText("138");
        assertEquals(Arrays.asList("联系人", "刘洋", "陈静", "杨帆", "赵敏", "黄磊", "+"), names(rv));
        row(rv, 1).findViewById(R.id.item_left).performClick();
        AppEnv.idle();
        assertEquals("邀请成功", toast());
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("群成员(4人)", text(a.getWindow().getDecorView(), R.id.tv_group_member_count));
        TIMGroupManager.getInstance().getGroupMembers(id[0], members);
        AppEnv.idle();
        assertEquals(Arrays.asList(SELF, "13800000002", "13800000003", "13800000004"), answer);
        assertNull(next());
    }
}
