/*
 * Tests ConversationManagerKit's unread total and its two ways of deleting a conversation, against
 * the IM SDK run under Robolectric. Alice gets 2 direct and 3 group messages, so the watcher sees
 * 5; one more message reloads the list to 6. Deleting by row and then by id each remove the list
 * row, the IM conversation and its unread count.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.zenrino.www.AppEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ConversationManagerKitTest {

    private final TIMManager im = TIMManager.getInstance();
    private final ConversationManagerKit kit = ConversationManagerKit.getInstance();
    private final List<Integer> unread = new ArrayList<>();
    private ConversationProvider provider;

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
    }

    @After
    public void tearDown() {
        // Clears the singleton kit's conversation state, so the next test starts empty.
        kit.destroyConversation();
    }

    private void login(String id) throws Exception {
        im.login(id, "sig", null);
        AppEnv.idle();
    }

    private void send(TIMConversation from, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            TIMMessage msg = new TIMMessage();
            TIMTextElem text = new TIMTextElem();
            text.setText("hi " + i);
            msg.addElement(text);
            from.sendMessage(msg, null);
        }
        AppEnv.idle();
    }

    private int last() {
        return unread.get(unread.size() - 1);
    }

    // The watchers get the sum over all conversations; both deletes drop the row, the IM conversation and its unread
    @Test
    public void unreadSumAndDeletes() throws Exception {
        // Alice joins g1, bob opens the direct chat with alice and the group, then alice logs in
        // again so the sends below arrive as unread messages for her.
        login("alice");
        TIMGroupManager.getInstance().applyJoinGroup("g1", "", null);
        login("bob");
        TIMConversation c2c = im.getConversation(TIMConversationType.C2C, "alice");
        TIMConversation group = im.getConversation(TIMConversationType.Group, "g1");
        login("alice");
        send(c2c, 2);
        send(group, 3);

        kit.addUnreadWatcher(unread::add);
        kit.loadConversation(new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                provider = (ConversationProvider) data;
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                fail(errMsg);
            }
        });
        AppEnv.idle();
        assertEquals(2, provider.getDataSource().size());
        // 5 = 2 direct + 3 group messages.
        assertEquals(5, last());

        send(c2c, 1); // a new message reloads the list
        assertEquals(6, last());

        List<ConversationInfo> rows = provider.getDataSource();
        // Picks the direct row, whichever position it holds.
        int position = rows.get(0).isGroup() ? 1 : 0;
        kit.deleteConversation(position, rows.get(position));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).isGroup());
        // Only the group's 3 unread messages remain.
        assertEquals(3, last());
        assertEquals(1, im.getConversationList().size());

        // Deleting by id with the group flag removes the last row and brings the total to 0.
        kit.deleteConversation("g1", true);
        assertTrue(rows.isEmpty());
        assertEquals(0, last());
        assertTrue(im.getConversationList().isEmpty());
    }
}
