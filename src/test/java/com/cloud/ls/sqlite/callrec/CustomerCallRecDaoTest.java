package com.cloud.ls.sqlite.callrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cloud.ls.bean.CustomerCallRec;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomerCallRecDaoTest {

	@Test
	public void callRecordsRoundTripThroughTheLocalDatabase() {
		DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "CallRecDB", null);
		DaoSession session = new DaoMaster(helper.getWritableDatabase()).newSession();
		CustomerCallRecDao dao = session.getCustomerCallRecDao();
		Date when = new Date(1700000000000L);
		long id = dao.insertOrReplace(new CustomerCallRec(null, "/sdcard/a.amr", "F1", 42, when));
		dao.insertOrReplace(new CustomerCallRec(null, "/sdcard/b.amr", "F2", null, null));
		session.clear();

		CustomerCallRec back = dao.load(id);
		assertEquals("/sdcard/a.amr", back.getPath());
		assertEquals("F1", back.getFollowID());
		assertEquals(Integer.valueOf(42), back.getCallLen());
		assertEquals(when, back.getCreateTime());
		List<CustomerCallRec> byFollow = dao.queryRaw(" WHERE FOLLOW_ID=? ", "F2");
		assertEquals(1, byFollow.size());
		assertNull(byFollow.get(0).getCallLen());
		dao.deleteByKey(id);
		assertEquals(1, dao.loadAll().size());
	}
}
