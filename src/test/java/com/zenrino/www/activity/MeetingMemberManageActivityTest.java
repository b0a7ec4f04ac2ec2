/*
 * Drives the meeting member screen from a running room. A remote member enters, the intent started
 * by the member button is replayed into a new activity, and that screen's tabs, list, search,
 * controls, chat and invite flow are checked. Both screens share the TRTCCloud instance and
 * RemoteUserConfigHelper, so clicks here show up in the room's state and in the command messages
 * that sent(type) reads back.
 */
package com.zenrino.www.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrino.www.AppEnv;
import com.zenrino.www.R;
import com.zenrino.www.widget.MeetingChatLayout;
import com.zenrino.www.widget.remoteuser.RemoteUserConfigHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MeetingMemberManageActivityTest extends MeetingTestBase {

    @Test
    public void membersSearchControlsAndChatOfTheRoom() throws Exception {
        // The room is opened with creator set to true, and the first member row below carries the
        // host and self marks.
        TRTCVideoRoomActivity room = room(800002, true, null);
        cloud.listener.onRemoteUserEnterRoom(PEER);
        AppEnv.idle();
        room.findViewById(R.id.rl_member).performClick();
        // Opening the member screen stops local audio capture in the room; the pause and resume at
        // the end check that it comes back.
        assertFalse(cloud.localAudioStarted);
        Intent open = next();
        assertEquals("800002", open.getStringExtra("room_id"));
        MeetingMemberManageActivity m = Robolectric.buildActivity(MeetingMemberManageActivity.class, open).setup().get();
        idle();
        ViewGroup tabs = m.findViewById(R.id.tl_tab);
        assertEquals("成员(2人)", tabText(tabs, 0));
        assertEquals("聊天", tabText(tabs, 1));
        RecyclerView list = m.findViewById(R.id.rcv_list);
        assertEquals("张伟(主持人，我)", text(list, 0, R.id.tv_user_name));
        // names are the IM nicknames that the backend registered
        assertEquals("李娜", text(list, 1, R.id.tv_user_name));
        ViewGroup tiles = room.findViewById(R.id.trtc_video_view_layout);
        assertEquals("李娜", ((TextView) tiles.getChildAt(1).findViewById(R.id.trtc_tile_name)).getText().toString());

        EditText search = m.findViewById(R.id.et_search_key);
        search.setText("李");
        // The list filters as the text changes, either by name or by part of the phone number; an
        // empty key restores both members.
        assertEquals(1, list.getAdapter().getItemCount());
        search.setText("0002");
        assertEquals(1, list.getAdapter().getItemCount());
        search.setText("");
        assertEquals(2, list.getAdapter().getItemCount());

        // Mute-all sends a type 1 command with content "1" and also records the member's audio as
        // disabled in RemoteUserConfigHelper.
        m.findViewById(R.id.btn_mute).performClick();
        assertEquals("1", sent(1).getContent());
        assertFalse(RemoteUserConfigHelper.getInstance().getRemoteUser(PEER).isEnableAudio());
        // A member who joins after mute-all is sent the same mute command, addressed to that
        // member alone.
        cloud.listener.onRemoteUserEnterRoom("13800000003");
        AppEnv.idle();
        assertEquals("13800000003", sent(2).getReceiver());
        assertEquals("1", sent(2).getContent());

        // Row 0 is the local user: its voice button mutes the local stream and announces it in a
        // type 6 message whose ext carries am "1".
        row(list, 0).findViewById(R.id.iv_voice).performClick();
        assertTrue(cloud.localAudioMuted);
        assertEquals("1", sent(6).getExt().getAm());
        row(list, 1).findViewById(R.id.iv_voice).performClick();
        // sent returns the latest message of a type, so after each click it reads the command just
        // produced for the peer.
        assertEquals(PEER, sent(2).getReceiver());
        assertEquals("0", sent(2).getContent());
        row(list, 1).findViewById(R.id.iv_video).performClick();
        assertEquals(PEER, sent(3).getReceiver());
        // turning the member's video off leaves my own camera setting, so it comes back below
        row(list, 1).findViewById(R.id.iv_video).performClick();
        assertEquals("1", sent(3).getContent());

        MeetingChatLayout chat = m.findViewById(R.id.meeting_chat_layout);
        // The embedded chat is bound to the room's "meet_" group and flagged as a meeting chat.
        assertEquals("meet_800002", chat.getChatInfo().getId());
        assertTrue(chat.getChatInfo().isMeetingChat());

        m.findViewById(R.id.btn_invite).performClick();
        // The invite dialog's app-share entry opens the next screen with the same room id.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_app).performClick();
        assertEquals("800002", next().getStringExtra("room_id"));

        roomCtl.pause().resume();
        assertTrue(cloud.localAudioStarted);
        assertNotNull(cloud.localPreviewView);
    }

    private static String tabText(ViewGroup tabs, int i) {
        return ((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0)).getText().toString();
    }

    private static View row(RecyclerView list, int i) {
        // Idles first so that pending adapter updates are laid out;
        // findViewHolderForAdapterPosition finds only attached rows, so this helper works only for
        // visible positions.
        idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(RecyclerView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }
}
