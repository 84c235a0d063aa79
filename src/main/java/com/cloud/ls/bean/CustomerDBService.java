/*
 * Process-wide access point for stored call recordings. getInstance builds the single instance on
 * first use: it fetches the DAO session from LtoolsApplication and then the CustomerCallRecDao
 * from that session. Every other method forwards to that DAO, so getInstance must run before any
 * of them. Later getInstance calls return the same object and ignore their context argument.
 */
package com.cloud.ls.bean;

import android.content.Context;

import com.cloud.ls.sqlite.callrec.CustomerCallRecDao;
import com.cloud.ls.ui.LtoolsApplication;

import java.util.List;

public class CustomerDBService {
	private static CustomerDBService instance;
	/**
	 * Holds the application context rather than the caller's own context; it is set only on the
	 * first getInstance call.
	 */
	private static Context appContext;

	private CustomerCallRecDao customerCallRecDao;

	private com.cloud.ls.sqlite.callrec.DaoSession mDaoSession;

	private CustomerDBService() {

	}

	public static CustomerDBService getInstance(Context context) {
		if (instance == null) {
			instance = new CustomerDBService();
			if (appContext == null) {
				appContext = context.getApplicationContext();
			}
			instance.mDaoSession = LtoolsApplication
					.getCustomerCallRecDaoSession(context);
			instance.customerCallRecDao = instance.mDaoSession
					.getCustomerCallRecDao();
		}
		return instance;
	}

	public CustomerCallRec loadCustomerCallRec(long id) {
		return customerCallRecDao.load(id);
	}

	public List<CustomerCallRec> loadAllCustomerCallRec() {
		return customerCallRecDao.loadAll();
	}

	/**
	 * queryRaw adds where after the DAO's own SELECT, so where must begin with a clause such as
	 * WHERE; params fill its ? placeholders in order.
	 */
	public List<CustomerCallRec> queryCustomerCallRec(String where,
			String... params) {
		return customerCallRecDao.queryRaw(where, params);
	}

	/**
	 * insertOrReplace overwrites any row with the same key and returns the row ID.
	 */
	public long saveCustomerCallRec(CustomerCallRec customerCallRec) {
		return customerCallRecDao.insertOrReplace(customerCallRec);
	}

	/**
	 * 批量添加 用事务来减少批量插入的时间
	 */
	public void saveCustomerCallRecLists(final List<CustomerCallRec> list) {
		// A null or empty list returns at once, without opening a transaction.
		if (list == null || list.isEmpty())
			return;
		// The whole list is written in one transaction; if any insert throws, runInTx rolls back,
		// so none of the list is kept.
		customerCallRecDao.getSession().runInTx(new Runnable() {
			public void run() {
				for (int i = 0; i < list.size(); i++) {
					CustomerCallRec customerCallRec = list.get(i);
					customerCallRecDao.insertOrReplace(customerCallRec);
				}
			}
		});
	}

	public void deleteAllCustomerCallRec() {
		customerCallRecDao.deleteAll();
	}

	public void deleteCustomerCallRec(long id) {
		customerCallRecDao.deleteByKey(id);
	}

	public void deleteCustomerCallRec(CustomerCallRec customerCallRec) {
		customerCallRecDao.delete(customerCallRec);
	}

}
