package com.lanbenex.lvshitong.filing;

import static com.lanbenex.lvshitong.filing.FilingSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.util.PropertiesUtil;
import com.lanbenex.lvshitong.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/** The rules the filing and review jobs rest on: the ID-number check, the cause trees, the dates sent. */
@RunWith(AppTestRunner.class)
public class FilingRulesTest {
	private final PropertiesUtil pu = new PropertiesUtil();

	@Test
	public void theIdNumberCheckWantsAValidDateAndCheckDigit() {
		assertEquals("", Util.isChinaIDCard("11010519491231002X"));
		assertEquals("", Util.isChinaIDCard("11010519491231002x"));
		assertEquals("", Util.isChinaIDCard("440104850315001"));
		assertTrue(Util.isChinaIDCard("110105194912310021").contains("最后一位应该为:X"));
		assertNotEquals("", Util.isChinaIDCard("440104198513150019"));
		assertNotEquals("", Util.isChinaIDCard("4401041985031500"));
	}

	/** Picker rows (AySpinnerDialog) and the table DataChangeToXml codes them with agree, in every tree. */
	@Test
	public void everyCauseThePickerOffersHasACode() {
		Resources r = app().getResources();
		int[][] trees = {{R.raw.msay_hzscq, 9000}, {R.raw.msay_bhzscq, 9000}, {R.raw.zxay, 3100}};
		for (int[] t : trees) {
			ArrayList<HashMap<String, String>> rows = pu.getAyPropertiesList(r.openRawResource(t[0]), String.valueOf(t[1]));
			Map<String, String> codes = pu.getProperties(r.openRawResource(t[0]), "AY", new String[] {"aymc", "dm"});
			assertEquals(String.valueOf(t[1]), codes.get(rows.get(0).get("title")));
			assertTrue(rows.size() > 5);
			for (HashMap<String, String> row : rows) {
				String name = row.containsKey("content") ? row.get("content") : row.get("title");
				assertTrue(name, codes.get(name) != null && !codes.get(name).isEmpty());
			}
		}
	}

	/** The fixed material labels of steps 4 and 5 are sent as material codes, so each must be a name of the table. */
	@Test
	public void theFixedMaterialLabelsAreMaterialNames() {
		Map<String, String> material = pu.getProperties(app().getResources().openRawResource(R.raw.material), "ITEM",
				new String[] {"MC", "CODE"});
		View sscl = LayoutInflater.from(app()).inflate(R.layout.fragment_wsla_sscl, null);
		View zxyj = LayoutInflater.from(app()).inflate(R.layout.fragment_wsla_zxyj, null);
		int[] labels = {R.id.sscl_headview_qsz, R.id.sscl_headview_dsrsfzm, R.id.sscl_headview_zjcl};
		for (int id : labels) {
			assertTrue(material.containsKey(((TextView) sscl.findViewById(id)).getText().toString()));
		}
		int[] zlabels = {R.id.zxyj_headview_sqzxs, R.id.zxyj_headview_dsrsfzm, R.id.zxyj_headview_sxcpaj, R.id.zxyj_headview_zxxscl};
		for (int id : zlabels) {
			assertTrue(material.containsKey(((TextView) zxyj.findViewById(id)).getText().toString()));
		}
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
