/*
 * Robolectric tests of system notifications for IM messages that arrive while the entry activity
 * is stopped, and of the Mi push message broadcast. A notification is looked up by its
 * conversation id as tag with id 0 and read as title|text. Its content intent is inspected, or
 * sent, to see which chat opens. pushed attaches offline push settings (enabled flag, description,
 * Android title) so those messages can be compared with plain ones. The click test sends the
 * broadcast first with no page running, where the chat jump is saved for later, and then with a
 * page, where the chat opens directly.
 */
package com.zenrino.www.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMLocationElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.zenrino.www.AppEnv;
import com.zenrino.www.chat.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

import io.dcloud.PandoraEntryActivity;

import static com.tencent.imsdk.TIMConversationType.C2C;
import static com.tencent.imsdk.TIMConversationType.Group;
import static com.zenrino.www.ContactsEnv.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// Notifications of messages that arrive while the app is in the background; the Mi notification click
@RunWith(RobolectricTestRunner.class)
public class OfflinePushNotificationTest {
    private static final String LI = "13800000002", WANG = "13800000003";
    /**
     * Tests mask the intent flags with this value, so other flags may be present while both of
     * these must be set.
     */
    private static final int TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;

    /**
     * Returns null when no notification exists for that tag, which is how the tests assert that
     * nothing was notified.
     */
    private static Notification note(String tag) {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(tag, 0);
    }

    private static String say(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private static TIMMessage pushed(boolean enabled, String title, String descr, TIMElem e) {
        TIMMessageOfflinePushSettings s = new TIMMessageOfflinePushSettings();
        s.setEnabled(enabled);
        s.setDescr(descr);
        s.getAndroidSettings().setTitle(title);
        TIMMessage m = msg(e);
        m.setOfflinePushSettings(s);
        return m;
    }


    @Test
    public void backgroundMessagesNotifyAsCoded() throws Exception {
        ActivityController<PandoraEntryActivity> page = login();
        String team = group("项目组", WANG), unnamed = group("", WANG);
        // Pausing and stopping the logged-in page puts the app in the background, the state these
        // notifications are for.
        page.pause().stop();

        send(LI, C2C, SELF, pushed(true, "李娜", null, text("下午三点开会")));
        Notification n = note(LI);
        assertEquals("李娜|下午三点开会", say(n));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        ChatInfo chat = chatOf(tap);
        assertEquals(C2C, chat.getType());
        assertEquals(LI, chat.getId());
        assertEquals("李娜", chat.getChatName());
        // The tap intent carries this fixed data URI along with the chat info.
        assertEquals("zenrino://com.zenrino.www.chat/detail", tap.getDataString());
        assertEquals(TASK, tap.getFlags() & TASK);

        // no push settings: the IM nickname that the backend registered; one summary per element
        TIMLocationElem where = new TIMLocationElem();
        where.setDesc("公司");
        send(LI, C2C, SELF, msg(text("在吗"), where, custom("{}", "会议邀请")));
        // Each element adds its own summary: text as it stands, a location as a bracketed label
        // followed by its description, and a custom element as its description in brackets.
        assertEquals("李娜|在吗[位置信息]公司[会议邀请]", say(note(LI)));
        send("13800000004", C2C, SELF, pushed(false, "刘洋", null, text("x")));
        // A message whose push settings are disabled produces no notification.
        assertNull(note("13800000004"));

        // groups: the group name; the sender's directory name before the text or the push text
        send(WANG, Group, team, msg(text("好的")));
        // The group name is the title, and the sender's directory name followed by ": " comes
        // before the text.
        assertEquals("项目组|王强: 好的", say(note(team)));
        // each conversation's tap opens its own chat
        note(LI).contentIntent.send();
        assertEquals("李娜", chatOf(next()).getChatName());
        note(team).contentIntent.send();
        assertEquals("项目组", chatOf(next()).getChatName());
        send(WANG, Group, "dep_zlkj_rd", msg(custom("group_create", "王强创建了群聊")));
        // A custom message whose data is group_create is not notified.
        assertNull(note("dep_zlkj_rd"));
        send(WANG, Group, "dep_zlkj_rd", pushed(true, null, "新消息", text("秘密")));
        // The push description replaces the message text, and the title still comes from the
        // group's name, since the push title is null.
        assertEquals("研发部|王强: 新消息", say(note("dep_zlkj_rd")));
        send(WANG, Group, unnamed, msg(text("x")));
        // A group with an empty name produces no notification.
        assertNull(note(unnamed));
    }

    @Test
    public void miClickStartsTheAppOrOpensTheChat() throws Exception {
        // Only the environment is set up; no page is running and nobody is logged in.
        AppEnv.setUp();
        // a push without its "ext" extra starts the app and asks for no jump
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage("com.zenrino.www").putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage()));
        AppEnv.idle();
        // Waiting three seconds lets delayed work run before the saved jump is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", SPUtils.getInstance().getString("sp_mui_jump_plugin"));
        assertEquals(PandoraEntryActivity.class.getName(), next().getComponent().getClassName());

        MiPushMessage m = new MiPushMessage();
        // An ext whose convType is 1 is saved as a startChat jump with subAction C2C, using fromId
        // as the chat id.
        m.setExtra(Collections.singletonMap("ext", "{\"convType\":1,\"fromId\":\"" + LI + "\"}"));
        Intent click = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage("com.zenrino.www")
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, m);
        RuntimeEnvironment.getApplication().sendBroadcast(click);
        AppEnv.idle();
        assertEquals(PandoraEntryActivity.class.getName(), next().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String jump = SPUtils.getInstance().getString("sp_mui_jump_plugin");
        assertTrue(jump, jump.contains("\"action\":\"startChat\"") && jump.contains("\"subAction\":\"C2C\"")
                && jump.contains("\"id\":\"" + LI + "\""));

        // With a page now built, the same broadcast opens ChatActivity directly, passing the push
        // message along.
        Robolectric.buildActivity(PandoraEntryActivity.class).setup();
        RuntimeEnvironment.getApplication().sendBroadcast(click);
        AppEnv.idle();
        Intent chat = next();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(m.getExtra(), ((MiPushMessage) chat.getSerializableExtra("key_message")).getExtra());
        assertEquals(TASK, chat.getFlags() & TASK);
    }
}
