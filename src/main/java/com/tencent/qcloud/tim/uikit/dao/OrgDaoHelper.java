/*
 * Reads and writes the stored organization snapshot: people, organization groups, department
 * groups and an md5 value. It also turns the snapshot into ContactItemBean rows for contact and
 * share lists. Every query loads the whole table and looks at one row. An empty table yields an
 * empty list, null or false, not an error. queryShareBean merges the snapshot with the IM SDK's
 * joined-group list asynchronously, and builds its person rows through queryAllPersonsWithoutSelf.
 */
package com.tencent.qcloud.tim.uikit.dao;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.bean.DepsBean;
import com.tencent.qcloud.tim.uikit.bean.OrgPersonBean;
import com.tencent.qcloud.tim.uikit.bean.OrgsBean;
import com.tencent.qcloud.tim.uikit.bean.PersonsBean;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.utils.CheckUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Queries over the stored organization snapshot. Only the first OrgPersonBean row is read. Each
 * call passes the "account" value in SPUtils to DbManager, which opens that account's database
 * when none is open.
 */
public class OrgDaoHelper {

    /**
     * 显示的 组织 通讯录数据
     */
    public static List<PersonsBean> queryAllPersons(){
        DaoSession daoSession = DbManager.getDaoSession(SPUtils.getInstance().getString("account"));
        List<OrgPersonBean> orgPersonBeans = daoSession.getOrgPersonBeanDao().loadAll();
        if (orgPersonBeans != null && !orgPersonBeans.isEmpty()) {// 为空时 表示数据没有拉取下来
            // Returns the stored list itself; an empty table gives a fresh empty list instead of
            // null.
            return orgPersonBeans.get(0).getPersons();
        }
        return new ArrayList<>();
    }

    public static List<PersonsBean> queryAllPersonsWithoutSelf() {
        // Read once and used twice: to pick the database and as the identifier to filter out.
        String account = SPUtils.getInstance().getString("account");
        DaoSession daoSession = DbManager.getDaoSession(account);
        List<OrgPersonBean> orgPersonBeans = daoSession.getOrgPersonBeanDao().loadAll();
        if (orgPersonBeans != null && !orgPersonBeans.isEmpty()) {// 为空时 表示数据没有拉取下来
            List<PersonsBean> personsBeans = orgPersonBeans.get(0).getPersons();
            if (personsBeans != null && !personsBeans.isEmpty()) {
                personsBeans = new ArrayList<>(personsBeans);// 在副本上过滤，会话缓存里的实体列表不变
                //查询时把自己过滤掉
                for (Iterator<PersonsBean> iterator = personsBeans.iterator(); iterator.hasNext(); ) {
                    PersonsBean itemBean = iterator.next();
                    // Exact, case-sensitive equality, so every entry whose identifier equals the
                    // account is removed, duplicates included. iterator.remove avoids a
                    // ConcurrentModificationException while looping.
                    if (itemBean.getIdentifier().equals(account)) {
                        iterator.remove();
                    }
                }
                return personsBeans;
            }
            return new ArrayList<>();
        }
        return new ArrayList<>();
    }

