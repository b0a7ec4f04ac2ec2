/*
 * Opens the add menu's conversation popup in a Robolectric activity and taps its meeting item
 * twice. With IM logged in but no server login, the tap shows the server's message and starts no
 * screen. After login the same tap starts the video room as its creator.
 */
package com.zenrino.www.menu;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.zenrino.www.AppEnv;
import com.zenrino.www.R;
import com.zenrino.www.activity.MeetingTestBase;
import com.zenrino.www.activity.TRTCVideoRoomActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends MeetingTestBase {

    @Test
    public void createMeetingOpensRoomAsCreator() throws Exception {
        // IM logged in but no server session: the server's message is shown
        TIMManager.getInstance().login(ME, "sig", null);
        idle();
        // create() returns the next started Intent, so null means the tap opened no screen.
        assertNull(create());
        assertEquals("未登录", toast());

        login();
        Intent room = create();
        assertEquals(TRTCVideoRoomActivity.class.getName(), room.getComponent().getClassName());
        // 0 is the fallback when the extra is absent, and it also fails the range check below.
        int id = room.getIntExtra("room_id", 0);
        assertTrue(id > 800002);
        // The group id is the room id with a meet_ prefix, so room 800003 gives meet_800003.
        assertEquals("meet_" + id, room.getStringExtra("group_id"));
        assertTrue(room.getBooleanExtra("creator", false));
        assertTrue(room.getBooleanExtra("from_page", false));
        assertEquals(0, room.getIntExtra("app_scene", -1));
    }

    /** Taps "发起会议" in the add menu and answers the started screen. */
    private Intent create() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new Menu(host, host.getWindow().getDecorView(), Menu.MENU_TYPE_CONVERSATION).show();
        // shadowOf(app) records the popup windows shown in the app, so the latest one is the menu
        // that show() just opened.
        ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.conversation_pop_list);
        // Checking the label at index 3 keeps the click below from landing on another action if
        // the menu is reordered.
        assertEquals("发起会议", ((PopMenuAction) list.getAdapter().getItem(3)).getActionName());
        // Position and id 3 go to the list's item click listener, which gets a null row view.
        list.performItemClick(null, 3, 3);
        // Runs what the click posted before next() reads the started screen.
        AppEnv.idle();
        return next();
    }
}
