/*
 * Drives the group info screen for a group made of the logged-in user and two contacts, checking
 * the header, member count and list, the group chat button, member search and invitation. Member
 * search and invitation both open in the container fl_group_member_search, so pane is looked up
 * once and its list is fetched again after the invite pane opens. Each action that posts work is
 * followed by AppEnv.idle before asserting. next() consumes started intents, so the final null
 * check shows the invitation opened no further screen.
 */
package com.zenrino.www.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.zenrino.www.AppEnv;
import com.zenrino.www.R;
import com.zenrino.www.contact.FriendProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.tencent.imsdk.TIMConversationType.*;
import static com.zenrino.www.ContactsEnv.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GroupInfoActivityTest {

    @Test
    public void showsGroup_searchesMembers_invites() throws Exception {
        login();
        String id = group("项目组", "13800000002", "13800000003");
        GroupInfoActivity a = start(GroupInfoActivity.class, new Intent().putExtra("group_id", id));
        AppEnv.idle();
        View v = a.getWindow().getDecorView();
        assertEquals("项目组", text(a.findViewById(R.id.tbl_group_info), R.id.kit_title_middle));
        assertEquals("项目组", text(v, R.id.tv_group_name));
        assertEquals("群成员(3人)", text(v, R.id.tv_group_member_count));
        // Two invited members give three rows, because the creating user is listed first.
        assertEquals(Arrays.asList("张伟", "李娜", "王强"), rows(a.findViewById(R.id.rcv_group_members), R.id.tv_title));

        a.findViewById(R.id.btn_group_chat).performClick();
        ChatInfo chat = chatOf(next());
        assertEquals(Group, chat.getType());
        assertEquals(id, chat.getId());
        assertEquals("项目组", chat.getChatName());

        // member search
        a.findViewById(R.id.ll_group_member_search).performClick();
        AppEnv.idle();
        View pane = a.findViewById(R.id.fl_group_member_search);
        RecyclerView rv = pane.findViewById(R.id.rcv_list);
        ((EditText) pane.findViewById(R.id.et_search_key)).setText("李");
        // Typing the filter leaves one match under a header row, so the matching contact sits at
        // position 1.
        assertEquals(Arrays.asList("联系人", "李娜"), rows(rv, R.id.tv_title));
        row(rv, 1).findViewById(R.id.item_left).performClick();
        Intent i = next();
        assertEquals(FriendProfileActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("13800000002", ((ContactItemBean) i.getSerializableExtra("content")).getId());
        pane.findViewById(R.id.iv_back).performClick();
        AppEnv.idle();
        // Back removes the search pane, leaving the fragment back stack empty.
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());

        // invite: everyone else but the members and self
        a.findViewById(R.id.ll_group_invite).performClick();
        AppEnv.idle();
        rv = pane.findViewById(R.id.rcv_list);
        ((EditText) pane.findViewById(R.id.et_search_key)).setText("138");
        // The 138 filter lists contacts not already in the group and not SELF; the trailing "+3"
        // is a type-3 row, not a contact.
        assertEquals(Arrays.asList("联系人", "刘洋", "陈静", "杨帆", "赵敏", "黄磊", "+3"), rows(rv, R.id.tv_title));
        row(rv, 1).findViewById(R.id.item_left).performClick();
        AppEnv.idle();
        assertEquals("邀请成功", toast());
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        // The count goes from 3 to 4, and the IM now lists the invited id after the existing
        // members.
        assertEquals("群成员(4人)", text(v, R.id.tv_group_member_count));
        assertEquals(Arrays.asList(SELF, "13800000002", "13800000003", "13800000004"), members(id));
        assertNull(next());
    }
}
