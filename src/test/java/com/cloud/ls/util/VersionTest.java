package com.cloud.ls.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VersionTest {

	@Test
	public void comparesDottedSegmentsAsNumbers() {
		assertEquals(1, Version.compare("1.10", "1.9"));
		assertEquals(-1, Version.compare("1.2.3", "1.2.4"));
		assertEquals(0, Version.compare("2.0.1", "2.0.1"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsEmptyVersion() {
		Version.compare("", "1.0");
	}
}
