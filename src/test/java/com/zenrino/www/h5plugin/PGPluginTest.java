/*
 * Robolectric tests that send the H5 page's JSON commands to PGPlugin.muiCallApp through a fresh
 * PandoraEntryActivity's webview and check the effects: values in SPUtils, IM login status,
 * activities started, EventBus events and JavaScript sent back to the page. Each test registers
 * itself on the default EventBus, so every EventBean action posted while it runs is recorded in
 * events; tearDown unregisters it. Replies to the page are the last URL the webview loaded, and
 * opened screens are the next intent the application started. Commands are written with single
 * quotes that call turns into double quotes.
 */
package com.zenrino.www.h5plugin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.lzy.okgo.OkGo;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.bean.EventBean;
import com.tencent.qcloud.tim.uikit.dao.OrgDaoHelper;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.zenrino.www.AppEnv;
import com.zenrino.www.R;
import com.zenrino.www.activity.JoinMeetingActivity;
import com.zenrino.www.activity.MainActivity;
import com.zenrino.www.activity.MeetingImRecordActivity;
import com.zenrino.www.activity.TRTCVideoRoomActivity;
import com.zenrino.www.chat.ChatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.dcloud.PandoraEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's commands to the plug-in as the H5 page sends them. */
@RunWith(RobolectricTestRunner.class)
public class PGPluginTest {
    /**
     * The mobile= part of the cookie is what login stores as the account and uses as the IM user.
     */
    static final String COOKIE = "JSESSIONID=x;mobile=13800000001";
    /**
     * txSDKAppId is sent as a string but stored as an int. Failure tests derive their bad commands
     * by text replacement on this string.
     */
    static final String LOGIN = "{'action':'changeLoginStatus','subAction':'login','id':'" + COOKIE
            + "','entity':{'txSDKAppId':'1400000000','userSig':'sig','name':'张伟'}}";

    private Application app;
    private PandoraEntryActivity page;
    private final PGPlugin plugin = new PGPlugin();
    /**
     * Filled by onEvent with the action of each EventBean delivered while this test is registered.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        app = RuntimeEnvironment.getApplication();
        page = Robolectric.buildActivity(PandoraEntryActivity.class).setup().get();
        // Registering the same subscriber twice throws on EventBus, so the matching unregister in
        // tearDown is required.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Without a thread mode, events are delivered on the posting thread.
     */
    @Subscribe
    public void onEvent(EventBean e) {
        events.add(e.getAction());
    }

    private void call(String json) throws Exception {
        plugin.muiCallApp(page.getWebview(), new JSONArray().put(json.replace('\'', '"')));
        AppEnv.idle();
    }

    /**
     * Pops the next intent the application started; null once none is left.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Returns an empty string rather than throwing when nothing was loaded, so a contains check
     * simply fails.
     */
    private String lastJs() {
        List<String> urls = page.getLoadedUrls();
        return urls.isEmpty() ? "" : urls.get(urls.size() - 1);
    }

    /**
     * A good login stores the cookie, the account taken from it, and the IM values. It logs the IM
     * user in, saves 9 contacts and opens MainActivity on tab 2. A second IM login sends the
     * stored md5 with the contacts request and keeps the same 9 contacts.
     */
    @Test
    public void loginStoresAccountLogsInImAndFetchesContacts() throws Exception {
        List<String> requests = AppEnv.requests();
        call(LOGIN);
        AppEnv.waitFor(() -> OrgDaoHelper.queryAll() != null);
        SPUtils sp = SPUtils.getInstance();
        assertEquals(COOKIE, sp.getString("cookieValue"));
        assertEquals("13800000001", sp.getString("account"));
        // The string appId from the command is stored as the int 1400000000.
        assertEquals(1400000000, sp.getInt("txSDKAppId"));
        assertEquals("sig", sp.getString("userSig"));
        assertEquals("张伟", sp.getString("accountName"));
        assertEquals("13800000001", TIMManager.getInstance().getLoginUser());
        assertEquals(9, OrgDaoHelper.queryAll().getPersons().size());
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("tabIndex", -1));

