/*
 * Tests the join-meeting screen: joining an ongoing meeting by number, the toasts that reject
 * blank, non-numeric, out-of-range, ended and unknown numbers, and how a view link or a room_id
 * extra fills in the number. The unqualified login, room, text, toast, next, idle, app and ME come
 * from MeetingTestBase. With no login, the link's meeting is stored in SPUtils under
 * sp_mui_jump_plugin and the screen hands over to the page instead of joining. join resets the
 * toast, clicks, drains the looper and then pops the next started intent, so each call sees only
 * its own outcome.
 */
package com.zenrino.www.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.zenrino.www.AppEnv;
import com.zenrino.www.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.dcloud.PandoraEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JoinMeetingActivityTest extends MeetingTestBase {
    /**
     * A view link carrying meeting id 800002, the meeting the join tests expect to be ongoing.
     */
    private static final Uri LINK = Uri.parse("zenrino://com.zenrino.www.meeting/join?id=800002");

    @Test
    public void joinsOnGoingMeeting() throws Exception {
        login();
        JoinMeetingActivity a = Robolectric.buildActivity(JoinMeetingActivity.class).setup().get();
        assertEquals("张伟", text(a, R.id.tv_user_name));
        Intent room = join(a, "800002");
        assertEquals(TRTCVideoRoomActivity.class.getName(), room.getComponent().getClassName());
        // The typed text becomes an int extra, and the group id is meet_ followed by that number.
        assertEquals(800002, room.getIntExtra("room_id", 0));
        assertEquals("meet_800002", room.getStringExtra("group_id"));
        // The default of true makes a missing creator extra fail the test, so this proves the
        // joiner is marked as not the creator.
        assertFalse(room.getBooleanExtra("creator", true));
        assertEquals(ME, room.getStringExtra("user_id"));
    }

    @Test
    public void numberAndStateBranches() throws Exception {
        login();
        JoinMeetingActivity a = Robolectric.buildActivity(JoinMeetingActivity.class).setup().get();
        // Input of only spaces counts as empty and gets the empty-number toast.
        assertNull(join(a, "  "));
        assertEquals("会议号不能为空", toast());
        assertNull(join(a, "12a"));
        assertEquals("请输入正确的会议号", toast());
        // 2147483648 is Integer.MAX_VALUE + 1, so it gets the same wrong-number toast as
        // non-digits instead of overflowing.
        assertNull(join(a, "2147483648"));
        assertEquals("请输入正确的会议号", toast());
        // Per the toasts, 800001 is a meeting that has ended and 123 is one that does not exist.
        assertNull(join(a, "800001"));
        assertEquals("已结束", toast());
        assertNull(join(a, "123"));
        assertEquals("会议不存在", toast());
    }

    @Test
    public void linkOrExtraFillsNumberWhenLoggedIn() throws Exception {
        login();
        JoinMeetingActivity a = Robolectric.buildActivity(JoinMeetingActivity.class,
                new Intent(Intent.ACTION_VIEW, LINK)).setup().get();
        assertEquals("800002", text(a, R.id.et_meeting_number));
        ActivityController<JoinMeetingActivity> c = Robolectric.buildActivity(JoinMeetingActivity.class,
                new Intent().putExtra("room_id", "800001")).setup();
        a = c.get();
        assertEquals("800001", text(a, R.id.et_meeting_number));
        // A new intent to the running screen replaces the number from the room_id extra with the
        // one from the link.
        c.newIntent(new Intent(Intent.ACTION_VIEW, LINK));
        assertEquals("800002", text(a, R.id.et_meeting_number));

        // With room 800002 set up by the base helper, opening its link shows the
        // already-in-meeting toast and finishes the screen.
        room(800002, false, null);
        a = Robolectric.buildActivity(JoinMeetingActivity.class, new Intent(Intent.ACTION_VIEW, LINK)).setup().get();
        assertEquals("您已在会议中", toast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void linkWhenLoggedOutHandsOverToPage() throws Exception {
        // No login() here, and only create runs: that is enough for the logged-out hand-over to
        // store the jump and start the page.
        JoinMeetingActivity a = Robolectric.buildActivity(JoinMeetingActivity.class,
                new Intent(Intent.ACTION_VIEW, LINK)).create().get();
        JSONObject jump = JSONObject.parseObject(SPUtils.getInstance().getString("sp_mui_jump_plugin"));
        assertEquals("startMeeting", jump.getString("action"));
        assertEquals("join", jump.getString("subAction"));
        assertEquals("800002", jump.getString("id"));
        assertEquals(PandoraEntryActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // Once the page activity exists, the logged-out link is passed to it as a broadcast
        // carrying toLogin instead.
        Robolectric.buildActivity(PandoraEntryActivity.class).setup();
        a = Robolectric.buildActivity(JoinMeetingActivity.class, new Intent(Intent.ACTION_VIEW, LINK)).create().get();
        idle();
        String sent = null;
        // The loop keeps the last broadcast with the page's action, so earlier broadcasts do not
        // affect the check.
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            if ("com.zenrino.www.mui".equals(b.getAction())) {
                sent = b.getStringExtra("intent_data");
            }
        }
        assertTrue(sent, sent.contains("toLogin"));
        assertTrue(a.isFinishing());
    }

    /** Types the number, taps join and answers the started screen (null when none). */
    private Intent join(JoinMeetingActivity a, String number) throws Exception {
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.et_meeting_number)).setText(number);
        a.findViewById(R.id.btn_join_meeting).performClick();
        AppEnv.idle();
        return next();
    }
}
