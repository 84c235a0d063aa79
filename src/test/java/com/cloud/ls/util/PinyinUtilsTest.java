package com.cloud.ls.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

public class PinyinUtilsTest {

	@Test
	public void pinyinGivesTheAddressBookSortKeyAndInitials() {
		assertEquals("zhangsan", PinyinUtils.getPingYin("张三"));
		assertEquals("zs", PinyinUtils.getFirstSpell("张三"));
		assertEquals("Liming", PinyinUtils.getPingYin("Li明"));
		List<String> names = new ArrayList<String>(Arrays.asList("王五", "张三", "李四", "赵六", "阿明"));
		Collections.sort(names, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return PinyinUtils.getPingYin(a).compareTo(PinyinUtils.getPingYin(b));
			}
		});
		assertEquals(Arrays.asList("阿明", "李四", "王五", "张三", "赵六"), names);
	}
}
