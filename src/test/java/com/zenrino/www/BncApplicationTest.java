/*
 * Checks what app start configures and how foreground and background moves change IM reporting and
 * notifications. The app-start test covers prefixed API URLs, cached video and audio configs, the
 * video cache directory, OkGo retry count and timeout, the IM kit context, push registration, and
 * the absence of HTTP logging. setUp reads URL_GET_CONTACTS before AppEnv.setUp touches the URL
 * fields, and tearDown restores the bare path so the next app start adds exactly one prefix. The
 * background test logs several accounts in on the same TIMManager to obtain their conversations.
 * It then reads the manager's private backgroundParam by reflection to see what the app reported.
 */
package com.zenrino.www;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.blankj.utilcode.util.CacheDiskUtils;
import com.blankj.utilcode.util.SPUtils;
import com.lzy.okgo.OkGo;
import com.media.cache.VideoDownloadManager;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zenrino.www.bean.AudioConfig;
import com.zenrino.www.bean.VideoConfig;
import com.zenrino.www.constant.ApiConstant;
import com.zenrino.www.helper.ConfigHelper;
import com.zenrino.www.utils.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import io.dcloud.PandoraEntryActivity;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App start; foreground/background tracking. */
@RunWith(RobolectricTestRunner.class)
public class BncApplicationTest {
    /**
     * The contacts URL as app start produced it, captured before AppEnv.setUp runs, so the first
     * test can prove that app start itself added exactly one base prefix.
     */
    private String contactsUrl;
    private Application app;

    @Before
    public void setUp() throws Exception {
        contactsUrl = ApiConstant.URL_GET_CONTACTS; // as this test's app start left it
        // Starts the shared backend on first use and clears statics left by the previous test's
        // app; it must run before anything here uses the network, SPUtils or the IM database.
        AppEnv.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        ApiConstant.URL_GET_CONTACTS = "/bnc_rest/im/contacts"; // the next app start prefixes it once
    }

