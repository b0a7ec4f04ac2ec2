/*
 * Robolectric tests that drive MainActivity's message tab the way the H5 page reaches it. Each
 * test stores a logged-in cookie, sends a changeTabbar command through PGPlugin.muiCallApp on a
 * PandoraEntryActivity's webview, and builds MainActivity from the intent that command starts. The
 * tests cover several areas: paging, refresh and server errors on PendingFragment's to-do list;
 * switching tabs against the ViewPager; and the title-bar popup menu, including what each pick
 * starts or sends back to the page. Replies to the page are read from the webview's loaded URLs.
 * setUp only returns once the first page of to-dos has rows and the refresh header has closed.
 */
package com.zenrino.www.fragment;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.dao.OrgDaoHelper;
import com.zenrino.www.AppEnv;
import com.zenrino.www.R;
import com.zenrino.www.activity.JoinMeetingActivity;
import com.zenrino.www.activity.MainActivity;
import com.zenrino.www.activity.OrganizationActivity;
import com.zenrino.www.constant.ApiConstant;
import com.zenrino.www.h5plugin.PGPlugin;
import com.zenrino.www.widget.tablayout.CustomTabLayout;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import io.dcloud.PandoraEntryActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message tab: the to-do page, the conversation page's host, the add menu. Opened by the page as its user does. */
@RunWith(RobolectricTestRunner.class)
public class InteractFragmentTest {
    private Application app;
    /**
     * Entry activity whose webview receives plugin calls and whose loaded URLs record every
     * JavaScript reply.
     */
    private PandoraEntryActivity page;
    private final PGPlugin plugin = new PGPlugin();
    /**
     * The controller is kept, not just the activity, so tearDown can take MainActivity through
     * pause, stop and destroy.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        // The cookie must exist before any command; without one, plugin commands are answered with
        // toLogin instead of acting.
        SPUtils.getInstance().put("cookieValue", "JSESSIONID=x;mobile=13800000001");
        app = RuntimeEnvironment.getApplication();
        page = Robolectric.buildActivity(PandoraEntryActivity.class).setup().get();
        // The command starts MainActivity rather than creating it, so the intent it started
        // carries the tab index and is used on the next line.
        call("{'action':'changeTabbar','toPage':'2'}");
        // Built from exactly that started intent, so its extras reach onCreate and the message tab
        // is selected.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        AppEnv.waitFor(() -> todo().getAdapter().getItemCount() > 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the header closes
        shadowOf(app).clearNextStartedActivities(); // its permission request
    }

    @After
    public void tearDown() {
        // Destroying the activity keeps fragments and listeners of one test from running into the
        // next.
        main.pause().stop().destroy();
        // Restored here because the second URL change in the load-more test is never undone inside
        // that test, and this is a public static field shared by every test in the JVM.
        ApiConstant.URL_GET_AFFAIRS = "/bnc_rest/affair/affairs/?purposeType=TODO&state=0&"; // the error test moved it
    }

    /**
     * Single quotes become double quotes so commands can be written inline; the command is the
     * only element of the JSONArray that muiCallApp takes. Idling afterwards lets posted work run
     * before assertions.
     */
    private void call(String json) throws Exception {
        plugin.muiCallApp(page.getWebview(), new JSONArray().put(json.replace('\'', '"')));
        AppEnv.idle();
    }

    /**
     * Newest URL the webview loaded, that is, the latest reply to the page; throws
     * IndexOutOfBoundsException if nothing was loaded yet.
     */
    private String lastJs() {
        return page.getLoadedUrls().get(page.getLoadedUrls().size() - 1);
    }

    /**
     * Searches only the fragments added directly to MainActivity's support manager and returns the
     * first instance of the type; the AssertionError names the class so a missing fragment fails
     * clearly.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type);
    }

    /**
     * Looked up on every call so waitFor lambdas always read the current view and adapter.
     */
    private RecyclerView todo() {
        return fragment(PendingFragment.class).getView().findViewById(R.id.rcv_list);
    }

