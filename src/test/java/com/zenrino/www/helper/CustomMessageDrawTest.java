/*
 * A single Robolectric test that stores three custom messages in a one-to-one chat and checks how
 * ChatActivity draws and handles each row. The helpers login, send, msg, custom, chat, start, row,
 * text and next come from the static import of ContactsEnv. A version 4 card shows the meeting
 * number and a fixed menu name even with an empty menuTitle, and opens JoinMeetingActivity in a
 * new task. A version 5 card shows no number, uses its menuTitle, and sends showMsg with the
 * message id to the page. Data that isn't JSON falls back to the plain body with the description
 * in brackets.
 */
package com.zenrino.www.helper;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrino.www.AppEnv;
import com.zenrino.www.R;
import com.zenrino.www.activity.JoinMeetingActivity;
import com.zenrino.www.chat.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.dcloud.PandoraEntryActivity;

import static com.tencent.imsdk.TIMConversationType.*;
import static com.zenrino.www.ContactsEnv.*;
import static org.junit.Assert.*;

// Meeting cards in a chat with 李娜
@RunWith(RobolectricTestRunner.class)
public class CustomMessageDrawTest {

    @Test
    public void cardsDrawnAndOpened() throws Exception {
        PandoraEntryActivity page = login().get();
        String li = "13800000002";
        // Rows appear in sending order, so this card is row 0, the version 5 card row 1 and the
        // bad data row 2.
        send(li, C2C, SELF, msg(custom("{\"mId\":\"800002\",\"groupId\":\"meet_800002\",\"version\":4,"
                + "\"title\":\"李娜邀请您参加视频会议\",\"subTitle\":\"请准时参加\",\"menuTitle\":\"\"}", "会议邀请")));
        // The message id is kept to match the id in the page's showMsg reply.
        String v5 = send(li, C2C, SELF, msg(custom("{\"version\":5,\"title\":\"请假审批\","
                + "\"subTitle\":\"年假4天\",\"menuTitle\":\"OA\"}", "审批"))).getMsgId();
        send(li, C2C, SELF, msg(custom("not json", "坏数据")));
        ChatActivity a = start(ChatActivity.class, chat(C2C, li, null));
        AppEnv.idle();
        RecyclerView rv = a.findViewById(R.id.chat_message_list);

        View r = row(rv, 0);
        assertEquals("李娜邀请您参加视频会议", text(r, R.id.tv_meeting_title));
        assertEquals("请准时参加", text(r, R.id.tv_meeting_sub_title));
        assertEquals("会议号：800002", text(r, R.id.tv_meeting_id));
        assertEquals("Zenrino", text(r, R.id.tv_menu_name));
        // The normal text body is hidden on card rows.
        assertEquals(View.GONE, r.findViewById(R.id.chat_msg_body).getVisibility());
        r.findViewById(R.id.ll_meeting_msg).performClick();
        Intent i = next();
        assertEquals(JoinMeetingActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("800002", i.getStringExtra("room_id"));
        assertEquals("meet_800002", i.getStringExtra("group_id"));
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        r = row(rv, 1);
        assertEquals("请假审批", text(r, R.id.tv_meeting_title));
        assertEquals("", text(r, R.id.tv_meeting_id));
        assertEquals("OA", text(r, R.id.tv_menu_name));
        r.findViewById(R.id.ll_meeting_msg).performClick();
        AppEnv.idle();
        List<String> js = page.getLoadedUrls();
        String last = js.get(js.size() - 1);
        assertTrue(last, last.contains("\"action\":\"showMsg\"") && last.contains("\"id\":\"" + v5 + "\"")
                && last.contains("\"title\":\"请假审批\""));

        r = row(rv, 2);
        // The bad-data row has no card layout at all.
        assertNull(r.findViewById(R.id.ll_meeting_msg));
        assertEquals("[坏数据]", text(r, R.id.chat_msg_body));
        assertEquals(View.VISIBLE, r.findViewById(R.id.chat_msg_body).getVisibility());
    }
}
