/*
 * Tests that TUIKit passes IM events to its registered listeners, with the IM SDK run under
 * Robolectric after AppEnv.setUp. TUIKit is initialised twice and one listener is added twice, yet
 * each event must reach each listener only once, while a listener removed before the events never
 * sees them. Offline and expired events are fired on the SDK's status listener directly, and the
 * new-message event comes from a real send between two logins.
 */
package com.tencent.qcloud.tim.uikit;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.zenrino.www.AppEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TUIKitTest {

    private final List<String> events = new ArrayList<>();

    private IMEventListener listener(final String name) {
        return new IMEventListener() {
            @Override
            public void onForceOffline() {
                events.add(name + ":offline");
            }

            @Override
            public void onUserSigExpired() {
                events.add(name + ":expired");
            }

            @Override
            public void onNewMessages(List<TIMMessage> msgs) {
                events.add(name + ":msg");
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
    }

    // Force offline, sig expired and new messages reach every added listener once, removed ones never
    @Test
    public void imEventsReachEveryListenerOnce() throws Exception {
        TUIKit.initIM(RuntimeEnvironment.getApplication(), 1);
        // A repeated init must not make listeners receive events twice.
        TUIKit.initIM(RuntimeEnvironment.getApplication(), 1); // re-init, as each page login does
        IMEventListener a = listener("A");
        IMEventListener b = listener("B");
        IMEventListener gone = listener("C");
        TUIKit.addIMEventListener(a);
        // Adding the same listener again must not make it receive events twice.
        TUIKit.addIMEventListener(a);
        TUIKit.addIMEventListener(b);
        TUIKit.addIMEventListener(gone);
        TUIKit.removeIMEventListener(gone);

        // Reads the status listener the SDK holds, by field name, to fire the offline and expired
        // events directly.
        TIMUserStatusListener status = ReflectionHelpers.getField(TIMManager.getInstance(), "userStatusListener");
        status.onForceOffline();
        status.onUserSigExpired();
        TIMManager im = TIMManager.getInstance();
        // The conversation is opened while logged in as bob and used after switching to alice, so
        // the message sent is expected to arrive as a new message.
        im.login("bob", "sig", null);
        AppEnv.idle();
        TIMConversation fromBob = im.getConversation(TIMConversationType.C2C, "alice");
        im.login("alice", "sig", null);
        AppEnv.idle();
        fromBob.sendMessage(new TIMMessage(), null);
        AppEnv.idle();
        TUIKit.removeIMEventListener(a);
        TUIKit.removeIMEventListener(b);

        // Each event reaches A and then B, in the order they were added, and the removed C never
        // appears.
        assertEquals(Arrays.asList("A:offline", "B:offline", "A:expired", "B:expired", "A:msg", "B:msg"), events);
    }
}
