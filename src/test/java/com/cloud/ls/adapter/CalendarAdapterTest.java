package com.cloud.ls.adapter;

import static org.junit.Assert.assertEquals;

import com.cloud.ls.bean.CalendarTaskResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarAdapterTest {

	@Test
	public void monthGridAcrossTheYearEnd() {
		// Shown month: one after December 2026, i.e. January 2027, whose 1st is a Friday.
		CalendarAdapter adapter = new CalendarAdapter(null, null, 1, 0, 2026, 12, 17, new CalendarTaskResult());
		assertEquals("2027", adapter.getShowYear());
		assertEquals("1", adapter.getShowMonth());
		assertEquals("2027-01-01", adapter.getFirstDayOfMonth());
		assertEquals("2026-12-27", adapter.getStartDate());
		assertEquals("2027-02-06", adapter.getEndDate());
		assertEquals(5 + 7, adapter.getStartPositon());
		assertEquals(5 + 30 + 7, adapter.getEndPosition());
		assertEquals("1", adapter.getDateByClickItem(5).split("\\.")[0]);
		assertEquals("31", adapter.getDateByClickItem(35).split("\\.")[0]);
	}
}
