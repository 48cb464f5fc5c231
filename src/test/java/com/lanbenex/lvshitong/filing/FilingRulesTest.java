package com.lanbenex.lvshitong.filing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;
import java.util.TimeZone;

/** The rules the filing and review jobs rest on: the ID-number check and the dates sent. */
@RunWith(AppTestRunner.class)
public class FilingRulesTest {
	@Test
	public void theIdNumberCheckWantsAValidDateAndCheckDigit() {
		assertEquals("", Util.isChinaIDCard("11010519491231002X"));
		assertEquals("", Util.isChinaIDCard("11010519491231002x"));
		assertEquals("", Util.isChinaIDCard("440104850315001"));
		assertTrue(Util.isChinaIDCard("110105194912310021").contains("最后一位应该为:X"));
		assertNotEquals("", Util.isChinaIDCard("440104198513150019"));
		assertNotEquals("", Util.isChinaIDCard("4401041985031500"));
	}

	/** MarkApply_Ls sends its date as yyyy-MM-dd HH:mm:ss; an afternoon must not read as the morning. */
	@Test
	public void theApplicationDateUsesA24HourClock() {
		TimeZone saved = TimeZone.getDefault();
		try {
			for (int h = -12; h <= 14; h++) {
				TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", h)));
				if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 14) {
					break;
				}
			}
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			assertEquals(String.format("%02d", hour), Util.getDateStr19().substring(11, 13));
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}
