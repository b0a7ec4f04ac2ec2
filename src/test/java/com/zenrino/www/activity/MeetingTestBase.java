/*
 * Base class for the meeting tests. Each test gets a fresh environment with camera and microphone
 * permissions granted, then calls room() to log in when needed and open TRTCVideoRoomActivity,
 * which keeps the controller and the shared TRTCCloud in fields. The other helpers read or feed
 * that room: next() returns started activities, sent() returns recorded command messages, toast()
 * returns the last toast, and recv() and tick() push messages and time into the room. room() must
 * run before recv() or sent(), because both use the cloud field it sets.
 */
package com.zenrino.www.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zenrino.www.AppEnv;
import com.zenrino.www.bean.MeetingMsgBean;
import com.zenrino.www.utils.ToolUtil;
import com.tencent.trtc.TRTCCloud;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the meeting tests: login as the page does, the room with its TRTC stand-in, toasts. */
@RunWith(RobolectricTestRunner.class)
public abstract class MeetingTestBase {
    /**
     * The local account: sent as the user_id extra and as the mobile cookie in post().
     */
    protected static final String ME = "13800000001";
    /**
     * The remote member that most tests bring into the room.
     */
    protected static final String PEER = "13800000002";
    protected Application app;
    protected TRTCCloud cloud;
    protected ActivityController<TRTCVideoRoomActivity> roomCtl;

    @Before
    public void setUpEnv() throws Exception {
        AppEnv.setUp();
        app = RuntimeEnvironment.getApplication();
        // Granting both permissions up front makes camera and audio permission checks pass in
        // every test.
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO);
    }

    /** Logs in through the plug-in as the page does; drops the screen it opens. */
    protected void login() throws Exception {
        AppEnv.login();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens the room (logged in first) with the extras the join answer gives. */
    protected TRTCVideoRoomActivity room(int roomId, boolean creator, Intent extra) throws Exception {
        // Logs in only when IM is not already logged in, so repeated room() calls in one test do
        // not log in twice.
        if (!ToolUtil.checkIMLoginStatus()) {
            login();
        }
        // The room id goes in as an int extra, and the group id is built from it: 800002 gives
        // "meet_800002".
        Intent i = new Intent(app, TRTCVideoRoomActivity.class).putExtra("user_id", ME).putExtra("user_sig", "sig")
                .putExtra("room_id", roomId).putExtra("group_id", "meet_" + roomId).putExtra("creator", creator);
        if (extra != null) {
            // putExtras writes the caller's extras over these defaults, so a join answer can
            // replace any of them.
            i.putExtras(extra);
        }
        roomCtl = Robolectric.buildActivity(TRTCVideoRoomActivity.class, i).setup();
        // Read after setup so that cloud.listener and the recorded messages are the ones the
        // running room uses.
        cloud = TRTCCloud.sharedInstance(app);
        AppEnv.idle();
        return roomCtl.get();
    }

    /** Advances the clock second by second, running the timer and capture threads. */
    protected static void tick(int seconds) {
        // Each second advances the main clock by one second, drains every other live looper, then
        // drains the main looper again. Work that hops from a background thread back to the main
        // thread within that second is therefore finished.
        for (int s = 0; s < seconds; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (Looper l : ShadowLooper.getAllLoopers()) {
                // Loopers whose threads have ended are skipped, because they can no longer run
                // anything.
                if (l != Looper.getMainLooper() && l.getThread().isAlive()) {
                    shadowOf(l).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A custom command message from another member. */
    protected void recv(String from, int type, String content, String receiver, String ext) {
        // The JSON is assembled by string concatenation: content and receiver must not contain
        // quotes, and ext, when given, must already be JSON. For example, type 1, content "1" and
        // receiver PEER give {"msgType":1,"content":"1","receiver":"13800000002"}.
        cloud.listener.onRecvCustomCmdMsg(from, 1, 1, ("{\"msgType\":" + type + ",\"content\":\"" + content
                + "\",\"receiver\":\"" + receiver + "\"" + (ext == null ? "" : ",\"ext\":" + ext) + "}")
                .getBytes(StandardCharsets.UTF_8));
        // Idling after delivery runs whatever the listener posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last sent command message of that type (null when none). */
    protected MeetingMsgBean sent(int type) {
        // Scans every recorded message and overwrites found on each match, so the last match wins;
        // every payload is parsed, whatever its type.
        MeetingMsgBean found = null;
        for (byte[] b : cloud.sentCustomCmdMsgs) {
            MeetingMsgBean m = JSON.parseObject(new String(b, StandardCharsets.UTF_8), MeetingMsgBean.class);
            if (m.getMsgType() == type) {
                found = m;
            }
        }
        return found;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A plain call to the backend stand-in as the logged-in user. */
    protected static String post(String path) throws IOException {
        // Sends an empty POST carrying a mobile cookie for ME; the path is appended after a slash
        // to the bnc.baseurl property.
        Request r = new Request.Builder().url(System.getProperty("bnc.baseurl") + "/" + path)
                .header("Cookie", "mobile=" + ME).post(RequestBody.create(null, new byte[0])).build();
        // try-with-resources closes the response once its body has been read.
        try (Response res = new OkHttpClient().newCall(r).execute()) {
            return res.body().string();
        }
    }

    protected static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast t = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown.
        if (t == null) {
            return null;
        }
        View v = t.getView();
        // A toast with a custom view is read from its message TextView; a text-only toast has no
        // view, so its text is taken from the shadow instead.
        return v != null ? ((TextView) v.findViewById(android.R.id.message)).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }
}
