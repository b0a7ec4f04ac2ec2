/*
 * Helpers for the contacts-area tests: they log the page user in, drive the IM as other accounts,
 * create groups and list their members, build chat intents and read values back from screens. Each
 * IM helper ends with AppEnv.idle so callbacks and posted UI work have run before it returns.
 * group and members gather results in callback state and answer whatever arrived by then: null or
 * an empty list if no success callback ran. send switches the IM login to the sender and back, so
 * code after it sees SELF logged in. row and rows lay a RecyclerView out at a fixed size so view
 * holders exist before they are looked up.
 */
package com.zenrino.www;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.zenrino.www.chat.ChatActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.PandoraEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Contacts-area tests: the user 张伟 logged in through the page, contacts of the sample data in his DB. */
public final class ContactsEnv {
    /**
     * The mobile number that the page login puts in the session id, used as the logged-in user's
     * IM id.
     */
    public static final String SELF = "13800000001";

    private ContactsEnv() {
    }

    /** AppEnv.setUp, then the page's login. */
    public static ActivityController<PandoraEntryActivity> login() throws Exception {
        // Statics are reset and the backend started before the login page is built against them.
        AppEnv.setUp();
        return AppEnv.login();
    }

    public static TIMMessage msg(TIMElem... elems) {
        TIMMessage msg = new TIMMessage();
        for (TIMElem e : elems) {
            msg.addElement(e);
        }
        return msg;
    }

    /** {@code from} sends msg to {@code peer} (a user or a group id) through the IM; SELF is logged in again. */
    public static TIMMessage send(String from, TIMConversationType type, String peer, TIMMessage msg) throws Exception {
        // The conversation is taken while the sender is logged in, so it belongs to the sender;
        // SELF logs in again before sending, so the message arrives while SELF is the current
        // account.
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

    public static TIMCustomElem custom(String data, String desc) {
        TIMCustomElem e = new TIMCustomElem();
        e.setData(data.getBytes());
        e.setDesc(desc);
        return e;
    }

    /** A group of SELF (the creator) and members; answers its id. */
    public static String group(String name, String... members) throws Exception {
        // Private is the group type passed to the IM; SELF is not in members, yet the group ends
        // up with SELF plus the members, for example three with two members given.
        TIMGroupManager.CreateGroupParam p = new TIMGroupManager.CreateGroupParam("Private", name);
        List<TIMGroupMemberInfo> list = new ArrayList<>();
        for (String m : members) {
            list.add(new TIMGroupMemberInfo(m));
        }
        p.setMembers(list);
        // A one-slot array lets the callback store the id; it stays null if creation fails or has
        // not called back before idle returns.
        final String[] id = new String[1];
        TIMGroupManager.getInstance().createGroup(p, new TIMValueCallBack<String>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(String s) {
                id[0] = s;
            }
        });
        AppEnv.idle();
        return id[0];
    }

    /**
     * Answers the user ids in the order the IM lists them, or an empty list if the lookup fails.
     */
    public static List<String> members(String groupId) throws Exception {
        final List<String> out = new ArrayList<>();
        TIMGroupManager.getInstance().getGroupMembers(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(List<TIMGroupMemberInfo> list) {
                for (TIMGroupMemberInfo m : list) {
                    out.add(m.getUser());
                }
            }
        });
        AppEnv.idle();
        return out;
    }

    /**
     * The ChatInfo goes under the chatInfo extra, the same key chatOf reads back.
     */
    public static Intent chat(TIMConversationType type, String id, String name) {
        ChatInfo info = new ChatInfo();
        info.setType(type);
        info.setId(id);
        info.setChatName(name);
        return new Intent().putExtra("chatInfo", info);
    }

    /** The chat a started ChatActivity intent opens. */
    public static ChatInfo chatOf(Intent i) {
        // Fails the test unless the intent targets ChatActivity, before the extra is cast.
        assertEquals(ChatActivity.class.getName(), i.getComponent().getClassName());
        return (ChatInfo) i.getSerializableExtra("chatInfo");
    }

    /**
     * Takes the next started-activity intent off the queue, so each call consumes one; null when
     * none is queued.
     */
    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Reads the latest toast from its standard message view, so it needs a toast with such a view
     * to have been shown.
     */
    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** The row view at pos, laid out (scrolled to) first. */
    public static View row(RecyclerView rv, int pos) {
        // Scrolling, then measuring and laying out at 1080 by 4000 pixels, binds the holder at
        // pos; without layout, findViewHolderForAdapterPosition would find nothing to return.
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The text of view id in every row; "+" and the view type ("+3", "+4") for a "more" row. */
    public static List<String> rows(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            int t = rv.getAdapter().getItemViewType(i);
            // Rows of view type 3 or 4 are recorded as "+3" or "+4" instead of being read, so a
            // type-3 row at the end shows up as "+3" in the list.
            out.add(t == 3 || t == 4 ? "+" + t : text(row(rv, i), id));
        }
        return out;
    }

    /**
     * Builds the activity with the intent and runs it through create, start and resume before
     * answering it.
     */
    public static <T extends android.app.Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }
}
