/*
 * Tests the main tab host: which fragment a tabIndex extra shows and how tapping a page-served tab
 * launches the page and later broadcasts changeTabbar. It also covers the tab round trip with the
 * page through PGPlugin, the forced-offline dialog and recording the top activity on a home or
 * recents press. setUp stores a cookieValue that the forced-offline test expects to be cleared.
 * Every test goes through start, which keeps the controller, because tearDown destroys the
 * activity through it. Broadcasts are read from the shadow application, with the newest last.
 */
package com.zenrino.www.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.SPUtils;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.zenrino.www.AppEnv;
import com.zenrino.www.R;
import com.zenrino.www.fragment.InteractFragment;
import com.zenrino.www.h5plugin.PGPlugin;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import io.dcloud.PandoraEntryActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main tab host; the home / recents press. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    /**
     * Set by start and used by tearDown and by the round-trip test's newIntent call.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        SPUtils.getInstance().put("cookieValue", "JSESSIONID=x;mobile=13800000001");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy(); // leaves EventBus, which outlives the test
    }

    private MainActivity start(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Drains posted work and pending network answers so the host has settled before
        // assertions.
        AppEnv.idle();
        return controller.get();
    }

    /**
     * Walks the broadcasts from newest to oldest and answers the intent_data of the most recent
     * one with the page's action, or null if none was sent.
     */
    private String lastTabChange() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("com.zenrino.www.mui".equals(sent.get(i).getAction())) {
                return sent.get(i).getStringExtra("intent_data");
            }
        }
        return null;
    }

    private static String dialogTitle() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails unless the newest dialog is actually showing before its title is read.
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(R.id.kit_dialog_title)).getText().toString();
    }

    @Test
    public void messageTabShownOtherTabsGoToPageBackAsksToExit() throws Exception {
        // tabIndex 2 selects the message tab, which is held under the fragment tag message.
        MainActivity main = start(new Intent(app, MainActivity.class).putExtra("tabIndex", 2));
        Fragment message = main.getSupportFragmentManager().findFragmentByTag("message");
        assertTrue(message instanceof InteractFragment && message.isVisible());
        TextView icon = main.findViewById(R.id.tv_interact);
        assertEquals("✉", icon.getText().toString());
        assertEquals(ContextCompat.getColor(app, R.color.tab_text_selected_color), icon.getCurrentTextColor());

        // the page is not running: the launcher first, the tab change 3 s later
        main.findViewById(R.id.rl_work).performClick();
        // The launch happens immediately, while the tab-change broadcast is delayed on the main
        // looper, so nothing has been sent yet.
        assertEquals(PandoraEntryActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, lastTabChange());
        // Advancing the looper clock by 3000 ms releases the delayed broadcast, which reports a
        // move from tab 2 to tab 3.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(lastTabChange().contains("\"action\":\"changeTabbar\""));
        assertTrue(lastTabChange().contains("\"fromPage\":\"2\""));
        assertTrue(lastTabChange().contains("\"toPage\":\"3\""));

        main.onBackPressed();
        assertEquals("你确定退出吗？", dialogTitle());
    }

    @Test
    public void tabRoundTripThroughThePage() throws Exception {
        // The page activity is built first; the changeTabbar message passed through PGPlugin
        // starts MainActivity, whose intent is then taken from the queue.
        PandoraEntryActivity page = Robolectric.buildActivity(PandoraEntryActivity.class).setup().get();
        PGPlugin plugin = new PGPlugin();
        JSONArray toMessages = new JSONArray().put("{\"action\":\"changeTabbar\",\"toPage\":\"2\"}");
        plugin.muiCallApp(page.getWebview(), toMessages);
        MainActivity main = start(shadowOf(app).getNextStartedActivity());

        main.findViewById(R.id.rl_home).performClick();
        AppEnv.idle();
        // The last URL the page's webview loaded is the script the host sent back, here from tab 2
        // to tab 0 for home.
        String js = page.getLoadedUrls().get(page.getLoadedUrls().size() - 1);
        assertTrue(js.contains("\"toPage\":\"0\"") && js.contains("\"fromPage\":\"2\""));

        // the page's home tab opens the message tab again in the same activity
        plugin.muiCallApp(page.getWebview(), toMessages);
        // The second changeTabbar intent goes to the existing activity through newIntent instead
        // of building another one.
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        AppEnv.idle();
        main.findViewById(R.id.rl_mine).performClick();
        AppEnv.idle();
        js = page.getLoadedUrls().get(page.getLoadedUrls().size() - 1);
        assertTrue(js.contains("\"toPage\":\"4\"") && js.contains("\"fromPage\":\"2\""));
    }

    @Test
    public void forcedOfflineAsksToLogInAgain() throws Exception {
        TUIKit.initIM(app, 1400000000);
        MainActivity main = start(new Intent(app, MainActivity.class));
        // The listener is private in TIMManager, so reflection fetches it and the test calls it to
        // trigger the forced-offline path.
        Field f = TIMManager.class.getDeclaredField("userStatusListener");
        f.setAccessible(true);
        ((TIMUserStatusListener) f.get(TIMManager.getInstance())).onForceOffline();
        AppEnv.idle();
        assertEquals("您的帐号已在其它终端登录", dialogTitle());
        // The cookie stored in setUp is cleared to an empty string.
        assertEquals("", SPUtils.getInstance().getString("cookieValue"));

        ShadowDialog.getLatestDialog().findViewById(R.id.kit_dialog_positive).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Confirming the dialog makes receiver_intent_filter_to_mui the newest broadcast and
        // finishes the host.
        assertEquals("receiver_intent_filter_to_mui", sent.get(sent.size() - 1).getAction());
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeOrRecentsPressRecordsTopActivity() throws Exception {
        start(new Intent(app, MainActivity.class));
        // Three close-system-dialogs reasons: globalactions records nothing, while homekey and
        // recentapps each record the top activity's class name.
        String[] reasons = {"globalactions", "homekey", "recentapps"};
        String[] recorded = {"", MainActivity.class.getName(), MainActivity.class.getName()};
        for (int i = 0; i < reasons.length; i++) {
            // The stored value is cleared before each broadcast, so each check sees only what its
            // own reason wrote.
            SPUtils.getInstance().put("sp_home_click_top_activity", "");
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reasons[i]));
            AppEnv.idle();
            assertEquals(recorded[i], SPUtils.getInstance().getString("sp_home_click_top_activity"));
        }
    }
}
