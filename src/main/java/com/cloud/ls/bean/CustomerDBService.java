package com.cloud.ls.bean;

import android.content.Context;

import com.cloud.ls.sqlite.callrec.CustomerCallRecDao;
import com.cloud.ls.ui.LtoolsApplication;

import java.util.List;

/**
 * Process-wide single instance wrapping the call-record DAO session.
 */
public class CustomerDBService {
	private static CustomerDBService instance;
	private static Context appContext;

	private CustomerCallRecDao CustomerCallRecDao;

	private com.cloud.ls.sqlite.callrec.DaoSession mDaoSession;

	private CustomerDBService() {

	}

	/**
	 * Only the first call's context is used. Later calls return the existing instance and ignore
	 * their argument.
	 */
	public static CustomerDBService getInstance(Context context) {
		if (instance == null) {
			instance = new CustomerDBService();
			if (appContext == null) {
				// The application context is kept rather than the caller's, so no Activity is held
				// by the static field.
				appContext = context.getApplicationContext();
			}
			instance.mDaoSession = LtoolsApplication
					.getCustomerCallRecDaoSession(context);
			instance.CustomerCallRecDao = instance.mDaoSession
					.getCustomerCallRecDao();
		}
		return instance;
	}

	public CustomerCallRec loadCustomerCallRec(long id) {
		return CustomerCallRecDao.load(id);
	}

	public List<CustomerCallRec> loadAllCustomerCallRec() {
		return CustomerCallRecDao.loadAll();
	}

	/**
	 * where is appended to the DAO's SELECT; params fill its ? placeholders in order.
	 */
	public List<CustomerCallRec> queryCustomerCallRec(String where,
			String... params) {
		return CustomerCallRecDao.queryRaw(where, params);
	}

	/**
	 * Replaces any row with the same id.
	 */
	public long saveCustomerCallRec(CustomerCallRec CustomerCallRec) {
		return CustomerCallRecDao.insertOrReplace(CustomerCallRec);
	}

	/**
	 * 批量添加 用事务来减少批量插入的时间
	 */
	public void saveCustomerCallRecLists(final List<CustomerCallRec> list) {
		// Null or empty lists return before any transaction is opened.
		if (list == null || list.isEmpty())
			return;
		// One transaction for the whole batch: faster than per-row commits, and an exception rolls
		// back every insert.
		CustomerCallRecDao.getSession().runInTx(new Runnable() {
			public void run() {
				for (int i = 0; i < list.size(); i++) {
					CustomerCallRec CustomerCallRec = list.get(i);
					CustomerCallRecDao.insertOrReplace(CustomerCallRec);
				}
			}
		});
	}

	public void deleteAllCustomerCallRec() {
		CustomerCallRecDao.deleteAll();
	}

	public void deleteCustomerCallRec(long id) {
		CustomerCallRecDao.deleteByKey(id);
	}

	public void deleteCustomerCallRec(CustomerCallRec CustomerCallRec) {
		CustomerCallRecDao.delete(CustomerCallRec);
	}

}
