/*
 * Checks that the share picker sends a meeting card to at most nine contacts. The test taps ten
 * rows, feeds a search result back while the limit is reached and again after freeing a place,
 * confirms, and then reads the last message of each chosen conversation from the IM SDK. The tall
 * h2000dp screen keeps enough rows attached for findViewHolderForAdapterPosition to find each one.
 */
package com.zenrino.www.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrino.www.AppEnv;
import com.zenrino.www.R;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "h2000dp")
public class SelectShareActivityTest extends MeetingTestBase {

    @Test
    public void sendsMeetingCardToAtMostNinePicks() throws Exception {
        login();
        SelectShareActivity a = Robolectric.buildActivity(SelectShareActivity.class, new Intent()
                .putExtra("room_id", "800002").putExtra("group_id", "meet_800002")).setup().get();
        AppEnv.idle();
        ContactListView list = a.findViewById(R.id.group_create_member_list);
        List<ContactItemBean> rows = list.getGroupData();
        RecyclerView rv = list.findViewById(R.id.contact_member_list);
        // Clicks rows 0 to 9; the tenth pick is refused with a toast, so the button counts nine.
        for (int i = 0; i < 10; i++) {
            rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        assertEquals("最多只能选择9个", toast());
        assertFalse(rows.get(9).isSelected());
        Button sure = a.findViewById(R.id.btn_sure);
        assertEquals("确定(9)", sure.getText().toString());

        // a search pick counts too: refused while nine are picked, taken once one is dropped
        a.findViewById(R.id.ll_search).performClick();
        // The search is started for a result with request code 1000 and intentType 1, the pick
        // mode.
        ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1000, search.requestCode);
        assertEquals(1, search.intent.getIntExtra("intentType", 0));
        Intent picked = new Intent().putExtra("chatInfo", rows.get(10));
        // Row 10 returned from the search while nine are picked is refused; once row 0 is tapped
        // off, the same result is accepted and the count stays at nine.
        shadowOf(a).receiveResult(search.intent, Activity.RESULT_OK, picked);
        assertFalse(rows.get(10).isSelected());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(a).receiveResult(search.intent, Activity.RESULT_OK, picked);
        assertTrue(rows.get(10).isSelected());
        assertEquals("确定(9)", sure.getText().toString());

        sure.performClick();
        assertEquals("已发送邀请", toast());
        assertTrue(a.isFinishing());
        // The cards are read only after the main clock advances 100 ms, so sends posted after
        // confirming have run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // The recipients are rows 1 to 8 plus row 10: row 0 was unpicked and row 9 was refused,
        // hence the skip.
        for (int i = 1; i <= 10; i++) {
            if (i == 9) {
                continue;
            }
            ContactItemBean to = rows.get(i);
            // Each recipient is looked up as a group or C2C conversation, depending on the
            // contact, by its id.
            TIMCustomElem card = (TIMCustomElem) TIMManager.getInstance().getConversation(
                    to.isGroup() ? TIMConversationType.Group : TIMConversationType.C2C, to.getId())
                    .getLastMsg().getElement(0);
            String json = new String(card.getData(), StandardCharsets.UTF_8);
            // The card payload is checked by substring for the room number, the group id and
            // version 4 rather than parsed.
            assertTrue(json, json.contains("\"mId\":\"800002\"") && json.contains("\"groupId\":\"meet_800002\"")
                    && json.contains("\"version\":4"));
        }
    }
}