        // IM login again: the stored md5 goes with the request, the unchanged contacts stay
        TIMManager.getInstance().logout(null);
        call(LOGIN);
        // Read after the second login call, while the contacts from the first login are still
        // stored, so this is the md5 of the unchanged list.
        String md5 = OrgDaoHelper.queryMd5();
        AppEnv.waitFor(() -> requests.toString().contains("/bnc_rest/im/contacts?md5=" + md5));
        assertTrue(requests.toString().contains("/bnc_rest/im/contacts?md5=" + md5));
        assertEquals(9, OrgDaoHelper.queryAll().getPersons().size());
    }

    private String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void loginChecksCookieAndEntityAndReplaysSavedJump() throws Exception {
        call(LOGIN.replace("mobile=", "user="));
        assertEquals("账号不正确", toast());
        // Renaming the key to sig2 removes userSig from the entity while its value stays.
        call(LOGIN.replace("userSig", "sig2"));
        assertEquals("IM参数未获取", toast());
        // The same status value the logout test expects after logging out.
        assertEquals(3, TIMManager.getInstance().getLoginStatus());
        assertNull(next());

        SPUtils.getInstance().put("sp_mui_jump_plugin", "{\"action\":\"startChat\",\"subAction\":\"C2C\",\"id\":\"13800000002\"}");
        call(LOGIN);
        Intent chat = next();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13800000002", ((ChatInfo) chat.getSerializableExtra("chatInfo")).getId());
        // The null shows that only the saved jump was started, not MainActivity as well.
        assertNull(next());
        assertEquals("", SPUtils.getInstance().getString("sp_mui_jump_plugin"));
    }

    @Test
    public void logoutClearsCookieAndIm() throws Exception {
        call(LOGIN);
        // Events from the login are dropped so only the logout's events are checked.
        events.clear();
        call("{'action':'changeLoginStatus','subAction':'logout'}");
        assertEquals("", SPUtils.getInstance().getString("cookieValue"));
        assertEquals(3, TIMManager.getInstance().getLoginStatus());
        assertTrue(events.contains("action_app_logout"));
    }

    /**
     * Without a cookie, startChat is answered with toLogin and opens nothing. backToApp is still
     * handled, sending no JavaScript and posting a refresh event. A broadcast from the IM side
     * makes the plugin send toLogin and clear the cookie.
     */
    @Test
    public void loggedOutCommandsAnsweredWithToLogin() throws Exception {
        call("{'action':'startChat','subAction':'C2C','id':'13800000002'}");
        assertTrue(lastJs().contains("\"action\":\"toLogin\""));
        assertNull(next());

        // backToApp is allowed while logged out
        int sent = page.getLoadedUrls().size();
        call("{'action':'backToApp','subAction':'refresh'}");
        assertEquals(sent, page.getLoadedUrls().size());
        assertTrue(events.contains("action_plugin_refresh"));

        // the IM side asks for a new login
        SPUtils.getInstance().put("cookieValue", COOKIE);
        app.sendBroadcast(new Intent("receiver_intent_filter_to_mui"));
        AppEnv.idle();
        assertEquals(sent + 1, page.getLoadedUrls().size());
        assertTrue(lastJs().contains("\"action\":\"toLogin\""));
        assertEquals("", SPUtils.getInstance().getString("cookieValue"));
    }

    @Test
    public void changeTabbarOpensMessageTabWithCookie() throws Exception {
        SPUtils.getInstance().put("cookieValue", COOKIE);
        call("{'action':'changeTabbar','toPage':'2'}");
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("tabIndex", -1));
        // The stored cookie also becomes OkGo's common Cookie header, so later HTTP requests carry
        // it.
        assertEquals(COOKIE, OkGo.getInstance().getCommonHeaders().get("Cookie"));
    }

    @Test
    public void createMeetingAsksPermissionsThenOpensRoom() throws Exception {
        SPUtils.getInstance().put("cookieValue", COOKIE);
        // With camera and microphone already granted, the room opens directly, with no permission
        // step in between.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        call("{'action':'startMeeting','subAction':'create','id':'123456','entity':{'imGroupId':'g1'}}");
        Intent room = next();
        assertEquals(TRTCVideoRoomActivity.class.getName(), room.getComponent().getClassName());
        // The string id "123456" from the command reaches the room as the int 123456.
        assertEquals(123456, room.getIntExtra("room_id", 0));
        assertEquals("g1", room.getStringExtra("group_id"));
        assertTrue(room.getBooleanExtra("creator", false));
    }

    @Test
    public void createMeetingDeniedCameraShowsWhy() throws Exception {
        SPUtils.getInstance().put("cookieValue", COOKIE);
        call("{'action':'startMeeting','subAction':'create','id':'123456','entity':{'imGroupId':'g1'}}");
        Intent ask = next();
        // The started intent names a permission-asking activity whose class is only known at run
        // time, so it is resolved by name and built from that very intent.
        Activity asking = Robolectric.buildActivity(Class.forName(ask.getComponent().getClassName()).asSubclass(Activity.class), ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        // One result per requested permission, every one denied, which leads to the camera-denied
        // alert.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        AppEnv.idle();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_camera_deny), shadowOf(alert).getMessage().toString());
    }

    @Test
    public void joinMeetingOpensJoinScreenAndItsCloseShowsThePageAgain() throws Exception {
        SPUtils.getInstance().put("cookieValue", COOKIE);
        // fromPage records where the page came from; it returns below as toPage when the join
        // screen closes.
        call("{'action':'startMeeting','subAction':'join','id':'123456','fromPage':'1','traceid':'t1'}");
        Intent join = next();
        assertEquals("123456", join.getStringExtra("room_id"));
        ActivityController<JoinMeetingActivity> screen = Robolectric.buildActivity(JoinMeetingActivity.class, join).setup();
        assertEquals("123456", ((EditText) screen.get().findViewById(R.id.et_meeting_number)).getText().toString());

        screen.pause().stop().destroy();
        AppEnv.idle();
        // The reply is a javascript: URL that calls appCallMui only if that function exists on the
        // page.
        assertTrue(lastJs().startsWith("javascript:if(appCallMui){appCallMui('{"));
        assertTrue(lastJs().contains("\"action\":\"showWebView\""));
        assertTrue(lastJs().contains("\"toPage\":\"1\""));
        // The saved back target is cleared once it has been used.
        assertEquals("", SPUtils.getInstance().getString("sp_mui_back_plugin"));
    }

    @Test
    public void startChatOpensChatForPeerOrGroupClosingTheOpenOne() throws Exception {
        SPUtils.getInstance().put("cookieValue", COOKIE);
        call("{'action':'startChat','subAction':'C2C','id':'13800000002'}");
        Intent c2c = next();
        assertEquals(TIMConversationType.C2C, ((ChatInfo) c2c.getSerializableExtra("chatInfo")).getType());
        assertEquals("13800000002", ((ChatInfo) c2c.getSerializableExtra("chatInfo")).getId());
        ChatActivity open = Robolectric.buildActivity(ChatActivity.class, c2c).setup().get();
        // Starting a new chat while one is open finishes the open one before the group chat
        // starts.
        call("{'action':'startChat','subAction':'GROUP','id':'g1'}");
        assertTrue(open.isFinishing());
        Intent group = next();
        assertEquals(ChatActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(TIMConversationType.Group, ((ChatInfo) group.getSerializableExtra("chatInfo")).getType());
    }

    @Test
    public void historyOpensRecordScreenOfItsType() throws Exception {
        SPUtils.getInstance().put("cookieValue", COOKIE);
        call("{'action':'meetingHistory','id':'800001'}");
        Intent meeting = next();
        assertEquals(MeetingImRecordActivity.class.getName(), meeting.getComponent().getClassName());
        assertEquals("800001", meeting.getStringExtra("group_id"));
        // meetingHistory opens the record screen with type 2 and the meeting id as group_id;
        // chatHistory opens it with type 1.
        assertEquals(2, meeting.getIntExtra("type", 0));
        call("{'action':'chatHistory','id':'dep_zlkj_rd'}");
        assertEquals(1, next().getIntExtra("type", 0));
    }

    @Test
    public void appMessagesReachThePageEscaped() throws Exception {
        SPUtils.getInstance().put("cookieValue", COOKIE);
        call("{'action':'runAPP'}");
        // runAPP itself sends nothing to the page.
        assertEquals(0, page.getLoadedUrls().size());
        app.sendBroadcast(new Intent("com.zenrino.www.mui.im")); // no Android screen was opened from the page
        app.sendBroadcast(new Intent("com.zenrino.www.mui").putExtra("intent_data", "a'b\\c"));
        AppEnv.idle();
        // The single-element list shows that the .mui.im broadcast loaded nothing. The intent_data
        // is escaped so it stays inside the single-quoted JavaScript literal: a'b\c becomes
        // a\'b\\c.
        assertEquals(Collections.singletonList("javascript:if(appCallMui){appCallMui('a\\'b\\\\c')}"), page.getLoadedUrls());
    }
}
