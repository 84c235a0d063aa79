/*
 * Wraps the greenDAO UserDefaultValueDao behind one lazily created instance, so callers load,
 * query, save and delete UserDefaultValue rows without handling the DAO session. getInstance must
 * be called first: on that call it takes the session from LtoolsApplication and caches the DAO,
 * and later calls return the same object whatever context they pass. Saves use insertOrReplace, so
 * a row whose key already exists is overwritten rather than duplicated.
 */
package com.cloud.ls.bean;

import android.content.Context;

import com.cloud.ls.sqlite.userdefault.UserDefaultValueDao;
import com.cloud.ls.ui.LtoolsApplication;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class UserDefaultDBService {
	private DaoSession mDaoSession;
	private UserDefaultValueDao userDefaultValueDao;
	private static UserDefaultDBService instance;
	private static Context appContext;

	private UserDefaultDBService() {
	}

	public static UserDefaultDBService getInstance(Context context) {

		// Only the first call builds the instance and binds the DAO; later contexts are ignored.
		if (instance == null) {
			instance = new UserDefaultDBService();
			if (appContext == null) {
				appContext = context.getApplicationContext();
			}
			instance.mDaoSession = LtoolsApplication.getUserDefaultValueDaoSession(context);
			instance.userDefaultValueDao = instance.mDaoSession.getUserDefaultValueDao();
		}
		return instance;

	}

	/**
	 * 加载指定id的UserDefaultValue对象
	 * 
	 * @param id
	 * @return
	 */
	public UserDefaultValue loadUserDefaultValue(long id) {
		// Returns null when no row has that key.
		return userDefaultValueDao.load(id);
	}

	/**
	 * 加载数据库中的所有UserDefaultValue对象
	 * 
	 * @return
	 */
	public List<UserDefaultValue> loadAllUserDefaultValue() {
		return userDefaultValueDao.loadAll();
	}

	/**
	 * 根据字段查询 返回对象集合
	 * 
	 * @param where
	 * @param params
	 * @return
	 */
	public List<UserDefaultValue> queryUserDefaultValue(String where, String... params) {
		// The params are bound in order to the ? placeholders in the where text.
		return userDefaultValueDao.queryRaw(where, params);
	}

	/**
	 * 插入一个UserDefaultValue
	 * 
	 * @param userDefaultValue
	 * @return
	 */
	public long saveUserDefaultValue(UserDefaultValue userDefaultValue) {
		// Returns the row id of the stored record; an existing row with the same key is replaced.
		return userDefaultValueDao.insertOrReplace(userDefaultValue);
	}

	/**
	 * 保存一个UserDefaultValue的list列表
	 * 
	 * @param list
	 */
	public void saveUserDefaultValueLists(final List<UserDefaultValue> list) {
		// A null or empty list returns at once, without opening a transaction.
		if (list == null || list.isEmpty()) {
			return;
		}
		// All inserts run in one transaction, so an exception part way rolls back the rows already
		// written in this call.
		userDefaultValueDao.getSession().runInTx(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < list.size(); i++) {
					UserDefaultValue userDefaultValue = list.get(i);
					userDefaultValueDao.insertOrReplace(userDefaultValue);
				}
			}
		});
	}

	public List<UserDefaultValue> queryEeid(String eeId) {
		QueryBuilder<UserDefaultValue> qb = userDefaultValueDao.queryBuilder();
		// Exact match on the EeId column, so only rows saved for that account are returned.
		qb.where(UserDefaultValueDao.Properties.EeId.eq(eeId));
		return qb.list();
	}

	/**
	 * 删除数据表中所有UserDefaultValue对象
	 */
	public void deleteAllUserDefaultValue() {
		// Removes rows for every account, not just the current one.
		userDefaultValueDao.deleteAll();
	}

	/**
	 * 根据UserDefaultValue的id删除指定UserDefaultValue
	 * 
	 * @param id
	 */
	public void deleteUserDefaultValue(long id) {
		userDefaultValueDao.deleteByKey(id);
	}

	/**
	 * 删除指定的UserDefaultValue
	 */
	public void deleteUserDefaultValue(UserDefaultValue userDefaultValue) {
		userDefaultValueDao.delete(userDefaultValue);
	}
}
