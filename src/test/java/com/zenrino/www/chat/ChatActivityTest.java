/*
 * Exercises the chat screen for one-to-one, group, administrator and push-opened conversations
 * against the IM layer. `login()` signs the test user in and yields the PandoraEntryActivity,
 * whose loaded URLs show what the chat asked the embedded page to do. Messages put into
 * conversations with `send` before the screen opens appear as history. Title and input checks go
 * through `title()`, which reads the text of the title bar.
 */
package com.zenrino.www.chat;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMTextElem;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.zenrino.www.AppEnv;
import com.zenrino.www.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

import io.dcloud.PandoraEntryActivity;

import static com.tencent.imsdk.TIMConversationType.*;
import static com.zenrino.www.ContactsEnv.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private static String title(ChatActivity a) {
        return text(a.findViewById(R.id.chat_title_bar), R.id.kit_title_middle);
    }

    @Test
    public void historySendAndAssociatedBusiness() throws Exception {
        PandoraEntryActivity page = login().get();
        send("13800000002", C2C, SELF, msg(text("你好")));
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class,
                chat(C2C, "13800000002", "李娜")).setup();
        ChatActivity a = c.get();
        AppEnv.idle();
        assertEquals("李娜", title(a));
        RecyclerView rv = a.findViewById(R.id.chat_message_list);
        assertEquals("你好", text(row(rv, 0), R.id.chat_msg_body));
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.chat_msg_left_avatar).getVisibility());

        ((EditText) a.findViewById(R.id.chat_input_text)).setText("收到");
        a.findViewById(R.id.chat_input_send).performClick();
        AppEnv.idle();
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("收到", text(row(rv, 1), R.id.chat_msg_body));
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.chat_msg_right_avatar).getVisibility());
        // Logged in as the peer, TIMManager shows the sent text as that conversation's last
        // message, so the send really went through the IM layer. Logging back in as SELF restores
        // the user for the later steps.
        TIMManager.getInstance().login("13800000002", "sig", null);
        assertEquals("收到", ((TIMTextElem) TIMManager.getInstance().getConversation(C2C, SELF)
                .getLastMsg().getElement(0)).getText());
        TIMManager.getInstance().login(SELF, "sig", null);

        // The first entry of the more panel asks the embedded page to choose a business item. The
        // last URL the page loaded must carry the action, the C2C sub-action and the peer id.
        a.findViewById(R.id.chat_input_more).performClick();
        ((ViewGroup) a.findViewById(R.id.chat_input_more_panel)).getChildAt(0).performClick();
        AppEnv.idle();
        List<String> js = page.getLoadedUrls();
        String last = js.get(js.size() - 1);
        assertTrue(last, last.contains("\"action\":\"chooseBiz\"") && last.contains("\"subAction\":\"C2C\"")
                && last.contains("\"id\":\"13800000002\""));

        c.pause().stop().destroy();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.zenrino.www.mui.im", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void titleFallbacks_pushStart_adminGroup() throws Exception {
        login();
        String gid = group("项目组");
        assertEquals("王强", title(start(ChatActivity.class, chat(C2C, "13800000003", ""))));
        assertEquals("u404", title(start(ChatActivity.class, chat(C2C, "u404", null))));
        assertEquals("项目组", title(start(ChatActivity.class, chat(Group, gid, null))));
        ChatActivity admin = start(ChatActivity.class, chat(Group, "administrator", null));
        assertEquals("administrator", title(admin));
        assertEquals(View.GONE, admin.findViewById(R.id.chat_input_layout).getVisibility());

        MiPushMessage push = new MiPushMessage();
        push.setExtra(Collections.singletonMap("ext", "{\"convType\":2,\"fromId\":\"" + gid + "\"}"));
        ChatActivity pushed = start(ChatActivity.class, new Intent().putExtra("key_message", push));
        assertEquals("项目组", title(pushed));
        assertEquals(View.VISIBLE, pushed.findViewById(R.id.chat_input_layout).getVisibility());
        assertTrue(start(ChatActivity.class, new Intent()).isFinishing());
    }
}
