/*
 * Checks the organisation contact screen against the contact data that ContactsEnv.login loads. It
 * covers the list order (organisations, departments, a group-chat entry, then people), where each
 * kind of row leads, the members of the organisation and department groups, and the empty state.
 * Rows and started intents are read with the ContactsEnv helpers rows, row and next.
 */
package com.zenrino.www.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.dao.OrgDaoHelper;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.zenrino.www.AppEnv;
import com.zenrino.www.R;
import com.zenrino.www.contact.FriendProfileActivity;
import com.zenrino.www.contact.GroupListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.zenrino.www.ContactsEnv.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OrganizationActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts with the contact data that login loads.
        login();
    }

    @Test
    public void listsOrgsDepsGroupEntryThenPeopleAndOpensEach() {
        OrganizationActivity a = start(OrganizationActivity.class, new Intent());
        RecyclerView rv = a.findViewById(R.id.contact_member_list);
        // The order is two organisations, three departments, the group-chat entry at index 5, and
        // then nine people.
        assertEquals(Arrays.asList("真蓝科技有限公司", "真蓝数据服务有限公司", "研发部", "市场部", "数据运营部", "群聊",
                "张伟", "李娜", "王强", "刘洋", "陈静", "杨帆", "赵敏", "黄磊", "周婷"), rows(rv, R.id.contact_name));

        // Row 2 is the first department; it opens group info with that department's group id.
        row(rv, 2).performClick();
        Intent i = next();
        assertEquals(GroupInfoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("dep_zlkj_rd", i.getStringExtra("group_id"));
        row(rv, 5).performClick();
        assertEquals(GroupListActivity.class.getName(), next().getComponent().getClassName());
        // Row 7 is the second person, who is passed to the profile as a serialized ContactItemBean
        // under "content".
        row(rv, 7).performClick();
        i = next();
        assertEquals(FriendProfileActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("13800000002", ((ContactItemBean) i.getSerializableExtra("content")).getId());
        a.findViewById(R.id.ll_search).performClick();
        i = next();
        assertEquals(SearchActivity.class.getName(), i.getComponent().getClassName());
        // The search is opened with intentType 2, the mode in which SearchActivityTest finds
        // groups as well as people.
        assertEquals(2, i.getIntExtra("intentType", 0));
    }

    /**
     * Clicks the row, starts the activity from the intent it produced, and idles so pending work
     * finishes before the page is read.
     */
    private static GroupInfoActivity groupInfo(RecyclerView rv, int pos) throws Exception {
        row(rv, pos).performClick();
        GroupInfoActivity g = start(GroupInfoActivity.class, next());
        AppEnv.idle();
        return g;
    }

    @Test
    public void orgAndDeptGroupsHoldTheirPeopleOnTheIm() throws Exception {
        RecyclerView rv = start(OrganizationActivity.class, new Intent()).findViewById(R.id.contact_member_list);
        GroupInfoActivity org = groupInfo(rv, 0);
        assertEquals("真蓝科技有限公司", text(org.getWindow().getDecorView(), R.id.tv_group_name));
        // The organisation group counts six members, fewer than the nine people in the list.
        assertEquals("群成员(6人)", text(org.getWindow().getDecorView(), R.id.tv_group_member_count));
        assertEquals(Arrays.asList("张伟", "李娜", "王强", "刘洋", "陈静", "周婷"),
                rows(org.findViewById(R.id.rcv_group_members), R.id.tv_title));

        GroupInfoActivity dep = groupInfo(rv, 2);
        assertEquals("研发部", text(dep.getWindow().getDecorView(), R.id.tv_group_name));
        assertEquals(Arrays.asList("张伟", "李娜", "王强", "周婷"), rows(dep.findViewById(R.id.rcv_group_members), R.id.tv_title));
        // The chat button opens a conversation whose ChatInfo, read by chatOf, carries the
        // department's group id and name.
        dep.findViewById(R.id.btn_group_chat).performClick();
        ChatInfo chat = chatOf(next());
        assertEquals("dep_zlkj_rd", chat.getId());
        assertEquals("研发部", chat.getChatName());
    }

    @Test
    public void noContactsHidesTheList() {
        // Deleting all organisation data stored for SELF before the screen starts produces the
        // empty state, in which the list container is gone.
        OrgDaoHelper.deleteAllData(SELF);
        OrganizationActivity a = start(OrganizationActivity.class, new Intent());
        assertEquals(View.GONE, a.findViewById(R.id.contact_listview).getVisibility());
    }
}
