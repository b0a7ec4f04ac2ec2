package com.zenrino.www;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.tim.uikit.dao.DbManager;
import com.zenrino.www.h5plugin.PGPlugin;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import io.dcloud.PandoraEntryActivity;

import static org.robolectric.Shadows.shadowOf;

/** Contacts-area tests: the user 张伟 logged in through the page, contacts of the sample data in his DB. */
public final class ContactsEnv {
    public static final String SELF = "13800000001";

    private ContactsEnv() {
    }

    /** AppEnv.setUp, a fresh contact DB (its statics outlive the app), then the page's login. */
    public static PandoraEntryActivity login() throws Exception {
        AppEnv.setUp();
        for (String f : new String[]{"mDevOpenHelper", "mDaoMaster", "mDaoSession", "mDbManager"}) {
            Field field = DbManager.class.getDeclaredField(f);
            field.setAccessible(true);
            field.set(null, null);
        }
        PandoraEntryActivity page = Robolectric.buildActivity(PandoraEntryActivity.class).setup().get();
        String login = "{\"action\":\"changeLoginStatus\",\"subAction\":\"login\",\"id\":\"JSESSIONID=t;mobile=" + SELF
                + "\",\"entity\":{\"txSDKAppId\":\"1400000000\",\"userSig\":\"sig\",\"name\":\"张伟\"}}";
        new PGPlugin().muiCallApp(page.getWebview(), new JSONArray().put(login));
        AppEnv.idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return page;
    }

    /** {@code from} sends to {@code peer} (a user or a group id) through the IM; SELF is logged in again. */
    public static TIMMessage send(String from, TIMConversationType type, String peer, TIMElem... elems) throws Exception {
        TIMMessage msg = new TIMMessage();
        for (TIMElem e : elems) {
            msg.addElement(e);
        }
        TIMManager.getInstance().login(from, "sig", null);
        TIMConversation conv = TIMManager.getInstance().getConversation(type, peer);
        TIMManager.getInstance().login(SELF, "sig", null);
        conv.sendMessage(msg, null);
        AppEnv.idle();
        return msg;
    }

    public static TIMTextElem text(String s) {
        TIMTextElem e = new TIMTextElem();
        e.setText(s);
        return e;
    }

    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** The row view at pos, laid out (scrolled to) first. */
    public static View row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }
}
