/*
 * Fills the IM layer with three conversations, opens the conversation list and checks its order,
 * row clicks, the delete menu and the event actions that change the list. MainActivity is started
 * with tabIndex 2 and its pager moved to page 1 to show the list. After each action,
 * `AppEnv.idle()` lets the list refresh before its titles are read with `rows`.
 */
package com.zenrino.www.fragment;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.zenrino.www.AppEnv;
import com.zenrino.www.R;
import com.zenrino.www.activity.MainActivity;
import com.zenrino.www.h5plugin.PluginBeanUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.tencent.imsdk.TIMConversationType.C2C;
import static com.tencent.imsdk.TIMConversationType.Group;
import static com.zenrino.www.ContactsEnv.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The conversation page of the message tab
@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {

    /**
     * Moves the main looper a minute ahead before each send, so each message is later than the one
     * before and the list order follows the send order.
     */
    private static void later(String from, com.tencent.imsdk.TIMConversationType type, String peer, String s) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        send(from, type, peer, msg(text(s)));
    }

    @Test
    public void listsOpensDeletesRefreshesClears() throws Exception {
        login();
        String team = group("项目组", "13800000003");
        later("13800000002", C2C, SELF, "你好");
        later("13800000003", C2C, SELF, "在吗");
        later("13800000003", Group, team, "开会");
        MainActivity main = start(MainActivity.class, new Intent().putExtra("tabIndex", 2));
        ((ViewPager) main.findViewById(R.id.vp_pager)).setCurrentItem(1);
        AppEnv.idle();
        RecyclerView rv = main.findViewById(R.id.conversation_list);
        // The list is ordered newest first, so the group, whose message was sent last, heads it
        // with that message as its last text.
        assertEquals(Arrays.asList("项目组", "王强", "李娜"), rows(rv, R.id.conversation_title));
        assertEquals("开会", text(row(rv, 0), R.id.conversation_last_msg));

        row(rv, 2).performClick();
        ChatInfo chat = chatOf(next());
        assertEquals(C2C, chat.getType());
        assertEquals("13800000002", chat.getId());
        assertEquals("李娜", chat.getChatName());

        // A long press opens a popup whose first action deletes the conversation. It is removed
        // both from the list and from TIMManager, leaving the first peer and the group.
        row(rv, 1).performLongClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_menu_list);
        assertEquals("删除会话", ((PopMenuAction) menu.getAdapter().getItem(0)).getActionName());
        menu.performItemClick(null, 0, 0);
        AppEnv.idle();
        assertEquals(Arrays.asList("项目组", "李娜"), rows(rv, R.id.conversation_title));
        List<String> im = new ArrayList<>();
        for (TIMConversation c : TIMManager.getInstance().getConversationList()) {
            im.add(c.getPeer());
        }
        assertEquals(Arrays.asList("13800000002", team), im);

        // The group-deleted event drops the group row and logout empties the list. Refresh fills
        // the list again, this time with only the one-to-one chat.
        PluginBeanUtil.postEventAction("action_group_deleted", team);
        AppEnv.idle();
        assertEquals(Arrays.asList("李娜"), rows(rv, R.id.conversation_title));
        PluginBeanUtil.postEventAction("action_app_logout", null);
        AppEnv.idle();
        assertEquals(0, rv.getAdapter().getItemCount());
        PluginBeanUtil.postEventAction("action_plugin_refresh", null);
        AppEnv.idle();
        assertEquals(Arrays.asList("李娜"), rows(rv, R.id.conversation_title));
    }
}