    /**
     * 查询某个具体的对象
     */
    public static PersonsBean queryPerson(String identifier){
        // A null or empty identifier returns null before any database access.
        if (TextUtils.isEmpty(identifier)) {
            LogUtils.dTag("", "-----queryPerson------>");
            return null;
        }
        String account = SPUtils.getInstance().getString("account");
        LogUtils.dTag("", "-----queryPerson------>" + account);
        DaoSession daoSession = DbManager.getDaoSession(account);
        List<OrgPersonBean> orgPersonBeans = daoSession.getOrgPersonBeanDao().loadAll();
        if (orgPersonBeans != null && !orgPersonBeans.isEmpty()) {// 为空时 表示数据没有拉取下来
            List<PersonsBean> personsBeans = orgPersonBeans.get(0).getPersons();
            if (personsBeans != null && !personsBeans.isEmpty()) {
                // Linear scan in stored order; if identifiers repeat, the first match is returned.
                for (PersonsBean bean:personsBeans) {
                    if (bean.getIdentifier().equals(identifier)) {
                        return bean;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取数据库存储的md5
     */
    public static String queryMd5(){
        DaoSession daoSession = DbManager.getDaoSession(SPUtils.getInstance().getString("account"));
        List<OrgPersonBean> orgPersonBeans = daoSession.getOrgPersonBeanDao().loadAll();
        if (orgPersonBeans != null && !orgPersonBeans.isEmpty()) {// 为空时 表示数据没有拉取下来
            // A null result means no snapshot has been stored.
            return orgPersonBeans.get(0).getMd5();
        }
        return null;
    }

    /**
     * 验证是否是组织 或者部门 群组
     */
    public static boolean isOrgOrDepGroup(String id) {
        // The prefix test runs first, and || short-circuits. "org12" returns true with no database
        // access, while "g7" costs two full table loads, one in isOrgGroup and one in isDepGroup.
        return matchOrgOrDepGroup(id) || isOrgGroup(id) || isDepGroup(id);
    }

    /**
     * 匹配组织和部门群的规则
     */
    public static boolean matchOrgOrDepGroup(String id) {
        // Case-sensitive prefix test: "dep5" matches, "Dep5" does not.
        return id.startsWith("org") || id.startsWith("dep");
    }


    /**
     * 是否是 组织群
     */
    public static boolean isOrgGroup(String groupId) {
        DaoSession daoSession = DbManager.getDaoSession(SPUtils.getInstance().getString("account"));
        List<OrgPersonBean> orgPersonBeans = daoSession.getOrgPersonBeanDao().loadAll();
        if (orgPersonBeans != null && !orgPersonBeans.isEmpty()) {// 为空时 表示数据没有拉取下来
            // Only organization groups are checked here; department group ids are checked in
            // isDepGroup.
            List<OrgsBean> orgs = orgPersonBeans.get(0).getOrgs();
            if (orgs != null && !orgs.isEmpty()) {
                for (OrgsBean bean:orgs) {
                    if (bean.getGroupId().equals(groupId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 是否是部门群
     */
    public static boolean isDepGroup(String groupId) {
        DaoSession daoSession = DbManager.getDaoSession(SPUtils.getInstance().getString("account"));
        List<OrgPersonBean> orgPersonBeans = daoSession.getOrgPersonBeanDao().loadAll();
        if (orgPersonBeans != null && !orgPersonBeans.isEmpty()) {// 为空时 表示数据没有拉取下来
            // Same scan as isOrgGroup, over the department list.
            List<DepsBean> deps = orgPersonBeans.get(0).getDeps();
            if (deps != null && !deps.isEmpty()) {
                for (DepsBean bean:deps) {
                    if (bean.getGroupId().equals(groupId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static OrgPersonBean queryAll() {
        DaoSession daoSession = DbManager.getDaoSession(SPUtils.getInstance().getString("account"));
        List<OrgPersonBean> orgPersonBeans = daoSession.getOrgPersonBeanDao().loadAll();
        if (orgPersonBeans != null && !orgPersonBeans.isEmpty()) {// 为空时 表示数据没有拉取下来
            // Null means the table is empty.
            return orgPersonBeans.get(0);
        }
        return null;
    }

    public static void saveData(OrgPersonBean bean) {
        if (bean == null) {
            return;
        }
        String account = SPUtils.getInstance().getString("account");
        DaoSession daoSession = DbManager.getDaoSession(account);
        // greenDAO save inserts or updates depending on the entity's key.
        daoSession.getOrgPersonBeanDao().save(bean);
    }

    /**
     * Takes the account explicitly instead of reading SPUtils; it picks the database only when
     * none is open.
     */
    public static void deleteAllData(String account) {
        DaoSession daoSession = DbManager.getDaoSession(account);
        // Removes every row in the table, not just the first.
        daoSession.getOrgPersonBeanDao().deleteAll();
    }

    /**
     * 转换之后列表里面是带群组身份的
     * 转化为 通讯录 基础数据
     */
    public static ArrayList<ContactItemBean> convertOrgPersonBean(OrgPersonBean bean) {
        // Output order: organization and department group rows, then the "group chats" entry, then
        // every person, the current account included.
        ArrayList<ContactItemBean> beans = new ArrayList<>();

        // 添加 组织群组 和 部门群组
        beans.addAll(convertOrgGroup(bean));

        // 添加 "群聊 "
        ContactItemBean groupItem = new ContactItemBean();
        groupItem.setTop(true);
        groupItem.setBaseIndexTag("↑");
        // The localized label serves as both id and display name of this entry.
        groupItem.setId(Utils.getApp().getString(R.string.group));
        groupItem.setNickname(Utils.getApp().getString(R.string.group));
        beans.add(groupItem);

        // 添加 联系人列表
        ArrayList<ContactItemBean> contactItemBeans = convertPersonBeans(bean.getPersons());
        // The group-chats entry was just added, so this check always passes and the person rows
        // are always appended.
        if (!beans.isEmpty()) {
            beans.addAll(contactItemBeans);
        }

        return beans;
    }

    /**
     * 转化组织群组
     */
    public static ArrayList<ContactItemBean> convertOrgGroup(OrgPersonBean bean) {
        // Organization groups come first, then department groups. A null list is skipped, so a
        // bean with neither yields an empty list.
        ArrayList<ContactItemBean> beans = new ArrayList<>();
        List<OrgsBean> orgsBeans = bean.getOrgs();
        if (orgsBeans != null) {
            for (OrgsBean item:orgsBeans) {
                ContactItemBean groupItem = new ContactItemBean();
                groupItem.setTop(true);
                groupItem.setGroup(true);
                groupItem.setBaseIndexTag("↑");
                // The row id is the group id, so each row can be matched against group ids such as
                // those from the IM SDK.
                groupItem.setId(item.getGroupId());
                groupItem.setNickname(item.getName());
                groupItem.setAvatarurl(item.getDefaultHeadUrl());
                beans.add(groupItem);
            }
        }

        List<DepsBean> depsBeans = bean.getDeps();
        if (depsBeans != null) {
            for (DepsBean item:depsBeans) {
                ContactItemBean groupItem = new ContactItemBean();
                groupItem.setTop(true);
                groupItem.setGroup(true);
                groupItem.setBaseIndexTag("↑");
                groupItem.setId(item.getGroupId());
                groupItem.setNickname(item.getName());
                groupItem.setAvatarurl(item.getDefaultHeadUrl());
                beans.add(groupItem);
            }
        }
        return beans;
    }

    /**
     * 使用时的列表构建 过滤自己
     */
    public static ArrayList<ContactItemBean> convertOrgPersonWithoutSelf(OrgPersonBean bean) {
        ArrayList<ContactItemBean> beans = new ArrayList<>();

        // Person rows come from a fresh database read with the current account removed.
        List<PersonsBean> personsBeans = queryAllPersonsWithoutSelf();
        ArrayList<ContactItemBean> contactItemBeans = convertPersonBeans(personsBeans);
        if (!contactItemBeans.isEmpty()) {
            beans.addAll(contactItemBeans);
        }

        return beans;
    }

    /**
     * 获取转化后的分享列表
     */
    public static void queryShareBean(TIMValueCallBack<List<ContactItemBean>> cb) {
        // With no stored snapshot, the callback receives null and the SDK is not called.
        OrgPersonBean orgPersonBean = queryAll();
        if (orgPersonBean == null) {
            if (cb != null) {
                cb.onSuccess(null);
            }
            return;
        }

        // 获取群组列表
        TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
            @Override
            public void onError(int code, String desc) {
                // On an SDK error, the snapshot-only list is still reported through onSuccess, so
                // callers never see the failure.
                ArrayList<ContactItemBean> contactItemBeans = convertShareOrgPersonBean(orgPersonBean);
                if (cb != null) {
                    cb.onSuccess(contactItemBeans);
                }
            }

            @Override
            public void onSuccess(List<TIMGroupBaseInfo> timGroupBaseInfos) {
                // No joined groups gives the same list as the error path.
                if (timGroupBaseInfos.size() == 0) {
                    ArrayList<ContactItemBean> contactItemBeans = convertShareOrgPersonBean(orgPersonBean);
                    if (cb != null) {
                        cb.onSuccess(contactItemBeans);
                    }
                } else {
                    // 添加 组织群组 和 部门群组
                    ArrayList<ContactItemBean> beans = new ArrayList<>();
                    beans.addAll(convertOrgGroup(orgPersonBean));

                    for (TIMGroupBaseInfo item:timGroupBaseInfos) {
                        // 组织和部门群已在上面添加 这里跳过它们和业务群
                        if (!isOrgOrDepGroup(item.getGroupId()) && !CheckUtil.isBusinessGroup(item.getGroupId())) {
                            ContactItemBean groupItem = new ContactItemBean();
                            groupItem.setTop(true);
                            beans.add(groupItem.convertTIMGroupBaseInfo(item));
                        }
                    }

                    // Persons without the current account follow the group rows.
                    ArrayList<ContactItemBean> contactItemBeans = convertOrgPersonWithoutSelf(orgPersonBean);
                    if (!contactItemBeans.isEmpty()) {
                        beans.addAll(contactItemBeans);
                    }
                    if (cb != null) {
                        cb.onSuccess(beans);
                    }
                }
            }
        });
    }

    /**
     * 转化为不带群聊的联系人列表
     */
    public static ArrayList<ContactItemBean> convertShareOrgPersonBean(OrgPersonBean bean) {
        // Like convertOrgPersonBean, but without the group-chats entry and with the current
        // account removed.
        ArrayList<ContactItemBean> beans = new ArrayList<>();

        // 添加 组织群组 和 部门群组
        beans.addAll(convertOrgGroup(bean));

        // 添加 联系人列表
        ArrayList<ContactItemBean> contactItemBeans = convertOrgPersonWithoutSelf(bean);
        if (!contactItemBeans.isEmpty()) {
            beans.addAll(contactItemBeans);
        }

        return beans;
    }

    public static ArrayList<ContactItemBean> convertPersonBeans(List<PersonsBean> personsBeans) {

        ArrayList<ContactItemBean> beans = new ArrayList<>();

        // One plain row per person, with no top or group flag; a null list gives an empty result.
        if (personsBeans != null) {
            for (PersonsBean item:personsBeans) {
                ContactItemBean contactItemBean = new ContactItemBean();
                contactItemBean.setId(item.getIdentifier());
                contactItemBean.setNickname(item.getName());
                contactItemBean.setAvatarurl(item.getHeadUrl());
                contactItemBean.setPhone(item.getPhone());
                contactItemBean.setCompanyNames(item.getCompanyNames());
                beans.add(contactItemBean);
            }
        }
        return beans;
    }

}
