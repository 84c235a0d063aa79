/*
 * Holds the greenDAO session for call records. The constructor clones the CustomerCallRecDao
 * config from the shared map, gives the clone an identity scope of the requested type, builds the
 * DAO on it and registers the DAO for CustomerCallRec entities. clear empties that scope's cached
 * entities.
 */
package com.cloud.ls.sqlite.callrec;

import android.database.sqlite.SQLiteDatabase;

import com.cloud.ls.bean.CustomerCallRec;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final CustomerCallRecDao customerCallRecDao;
    private final DaoConfig customerCallRecDaoConfig;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
    daoConfigMap) {
        super(db);
        // Cloning gives this session its own identity scope, so other sessions built from the same
        // map do not share its cache.
        customerCallRecDaoConfig = daoConfigMap.get(CustomerCallRecDao.class).clone();
        customerCallRecDaoConfig.initIdentityScope(type);
        customerCallRecDao = new CustomerCallRecDao(customerCallRecDaoConfig, this);
        registerDao(CustomerCallRec.class, customerCallRecDao);
    }


    public void clear() {//清理数据
        customerCallRecDaoConfig.getIdentityScope().clear();
    }

    public CustomerCallRecDao getCustomerCallRecDao() {
        return customerCallRecDao;
    }

}