    /**
     * The first page holds 15 rows; tapping row 0 opens no Android screen but sends goPending with
     * that item's id back to the page.
     */
    @Test
    public void todoListShowsFirstPageAndTapGoesToPage() throws Exception {
        RecyclerView list = todo();
        assertEquals(15, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppEnv.idle();
        assertTrue(lastJs().contains("\"action\":\"goPending\""));
        assertTrue(lastJs().contains("\"id\":\"A001\""));
    }

    @Test
    public void pullDownRefreshesWithTheSpinnerTurning() throws Exception {
        View layout = fragment(PendingFragment.class).getView().findViewById(R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        // Down, move and up at x=50 make a 400-pixel downward drag from the top, which the refresh
        // layout takes as pull-to-refresh; all three events share one timestamp.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 0, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400, 0));
        // the opening refresh stopped the spinner when it finished: this one turns it again
        ImageView image = layout.findViewById(R.id.refresh_image);
        // The drawable's animator field is private, so reflection is the only way to check that
        // the spinner is turning.
        Field animator = ProgressDrawable.class.getDeclaredField("animator");
        animator.setAccessible(true);
        assertTrue(((ValueAnimator) animator.get(image.getDrawable())).isStarted());
        // After the refresh the list again holds 15 rows, so a refresh replaces the rows rather
        // than appending a second page.
        AppEnv.waitFor(() -> todo().getAdapter().getItemCount() == 15);
        assertEquals(15, todo().getAdapter().getItemCount());
    }

    /**
     * Scrolls to the last row first so an upward drag counts as load-more, drags from y=400 to y=0
     * on the list's parent (the refresh layout), then waits until the adapter holds rows items.
     * When a load fails or nothing is left, rows equals the current count and the condition
     * already holds.
     */
    private void pullUp(RecyclerView list, int rows) throws Exception {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppEnv.idle();
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 0, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 0, 0));
        AppEnv.idle();
        AppEnv.waitFor(() -> list.getAdapter().getItemCount() == rows);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the footer closes
    }

