/*
 * Drives the video meeting room screen through its whole life and checks both what it shows and
 * what it passes on. The `cloud` object's fields record what the screen handed to the media layer,
 * such as room parameters, the preview view, mute flags and capture settings. Its stored
 * `listener` lets a test inject remote user events. Each test opens a room with `room(...)` and
 * acts on it through clicks, listener callbacks, control messages from `recv` and clock steps from
 * `tick`. It then reads the labels, the `cloud` fields and the messages read back with `sent`.
 * Callbacks that post work are followed by `AppEnv.idle()` so the posted updates have run before
 * the asserts.
 */
package com.zenrino.www.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.TextureView;
import android.view.ViewGroup;

import com.zenrino.www.AppEnv;
import com.zenrino.www.R;
import com.zenrino.www.bean.MeetingMsgBean;
import com.zenrino.www.constant.ApiConstant;
import com.zenrino.www.customcapture.TestRenderVideoFrame;
import com.zenrino.www.widget.remoteuser.RemoteUserConfig;
import com.zenrino.www.widget.remoteuser.RemoteUserConfigHelper;
import com.zenrino.www.widget.videolayout.TRTCVideoLayoutManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import android.media.MediaFormat;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TRTCVideoRoomActivityTest extends MeetingTestBase {

    /**
     * On entry the screen starts local preview and audio and titles itself with the room number.
     * The member label counts only one person. Two ticks move the duration label from 00:00:00 to
     * 00:00:02, so the timer shows whole seconds as HH:MM:SS.
     */
    @Test
    public void entersRoomWithSelfTileAndTimer() throws Exception {
        TRTCVideoRoomActivity room = room(800002, false, null);
        assertEquals(800002, cloud.roomParams.roomId);
        assertNotNull(cloud.localPreviewView);
        assertTrue(cloud.localAudioStarted);
        assertEquals("800002", text(room, R.id.tv_title));
        assertEquals("00:00:00", text(room, R.id.tv_time_duration));
        assertEquals("管理成员(1)", text(room, R.id.tv_member));
        tick(2);
        assertEquals("00:00:02", text(room, R.id.tv_time_duration));
    }

    /**
     * Each own toggle changes the media state and also reports it. After muting, the message read
     * back with `sent(6)` carries am "1"; after turning the camera off, it carries vm "1".
     */
    @Test
    public void ownMicCameraAndSpeaker() throws Exception {
        TRTCVideoRoomActivity room = room(800002, false, null);
        room.findViewById(R.id.rl_mute).performClick();
        assertTrue(cloud.localAudioMuted);
        assertEquals("解除静音", text(room, R.id.tv_mute));
        assertEquals("1", sent(6).getExt().getAm());

        room.findViewById(R.id.rl_video).performClick();
        assertNull(cloud.localPreviewView);
        assertEquals("开启视频", text(room, R.id.tv_video));
        // With the camera off, the own tile keeps index 0 in the layout and the no-video
        // placeholder is shown in place of the preview.
        assertEquals(0, layout(room).findEntity(ME).index);
        assertEquals(View.VISIBLE, room.findViewById(R.id.rl_no_video_self).getVisibility());
        assertEquals("1", sent(6).getExt().getVm());
        room.findViewById(R.id.rl_video).performClick();
        assertNotNull(cloud.localPreviewView);

        // One camera switch leaves the front camera. The speaker button flips the audio route from
        // 0 to 1 and back on successive taps.
        room.findViewById(R.id.iv_switch).performClick();
        assertFalse(cloud.frontCamera);
        room.findViewById(R.id.iv_voice).performClick();
        assertEquals(1, cloud.audioRoute);
        room.findViewById(R.id.iv_voice).performClick();
        assertEquals(0, cloud.audioRoute);
    }

    /**
     * Sharing needs the overlay permission first. Without it, the tap only asks for that
     * permission with request code 1002 and starts no capture. Once the permission is granted, the
     * same tap starts capture with the asserted resolution, fps and bitrate, and adds a floating
     * stop control.
     */
    @Test
    public void screenShareWithFloatingStopButton() throws Exception {
        TRTCVideoRoomActivity room = room(800002, false, null);
        room.findViewById(R.id.rl_share).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals(1002, ask.requestCode);
        assertNull(cloud.screenCaptureEncParam);

        ShadowSettings.setCanDrawOverlays(true);
        room.findViewById(R.id.rl_share).performClick();
        assertEquals(108, cloud.screenCaptureEncParam.videoResolution);
        assertEquals(15, cloud.screenCaptureEncParam.videoFps);
        assertEquals(600, cloud.screenCaptureEncParam.videoBitrate);
        assertEquals("停止共享", text(room, R.id.tv_share));
        // The floating stop control is not in the activity layout; it is found by its id among the
        // views added through the window manager.
        ShadowWindowManagerImpl wm = Shadow.extract(room.getSystemService(Context.WINDOW_SERVICE));
        View floating = null;
        for (View v : wm.getViews()) {
            if (v.getId() == R.id.ll_stop_share) {
                floating = v;
            }
        }
        // A down and an up at the same point, 50 ms apart, act as a tap on the floating view. The
        // tap stops the capture, restores the share label and the camera preview, and removes the
        // view from the window manager.
        floating.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        floating.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNull(cloud.screenCaptureEncParam);
        assertEquals("共享屏幕", text(room, R.id.tv_share));
        assertNotNull(cloud.localPreviewView);
        assertFalse(wm.getViews().contains(floating));
    }

    /**
     * When a peer enters, the member count becomes 2 and two messages go to the peer, read back as
     * kinds 4 and 5; the kind-4 message carries ME as its content.
     */
    @Test
    public void remoteMemberEntersShowsVideoAndLeaves() throws Exception {
        TRTCVideoRoomActivity room = room(800002, true, null);
        cloud.listener.onRemoteUserEnterRoom(PEER);
        AppEnv.idle();
        assertEquals("管理成员(2)", text(room, R.id.tv_member));
        assertEquals(ME, sent(4).getContent());
        assertEquals(PEER, sent(4).getReceiver());
        assertEquals(PEER, sent(5).getReceiver());

        // When the peer's video becomes available, the peer gets a view in `cloud.remoteViews` and
        // a tile at index 1. The click handler sits on an ancestor of that view, so the loop
        // climbs the parents until it finds one with a listener.
        cloud.listener.onUserVideoAvailable(PEER, true);
        AppEnv.idle();
        TXCloudVideoView peerView = cloud.remoteViews.get(PEER);
        assertEquals(1, layout(room).findEntity(PEER).index);
        View tile = peerView;
        while (!tile.hasOnClickListeners()) {
            tile = (View) tile.getParent();
        }
        // Clicking the peer tile moves it to index 0, and the own mute button ib_mute_self is then
        // hidden.
        tile.performClick();
        assertEquals(0, layout(room).findEntity(PEER).index);
        assertEquals(View.GONE, room.findViewById(R.id.ib_mute_self).getVisibility());
        // The audio callback updates RemoteUserConfigHelper at once, since the flag is read with
        // no idle in between.
        cloud.listener.onUserAudioAvailable(PEER, false);
        assertFalse(RemoteUserConfigHelper.getInstance().getRemoteUser(PEER).isEnableAudio());

        // When the peer leaves, its tile and its `remoteViews` entry are removed, and the count
        // drops back to 1.
        cloud.listener.onRemoteUserLeaveRoom(PEER, 0);
        AppEnv.idle();
        assertNull(layout(room).findEntity(PEER));
        assertFalse(cloud.remoteViews.containsKey(PEER));
        assertEquals("管理成员(1)", text(room, R.id.tv_member));
    }

    /**
     * Control messages are told apart by their kind number. A kind-4 message with PEER as content
     * makes PEER the creator held by RemoteUserConfigHelper.
     */
    @Test
    public void controlMessagesFromOthers() throws Exception {
        TRTCVideoRoomActivity room = room(800002, false, null);
        cloud.listener.onRemoteUserEnterRoom(PEER);
        AppEnv.idle();
        recv(PEER, 4, PEER, ME, null);
        assertEquals(PEER, RemoteUserConfigHelper.getInstance().getCreatorId());

        // A kind-1 message with "1" and an empty target mutes the local mic and reports it with a
        // kind-6 message. Kind 2 acts only when its target is ME: the unmute aimed at ME applies,
        // while the mute aimed at another number leaves the mic open.
        recv(PEER, 1, "1", "", null);
        assertTrue(cloud.localAudioMuted);
        assertEquals("解除静音", text(room, R.id.tv_mute));
        assertEquals("1", sent(6).getExt().getAm());
        recv(PEER, 2, "0", ME, null);
        assertFalse(cloud.localAudioMuted);
        recv(PEER, 2, "1", "13800000003", null);
        assertFalse(cloud.localAudioMuted);

        // Kind 3 sets the camera of its target. "0" keeps the preview and "1" removes it. A
        // repeated "1" leaves the preview removed, so the message sets a state and does not toggle
        // it.
        recv(PEER, 3, "0", ME, null);
        assertNotNull(cloud.localPreviewView);
        recv(PEER, 3, "1", ME, null);
        assertNull(cloud.localPreviewView);
        recv(PEER, 3, "1", ME, null);
        assertNull(cloud.localPreviewView);

        // A kind-5 message asks for state. The answer is a kind-6 message back to PEER with ME as
        // content and vm "1", because the camera was left off above.
        recv(PEER, 5, PEER, ME, null);
        MeetingMsgBean answer = sent(6);
        assertEquals(PEER, answer.getReceiver());
        assertEquals(ME, answer.getContent());
        assertEquals("1", answer.getExt().getVm());

        // A kind-6 message from PEER with an ext JSON updates that peer's config. am "1" clears
        // its audio flag and vm "0" sets its video flag, so "1" marks a muted stream.
        recv(PEER, 6, PEER, "", "{\"am\":\"1\",\"vm\":\"0\"}");
        RemoteUserConfig peer = RemoteUserConfigHelper.getInstance().getRemoteUser(PEER);
        assertFalse(peer.isEnableAudio());
        assertTrue(peer.isEnableVideo());
    }

    /**
     * A meeting created on the server gives a live id. The regex keeps only the digits of the
     * "meetingId" field, so a body containing "meetingId":"123" yields 123.
     */
    @Test
    public void creatorEndsMeetingOnServer() throws Exception {
        String created = post("bnc_rest/im/groups/meetings/?meetingType=free");
        int id = Integer.parseInt(created.replaceAll(".*\"meetingId\":\"(\\d+)\".*", "$1"));
        TRTCVideoRoomActivity room = room(id, true, null);
        // Confirming the end dialog finishes the activity, clears `roomParams` and ends the
        // meeting on the server, so a later join answers with key 0. The latest dialog is still
        // the confirmation, so no further dialog is shown.
        room.findViewById(R.id.tv_title_right).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定要结束会议吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppEnv.idle();
        assertTrue(room.isFinishing());
        assertNull(cloud.roomParams);
        assertTrue(ShadowDialog.getLatestDialog() == ask);
        assertTrue(post("bnc_rest/im/groups/meetings/" + id + "/join").contains("\"key\":0"));
    }

    /**
     * Room 800001 opens on a meeting that has ended, so the ended dialog appears on entry and its
     * positive button leaves the room.
     */
    @Test
    public void meetingEndedElsewhereShowsExitDialog() throws Exception {
        TRTCVideoRoomActivity room = room(800001, false, null);
        AlertDialog over = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("会议已结束", shadowOf(over).getMessage().toString());
        over.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(room.isFinishing());
        assertNull(cloud.roomParams);
    }

    /**
     * The duration timer keeps running while the activity is paused. After 40 * 60 = 2400
     * one-second ticks it reads 00:40:00 and shows the meeting-ended dialog, whose positive button
     * finishes the activity.
     */
    @Test
    public void fortyMinutesEndTheMeetingAlsoWhilePaused() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        TRTCVideoRoomActivity room = room(800002, false, null);
        roomCtl.pause();
        tick(40 * 60);
        assertEquals("00:40:00", text(room, R.id.tv_time_duration));
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        assertEquals("会议已结束", ((android.widget.TextView) overlay.findViewById(R.id.kit_dialog_title)).getText());
        overlay.findViewById(R.id.kit_dialog_positive).performClick();
        assertTrue(room.isFinishing());
    }

    /**
     * The first option only shows a not-installed toast, and the second is tapped with no check.
     * The in-app option starts SelectShareActivity with the room id and a group id of "meet_" plus
     * the room id. Copy puts the share redirect URL plus the room id on the clipboard.
     */
    @Test
    public void shareSheetOptions() throws Exception {
        TRTCVideoRoomActivity room = room(800002, false, null);
        share(room, R.id.ll_share_wx);
        assertEquals("未安装微信", toast());
        share(room, R.id.ll_share_qq);
        share(room, R.id.ll_share_app);
        Intent pick = next();
        assertEquals(SelectShareActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("800002", pick.getStringExtra("room_id"));
        assertEquals("meet_800002", pick.getStringExtra("group_id"));
        share(room, R.id.ll_share_copy);
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ApiConstant.URL_IM_REDIRECT_SHARE + "800002", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", toast());
    }

    /**
     * The custom capture path reads frames from a video file. The extractor serves a 16x16 track
     * at 10 fps with five frames of 16*16*3/2 = 384 bytes each, matching the 384 passed to the
     * decoder config, and the decoder copies input to output. After three seconds, frames have
     * reached the cloud and a TestRenderVideoFrame renders them into a TextureView, the last child
     * of the own tile.
     */
    @Test
    public void customSourceSendsFileFramesAndRendersThem() throws Exception {
        String path = app.getFilesDir() + "/meeting.mp4";
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 16, 16);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 10);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[16 * 16 * 3 / 2 * 5]);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(384, 384, (in, out) -> out.put(in)));
        TRTCVideoRoomActivity room = room(800002, false,
                new Intent().putExtra("custom_capture", true).putExtra("file_path", path));
        tick(3);
        assertTrue(cloud.customVideoFrameCount > 0);
        assertTrue(cloud.localVideoRenderListener instanceof TestRenderVideoFrame);
        ViewGroup self = layout(room).findCloudVideoView(ME, 0);
        assertTrue(self.getChildAt(self.getChildCount() - 1) instanceof TextureView);
    }

    /**
     * The layout manager is the view with id trtc_video_view_layout; tiles are looked up through
     * it by user id and index.
     */
    private static TRTCVideoLayoutManager layout(TRTCVideoRoomActivity room) {
        return room.findViewById(R.id.trtc_video_view_layout);
    }

    /**
     * Opens the more menu, then the invite entry in that dialog, then the chosen option in the
     * share dialog that follows; each step reads the latest dialog.
     */
    private static void share(TRTCVideoRoomActivity room, int option) {
        room.findViewById(R.id.rl_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_invite).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }
}
