/*
 * Checks the friend profile screen and the group list, with the user signed in by `login()` before
 * each test. The profile shows a person converted from the directory by OrgDaoHelper and opens a
 * chat with them. The group list shows the user's groups from the IM layer, or an empty notice
 * when there are none. Opened chats are read back from the next started intent with
 * `chatOf(next())`.
 */
package com.zenrino.www.contact;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.dao.OrgDaoHelper;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.zenrino.www.AppEnv;
import com.zenrino.www.R;
import com.zenrino.www.chat.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static com.tencent.imsdk.TIMConversationType.*;
import static com.zenrino.www.ContactsEnv.*;
import static org.junit.Assert.*;

// Friend profile; group list
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {

    @Before
    public void setUp() throws Exception {
        login();
    }

    @Test
    public void profileShowsPersonAndStartsTheOnlyChat() {
        // A chat screen is opened first so the test can see that starting a chat from the profile
        // finishes it.
        ChatActivity old = start(ChatActivity.class, chat(C2C, "13800000002", "李娜"));
        ContactItemBean chenJing = OrgDaoHelper.convertPersonBeans(
                Collections.singletonList(OrgDaoHelper.queryPerson("13800000005"))).get(0);
        View v = start(FriendProfileActivity.class, new Intent().putExtra("content", chenJing)).getWindow().getDecorView();
        assertEquals("陈静", text(v, R.id.friend_name));
        assertEquals("手机：13800000005", text(v, R.id.friend_phone));
        // A person in several organisations has their names joined with "、" on one line.
        assertEquals("单位：真蓝科技有限公司、真蓝数据服务有限公司", text(v, R.id.friend_company));
        v.findViewById(R.id.friend_btn_chat).performClick();
        assertTrue(old.isFinishing());
        ChatInfo chat = chatOf(next());
        assertEquals(C2C, chat.getType());
        assertEquals("13800000005", chat.getId());
        assertEquals("陈静", chat.getChatName());

        // A bean with only an id still opens a chat, with the id used as the chat name.
        ContactItemBean bare = new ContactItemBean();
        bare.setId("13800000006");
        start(FriendProfileActivity.class, new Intent().putExtra("content", bare))
                .findViewById(R.id.friend_btn_chat).performClick();
        assertEquals("13800000006", chatOf(next()).getChatName());
    }

    @Test
    public void groupListShowsOwnGroupsOrEmptyAndOpensTheChat() throws Exception {
        String id = group("项目组");
        GroupListActivity a = start(GroupListActivity.class, new Intent());
        AppEnv.idle();
        assertEquals(View.GONE, a.findViewById(R.id.tv_group_list_empty).getVisibility());
        RecyclerView rv = a.findViewById(R.id.contact_member_list);
        // his organisation and department groups, registered by the backend, then his own
        assertEquals(Arrays.asList("真蓝科技有限公司", "研发部", "项目组"), rows(rv, R.id.contact_name));
        // The third row, the group created above, opens a group chat with that group's id and
        // name.
        row(rv, 2).performClick();
        ChatInfo chat = chatOf(next());
        assertEquals(Group, chat.getType());
        assertEquals(id, chat.getId());
        assertEquals("项目组", chat.getChatName());

        // an IM server that holds no group of his
        TIMManager.reset();
        TIMManager.getInstance().login(SELF, "sig", null);
        GroupListActivity none = start(GroupListActivity.class, new Intent());
        AppEnv.idle();
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_group_list_empty).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.group_list_view).getVisibility());
    }
}
