/*
 * Opens the two contact-picking screens under Robolectric with the contacts from ContactsEnv and
 * follows a tap through to the chat it opens. Picking one row starts a one-to-one chat with that
 * contact and closes the picker. Checking rows enables the confirm button, whose label counts the
 * checked rows. Confirming with IM logged out shows the error and leaves the button usable; after
 * logging back in it creates a group of the user plus the checked people and opens its chat.
 */
package com.zenrino.www.menu;

import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.zenrino.www.AppEnv;
import com.zenrino.www.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.tencent.imsdk.TIMConversationType.*;
import static com.zenrino.www.ContactsEnv.*;
import static org.junit.Assert.*;

// One-to-one chat start; group chat creation
@RunWith(RobolectricTestRunner.class)
public class StartChatActivitiesTest {

    @Before
    public void setUp() throws Exception {
        login();
    }

    @Test
    public void pickOnePersonOpensTheirChat() {
        StartC2CChatActivity a = start(StartC2CChatActivity.class, new Intent());
        RecyclerView rv = a.findViewById(R.id.contact_member_list);
        // Rows follow this order, so row 1 is 王强, whose id is 13800000003 below.
        assertEquals(Arrays.asList("李娜", "王强", "刘洋", "陈静", "杨帆", "赵敏", "黄磊", "周婷"), rows(rv, R.id.contact_name));
        row(rv, 1).performClick();
        ChatInfo chat = chatOf(next());
        assertEquals(C2C, chat.getType());
        assertEquals("13800000003", chat.getId());
        assertEquals("王强", chat.getChatName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void checkedPeopleBecomeANewGroupWhoseChatOpens() throws Exception {
        StartGroupChatActivity a = start(StartGroupChatActivity.class, new Intent().putExtra("type", 0));
        RecyclerView rv = a.findViewById(R.id.contact_member_list);
        Button sure = a.findViewById(R.id.btn_sure);
        // With nothing checked the confirm button starts disabled.
        assertFalse(sure.isEnabled());
        row(rv, 0).performClick();
        row(rv, 1).performClick();
        row(rv, 2).performClick();
        // A second tap on row 1 unchecks it, leaving rows 0 and 2 checked and the label at 确定(2).
        row(rv, 1).performClick();
        assertTrue(sure.isEnabled());
        assertEquals("确定(2)", sure.getText().toString());

        // IM down: the error is shown and the button can be used again
        TIMManager.getInstance().logout(null);
        sure.performClick();
        AppEnv.idle();
        // The shown text is the fixed prefix followed by the IM failure message.
        assertEquals("创建群聊失败：not logged in", toast());
        TIMManager.getInstance().login(SELF, "sig", null);
        // The second press works only because the failed one left the button enabled.
        sure.performClick();
        AppEnv.idle();
        ChatInfo chat = chatOf(next());
        assertEquals(Group, chat.getType());
        // The name joins the members' names with 、 in member order: the user first, then rows 0
        // and 2.
        assertEquals("张伟、李娜、刘洋", chat.getChatName());
        assertTrue(a.isFinishing());
        // The checked contacts follow the user in row order: row 0 is 13800000002 and row 2 is
        // 13800000004.
        assertEquals(Arrays.asList(SELF, "13800000002", "13800000004"), members(chat.getId()));
    }
}
