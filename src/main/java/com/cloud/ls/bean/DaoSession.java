/*
 * greenDAO session that owns one DAO, UserDefaultValueDao. The constructor clones the shared
 * config for that DAO and gives the clone an identity scope of the requested type. It then builds
 * the DAO and registers it for the UserDefaultValue entity. clear empties that identity scope.
 */
package com.cloud.ls.bean;

import android.database.sqlite.SQLiteDatabase;

import com.cloud.ls.sqlite.userdefault.UserDefaultValueDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

	private final DaoConfig userDefaultValueDaoConfig;

	private final UserDefaultValueDao userDefaultValueDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// The config is cloned so that this session's identity scope is not shared with other
		// sessions built from the same map. If the map has no entry for UserDefaultValueDao, this
		// throws NullPointerException.
		userDefaultValueDaoConfig = daoConfigMap.get(UserDefaultValueDao.class)
				.clone();
		userDefaultValueDaoConfig.initIdentityScope(type);

		userDefaultValueDao = new UserDefaultValueDao(
				userDefaultValueDaoConfig, this);

		// Registering lets the base session's generic entity methods find this DAO by entity
		// class.
		registerDao(UserDefaultValue.class, userDefaultValueDao);
	}

	public void clear() {
		// Drops the cached entities only; rows in the database are untouched.
		userDefaultValueDaoConfig.getIdentityScope().clear();

	}

	public UserDefaultValueDao getUserDefaultValueDao() {
		return userDefaultValueDao;
	}

}
