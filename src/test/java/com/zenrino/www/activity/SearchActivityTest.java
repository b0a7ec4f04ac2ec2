/*
 * Exercises the contact search screen in its two modes. intentType 1 searches people and returns
 * the picked one to the caller; intentType 2 also searches groups, and its rows open details. Each
 * test logs in, opens the screen with open(), types a key with search(), and compares the tv_title
 * texts of all rows with a list built by list().
 */
package com.zenrino.www.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.zenrino.www.AppEnv;
import com.zenrino.www.R;
import com.zenrino.www.contact.FriendProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.zenrino.www.ContactsEnv.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// Rows read as header/name texts, "+3"/"+4" for the "more" rows
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity a;
    private RecyclerView rv;

    @Before
    public void setUp() throws Exception {
        login();
    }

    private void open(int type) throws Exception {
        // intentType selects the mode; idling lets the screen finish loading before rv is looked
        // up.
        a = start(SearchActivity.class, new Intent().putExtra("intentType", type));
        AppEnv.idle();
        rv = a.findViewById(R.id.rcv_list);
    }

    /**
     * Changing the text starts the search, and rows then collects the tv_title text of every row
     * in order.
     */
    private List<String> search(String key) {
        ((EditText) a.findViewById(R.id.et_search_key)).setText(key);
        return rows(rv, R.id.tv_title);
    }

    /**
     * Flattens String and List<String> parts in order, and any other type fails the cast; for
     * example, list("a", listOf "b", "c", then "d") gives a, b, c, d.
     */
    private static List<String> list(Object... parts) {
        List<String> out = new ArrayList<>();
        for (Object p : parts) {
            if (p instanceof List) {
                out.addAll((List<String>) p);
            } else {
                out.add((String) p);
            }
        }
        return out;
    }

    @Test
    public void pickIsReturnedToTheCaller() throws Exception {
        open(1);
        assertEquals(list("联系人", "李娜"), search("李娜"));
        // Row 1 is the hit under the header; tapping it in mode 1 sets RESULT_OK with the contact
        // under "chatInfo" and finishes the screen.
        row(rv, 1).findViewById(R.id.item_left).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("13800000002", ((ContactItemBean) shadowOf(a).getResultIntent().getSerializableExtra("chatInfo")).getId());
        assertTrue(a.isFinishing());
    }

    @Test
    public void matchesPhoneAndCompanyWithoutSelf() throws Exception {
        open(1);
        // A full phone number finds its owner, and part of a company name finds everyone working
        // there.
        assertEquals(list("联系人", "王强"), search("13800000003"));
        assertEquals(list("联系人", "陈静", "杨帆", "赵敏", "黄磊"), search("数据服务"));
        // five hits (张伟 himself left out): no "more" row
        List<String> five = list("联系人", "李娜", "王强", "刘洋", "陈静", "周婷");
        assertEquals(five, search("科技"));
        assertEquals(five, search(""));
        // Searching for the logged-in user's own name gives an empty list and a not-found toast.
        assertEquals(list(), search("张伟"));
        assertEquals("没有找到相关结果", toast());
    }

    @Test
    public void aFoundPersonBringsTheGroupsSheIsIn() throws Exception {
        // group from ContactsEnv creates a group with the listed member before the screen opens,
        // so the search can find it.
        group("项目组", "13800000002");
        group("市场群", "13800000004");
        open(2);
        // 张伟's organisation and department groups come first
        assertEquals(list("联系人", "李娜", "群聊", "真蓝科技有限公司", "研发部", "项目组"), search("李娜"));
        assertEquals(list("联系人", "陈静", "群聊", "真蓝科技有限公司"), search("陈静"));
        assertEquals(list("群聊", "项目组"), search("项目组"));
    }

    @Test
    public void groupsToo_moreRowsExpandOneSection_tapsOpenDetails() throws Exception {
        List<String> groups = list("真蓝科技有限公司", "研发部");
        for (int i = 1; i <= 6; i++) {
            // Six extra groups are created, so the group section has more hits than it shows at
            // first.
            groups.add("真蓝群" + i);
            group("真蓝群" + i);
        }
        open(2);
        List<String> people = list("李娜", "王强", "刘洋", "陈静", "杨帆", "赵敏", "黄磊", "周婷");
        // 陈静 works for both companies: listed once; 研发部 holds the people found
        assertEquals(list("联系人", people.subList(0, 5), "+3", "群聊", groups.subList(0, 5), "+4"), search("真蓝"));
        // Index 6 is the people section's "more" row (header, five names, then that row); tapping
        // it expands only that section.
        row(rv, 6).performClick();
        assertEquals(list("联系人", people, "群聊", groups.subList(0, 5), "+4"), rows(rv, R.id.tv_title));
        // With people expanded, the group section's "more" row sits at index 15: header, eight
        // people, group header, five groups.
        row(rv, 15).performClick();
        // Expanding the groups collapses the people again, so only one section is open at a time.
        assertEquals(list("联系人", people.subList(0, 5), "+3", "群聊", groups), rows(rv, R.id.tv_title));

        // With people collapsed, index 9 is the second group, the department, and tapping it opens
        // group info.
        row(rv, 9).findViewById(R.id.item_left).performClick();
        Intent i = next();
        assertEquals(GroupInfoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("dep_zlkj_rd", i.getStringExtra("group_id"));
        // Index 2 is the second person, and tapping it opens that contact's profile.
        row(rv, 2).findViewById(R.id.item_left).performClick();
        i = next();
        assertEquals(FriendProfileActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("13800000003", ((ContactItemBean) i.getSerializableExtra("content")).getId());
    }
}