    @Test
    public void appStartSetsUpUrlsConfigsHttpImAndPush() throws Exception {
        // The base URL must appear exactly once: a prefix doubled by repeated app starts would
        // fail this equality.
        assertEquals(System.getProperty("bnc.baseurl") + "/bnc_rest/im/contacts", contactsUrl);
        VideoConfig video = ConfigHelper.getInstance().getVideoConfig();
        // The helper hands out one held config object, so two reads return the same instance.
        assertSame(video, ConfigHelper.getInstance().getVideoConfig());
        assertEquals(108, video.getVideoResolution());
        // The same resolution is also stored in the disk cache under VideoConfig.CACHE_KEY, not
        // only in the helper's in-memory copy.
        assertEquals(108, ((VideoConfig) CacheDiskUtils.getInstance().getSerializable(VideoConfig.CACHE_KEY)).getVideoResolution());
        assertTrue(((AudioConfig) CacheDiskUtils.getInstance().getSerializable(AudioConfig.CACHE_KEY)).isEnable16KSampleRate());
        assertTrue(StorageUtils.getVideoCacheDir(app).isDirectory());
        assertNotNull(VideoDownloadManager.getInstance().getConfig());
        assertEquals(3, OkGo.getInstance().getRetryCount());
        assertEquals(15000, OkGo.getInstance().getOkHttpClient().readTimeoutMillis());
        assertSame(app, TUIKit.getAppContext());
        // The looper is drained first, so main-thread work posted during app start has run before
        // the push registration id is read.
        AppEnv.idle();
        assertNotNull(MiPushClient.getRegId(app));

        // a build that is not debuggable logs no request or answer
        List<LogRecord> logged = new ArrayList<>();
        // Collects anything the OkGo logger writes for the call below; a non-empty list would mean
        // request and answer logging is switched on.
        Logger.getLogger("OkGo").addHandler(new Handler() {
            public void publish(LogRecord r) { logged.add(r); }
            public void flush() { }
            public void close() { }
        });
        // A real blocking call to the backend through the app's configured client, closed at once,
        // since only its logging is checked.
        OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(contactsUrl).build()).execute().close();
        assertTrue(logged.isEmpty());
    }

    /**
     * Wraps elem in a one-element message sent from the given conversation's account, then drains
     * the looper so the app's listeners have handled it before the caller asserts.
     */
    private static void send(TIMConversation from, TIMElem elem) throws Exception {
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        from.sendMessage(msg, null);
        AppEnv.idle();
    }

    private static TIMTextElem text(String s) {
        TIMTextElem e = new TIMTextElem();
        e.setText(s);
        return e;
    }

    /** The unread count the app reported with doBackground; null while in the foreground. */
    private static Integer backgroundUnread() throws Exception {
        // The value is private inside TIMManager, so reflection reads it; a null field means the
        // app has no background report in place.
        Field f = TIMManager.class.getDeclaredField("backgroundParam");
        f.setAccessible(true);
        Object param = f.get(TIMManager.getInstance());
        if (param == null) {
            return null;
        }
        // c2cUnread is the one-to-one unread total the app passed in, for example 2 + 1 = 3 after
        // two messages from one sender and one from another.
        Field c = param.getClass().getDeclaredField("c2cUnread");
        c.setAccessible(true);
        return c.getInt(param);
    }

    @Test
    public void backgroundReportsUnreadAndNotifiesNewMessagesUntilForeground() throws Exception {
        // The IM is initialized directly because this test has no page login to do it.
        TUIKit.initIM(app, 1400000000);
        TIMManager im = TIMManager.getInstance();
        // Each login gives a conversation owned by that sender toward the receiving account; the
        // receiver logs in last so it is the account the app watches.
        TIMManager.registerAccount("bob", "Bob");
        im.login("bob", "sig", null);
        TIMConversation bob = im.getConversation(TIMConversationType.C2C, "alice");
        im.login("carol", "sig", null);
        TIMConversation carol = im.getConversation(TIMConversationType.C2C, "alice");
        im.login("alice", "sig", null);
        // Two unread messages from the first sender and one from the second: the total of 3
        // expected once the app goes to the background.
        send(bob, text("1"));
        send(bob, text("2"));
        send(carol, text("3"));

        ActivityController<PandoraEntryActivity> page = Robolectric.buildActivity(PandoraEntryActivity.class).setup();
        // recreate destroys and rebuilds the activity like a rotation, and the app must still
        // count as foreground, so no unread report appears.
        page.recreate(); // a rotation: the app stays in the foreground
        AppEnv.idle();
        assertNull(backgroundUnread());
        // Stopping the only started activity moves the app to the background, which makes it
        // report the 3 unread messages.
        page.pause().stop();
        AppEnv.idle();
        assertEquals(Integer.valueOf(3), backgroundUnread());

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        ShadowNotificationManager notes = shadowOf(nm);
        send(bob, text("in background"));
        // Exactly one notification, titled with the nickname given to registerAccount and carrying
        // the message text.
        assertEquals(1, notes.size());
        Notification n = notes.getAllNotifications().get(0);
        assertEquals("Bob", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("in background", n.extras.getString(Notification.EXTRA_TEXT));
        nm.cancelAll();
        // A custom message whose data has type updateOrgDao must post no notification, even in the
        // background.
        TIMCustomElem orgUpdate = new TIMCustomElem();
        orgUpdate.setData("{\"type\":\"updateOrgDao\"}".getBytes());
        send(bob, orgUpdate);
        assertEquals(0, notes.size());

        // back to the foreground: the home-press record is used once, notifications stop
        SPUtils.getInstance().put("sp_home_click_top_activity", "io.dcloud.PandoraEntryActivity");
        // Resuming returns the app to the foreground: the unread report is removed and the stored
        // top-activity value is consumed and left as an empty string.
        page.start().resume();
        AppEnv.idle();
        assertNull(backgroundUnread());
        assertEquals("", SPUtils.getInstance().getString("sp_home_click_top_activity"));
        // Once back in the foreground, new messages post no notifications.
        send(bob, text("in foreground"));
        assertEquals(0, notes.size());
    }
}