    /**
     * With a page size of 15 and 32 records in all, successful pulls give 15, then 30, then 32,
     * and a further pull asks nothing. The same list then shows a server error toast and is
     * emptied.
     */
    @Test
    public void loadMoreStopsAtTotalAndServerErrorIsShown() throws Exception {
        // The test waits for the failed attempt below to appear as the single entry in this list
        // before the real URL is put back.
        List<String> requests = AppEnv.requests();
        RecyclerView list = todo();
        // a load-more that fails (nothing listens there) is asked again by the next pull
        String url = ApiConstant.URL_GET_AFFAIRS;
        // Nothing listens on port 1 of loopback, so the connection is refused and the list stays
        // at 15 rows.
        ApiConstant.URL_GET_AFFAIRS = "http://127.0.0.1:1/?";
        pullUp(list, 15);
        AppEnv.waitFor(() -> requests.size() == 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the footer closes
        ApiConstant.URL_GET_AFFAIRS = url;
        // After the failure the next pull still fetches page 2, so 15 + 15 = 30; a failed load
        // does not advance the page number.
        pullUp(list, 30);
        assertEquals(30, list.getAdapter().getItemCount());
        pullUp(list, 32);
        assertEquals(32, list.getAdapter().getItemCount());
        pullUp(list, 32); // all 32 loaded: load-more is off
        assertEquals(32, list.getAdapter().getItemCount());
        // 15 + 15 + 2 = 32 reaches the total after page 3, so a request for page 4 must never
        // appear.
        assertFalse(requests.toString().contains("pageNum=4"));

        // a server answer with a non-zero code, on the refresh the page asks for
        ApiConstant.URL_GET_AFFAIRS = System.getProperty("bnc.baseurl") + "/bnc_rest/im/groups/none/business/member_and_history_message?";
        call("{'action':'backToApp','subAction':'refresh'}");
        AppEnv.waitFor(() -> ShadowToast.getLatestToast() != null);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        // The toast shows the server's own message text.
        assertEquals("记录不存在", toast.getText().toString());
        // On that error the list is emptied instead of keeping the 32 rows it held.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * Both tab titles come from custom views. Selecting tab 1 by click moves the pager to page 1
     * and shows the conversation list. Setting the pager back to 0 moves the selection back, so
     * tab layout and pager follow each other both ways.
     */
    @Test
    public void tabsSwitchBetweenTodoAndConversations() throws Exception {
        CustomTabLayout tabs = main.get().findViewById(R.id.tl_tab);
        ViewPager pager = main.get().findViewById(R.id.vp_pager);
        assertEquals("待办", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_tab_name)).getText());
        assertEquals("消息", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tv_tab_name)).getText());
        ((View) tabs.getTabAt(1).getCustomView().getParent()).performClick();
        AppEnv.idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getTabAt(1).getCustomView().isSelected());
        assertTrue(fragment(ConversationFragment.class).getView().findViewById(R.id.conversation_list).isShown());
        pager.setCurrentItem(0);
        assertTrue(tabs.getTabAt(0).getCustomView().isSelected());
        assertFalse(tabs.getTabAt(1).getCustomView().isSelected());
    }

    /**
     * Tapping the title's right icon shows a popup menu; the latest popup window is the one just
     * shown.
     */
    private ListView openMenu() {
        main.get().findViewById(R.id.iv_title_right).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue("shown", menu.isShowing());
        return menu.getContentView().findViewById(R.id.conversation_pop_list);
    }

    /**
     * The menu offers exactly these five action names in this order; a second tap on the same icon
     * hides the popup again.
     */
    @Test
    public void addMenuOffersFiveActions() {
        ListView items = openMenu();
        String[] names = {"我的组织", "发起会话", "发起群聊", "发起会议", "加入会议"};
        assertEquals(names.length, items.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((PopMenuAction) items.getAdapter().getItem(i)).getActionName());
        }
        main.get().findViewById(R.id.iv_title_right).performClick();
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    /**
     * Clicks a row by position with no row view, checks that the popup closed, and returns the
     * next started intent. The result is null when the pick answered the page instead of opening a
     * screen.
     */
    private Intent pick(int item) throws Exception {
        openMenu().performItemClick(null, item, item);
        AppEnv.idle();
        assertFalse("dismissed", shadowOf(app).getLatestPopupWindow().isShowing());
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Before any login there are no stored contacts, so starting a conversation opens nothing and
     * asks the page to join an organization. After a login stores contacts, items 0 and 4 open
     * their screens. After an IM logout, starting a group chat asks the page to log in.
     */
    @Test
    public void menuChecksOrganizationThenImLogin() throws Exception {
        // no contacts yet: the page is asked to join an organization
        assertEquals(null, pick(1));
        assertTrue(lastJs().contains("\"action\":\"joinOrg\""));

        call("{'action':'changeLoginStatus','subAction':'login','id':'JSESSIONID=x;mobile=13800000001',"
                + "'entity':{'txSDKAppId':'1400000000','userSig':'sig','name':'张伟'}}");
        // The contacts fetch that login triggers runs asynchronously; picks before it finishes
        // would still see no organization.
        AppEnv.waitFor(() -> OrgDaoHelper.queryAll() != null);
        assertEquals(OrganizationActivity.class.getName(), pick(0).getComponent().getClassName());
        assertEquals(JoinMeetingActivity.class.getName(), pick(4).getComponent().getClassName());

        // IM logged out: the page is asked to log in again
        TIMManager.getInstance().logout(null);
        assertEquals(null, pick(2));
        assertTrue(lastJs().contains("\"action\":\"toLogin\""));
    }
}
