/*
 * Tests OrgDaoHelper's per-account contact storage. The first test goes through the web page's
 * login command via PGPlugin.muiCallApp, which stores the server's orgs, departments and persons
 * in a database named after the mobile number, then checks queries and the list built for the
 * contact view, and that a second account gets its own database. The second test saves data
 * directly for an account set in SPUtils and checks lookups on null, empty and unknown ids, org
 * and department group detection, and that deleteAllData empties every query.
 */
package com.tencent.qcloud.tim.uikit.dao;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SPUtils;
import com.tencent.qcloud.tim.uikit.bean.OrgPersonBean;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.zenrino.www.AppEnv;
import com.zenrino.www.h5plugin.PGPlugin;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.dcloud.PandoraEntryActivity;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OrgDaoHelperTest {

    private final PGPlugin plugin = new PGPlugin();
    private PandoraEntryActivity page;

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        page = Robolectric.buildActivity(PandoraEntryActivity.class).setup().get();
    }

    /**
     * Commands are passed as the one element of a JSON array, and AppEnv.idle then runs the
     * resulting work.
     */
    private void call(String command) throws Exception {
        plugin.muiCallApp(page.getWebview(), new JSONArray().put(command));
        AppEnv.idle();
    }

    private void login(String mobile) throws Exception {
        // The mobile number in the id string selects the account and its database; the entity
        // supplies the IM app id, sig and name.
        call("{\"action\":\"changeLoginStatus\",\"subAction\":\"login\",\"id\":\"JSESSIONID=x;mobile=" + mobile
                + "\",\"entity\":{\"txSDKAppId\":\"1400000000\",\"userSig\":\"sig\",\"name\":\"n\"}}");
    }

    // The page's login stores the server's contacts in the account's own database
    @Test
    public void loginStoresContactsPerAccount() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        login("13800000001");
        assertTrue(app.getDatabasePath("contact13800000001").exists());
        OrgPersonBean all = OrgDaoHelper.queryAll();
        assertNotNull(OrgDaoHelper.queryMd5());
        assertEquals(2, all.getOrgs().size());
        assertEquals(3, all.getDeps().size());
        assertEquals(9, all.getPersons().size());
        assertEquals("李娜", OrgDaoHelper.queryPerson("13800000002").getName());
        // self is left out of the pick list, and still found afterwards
        assertEquals(8, OrgDaoHelper.queryAllPersonsWithoutSelf().size());
        assertEquals("张伟", OrgDaoHelper.queryPerson("13800000001").getName());
        assertEquals(9, OrgDaoHelper.queryAllPersons().size());
        // orgs, deps, the "群聊" entry, then persons
        List<ContactItemBean> items = OrgDaoHelper.convertOrgPersonBean(all);
        // 15 = 2 orgs + 3 departments + the "群聊" entry + 9 persons, in that order.
        assertEquals(15, items.size());
        assertEquals("org_zlkj", items.get(0).getId());
        // Index 4 is the last of the three departments, flagged as a top group.
        assertTrue(items.get(4).isGroup() && items.get(4).isTop());
        assertEquals("dep_zlsj_op", items.get(4).getId());
        assertEquals("群聊", items.get(5).getId());
        assertFalse(items.get(5).isGroup());
        assertEquals("13800000001", items.get(6).getPhone());
        assertEquals("真蓝科技有限公司", items.get(6).getCompanyNames().get(0));

        // Logging out and in as another account switches to that account's own database.
        call("{\"action\":\"changeLoginStatus\",\"subAction\":\"logout\"}");
        login("13800000002");
        assertTrue(app.getDatabasePath("contact13800000002").exists());
        assertEquals(9, OrgDaoHelper.queryAllPersons().size());
        assertEquals("李娜", OrgDaoHelper.queryPerson("13800000002").getName());
    }

    @Test
    public void lookupsAndDelete() {
        // The account is set directly so saveData and the queries use u1's data; the first delete
        // clears anything left from before.
        SPUtils.getInstance().put("account", "u1");
        OrgDaoHelper.deleteAllData("u1");
        OrgDaoHelper.saveData(JSON.parseObject("{md5:'m1',change:true,orgs:[{groupId:'o1',name:'公司'}],"
                + "deps:[{groupId:'d1',name:'部'}],persons:[{identifier:'u1',name:'甲'}]}", OrgPersonBean.class));
        assertEquals("m1", OrgDaoHelper.queryMd5());
        assertNull(OrgDaoHelper.queryPerson(null));
        assertNull(OrgDaoHelper.queryPerson(""));
        assertNull(OrgDaoHelper.queryPerson("u9"));
        // Ids starting with org or dep count as groups even when not saved, saved org and
        // department ids match too, and g1 matches neither.
        assertTrue(OrgDaoHelper.isOrgOrDepGroup("org9"));
        assertTrue(OrgDaoHelper.isOrgOrDepGroup("dep9"));
        assertTrue(OrgDaoHelper.isOrgOrDepGroup("o1"));
        assertTrue(OrgDaoHelper.isDepGroup("d1"));
        assertFalse(OrgDaoHelper.isOrgOrDepGroup("g1"));
        // The only saved person is u1 itself, so the list without self is empty.
        assertTrue(OrgDaoHelper.queryAllPersonsWithoutSelf().isEmpty());

        OrgDaoHelper.deleteAllData("u1");
        // After the delete, each query returns null or an empty list.
        assertNull(OrgDaoHelper.queryMd5());
        assertNull(OrgDaoHelper.queryAll());
        assertTrue(OrgDaoHelper.queryAllPersons().isEmpty());
        assertNull(OrgDaoHelper.queryPerson("u1"));
    }
}
