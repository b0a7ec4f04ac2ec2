/*
 * Builds the greenDAO session for the single OrgPersonBean entity. The constructor clones that
 * DAO's configuration out of the shared map and gives the clone an identity scope of the requested
 * type. It then creates the DAO on it and registers it, so the session's generic operations reach
 * OrgPersonBean rows.
 */
package com.tencent.qcloud.tim.uikit.dao;

import com.tencent.qcloud.tim.uikit.bean.OrgPersonBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig orgPersonBeanDaoConfig;

    private final OrgPersonBeanDao orgPersonBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig>daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity-scope cache on its own config, not on the shared
        // map entry.
        orgPersonBeanDaoConfig = daoConfigMap.get(OrgPersonBeanDao.class).clone();
        orgPersonBeanDaoConfig.initIdentityScope(type);

        orgPersonBeanDao = new OrgPersonBeanDao(orgPersonBeanDaoConfig, this);

        registerDao(OrgPersonBean.class, orgPersonBeanDao);
    }
    
    public void clear() {
        // Empties the entity cache, so later loads read rows from the database afresh.
        orgPersonBeanDaoConfig.clearIdentityScope();
    }

    public OrgPersonBeanDao getOrgPersonBeanDao() {
        return orgPersonBeanDao;
    }

}
