package com.lanbenex.lvshitong.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PropertiesUtilTest {

	private final PropertiesUtil pu = new PropertiesUtil();
	private final Resources res = RuntimeEnvironment.getApplication().getResources();

	@Test
	public void everyPickableCauseHasACode() {
		// the cause picker (SlfyjayFragment) shows these rows; DataChangeToXml turns the picked
		// name into its code with getProperties over the same file
		checkCauses(R.raw.msay_hzscq, "9000");
		checkCauses(R.raw.zxay, "3100");
	}

	private void checkCauses(int raw, String rootCode) {
		ArrayList<HashMap<String, String>> rows = pu.getAyPropertiesList(res.openRawResource(raw), rootCode);
		Map<String, String> codes = pu.getProperties(res.openRawResource(raw), "AY",
				new String[] { "aymc", "dm" });
		// row 0 is the root, which the picker refuses
		assertEquals(rootCode, codes.get(rows.get(0).get("title")));
		int contents = 0;
		for (HashMap<String, String> row : rows) {
			assertEquals(1, row.size());
			String name = row.containsKey("title") ? row.get("title") : row.get("content");
			assertNotNull(name, codes.get(name));
			if (row.containsKey("content")) {
				contents++;
			}
		}
		assertTrue(contents > 0);
	}

	@Test
	public void recordsKeepTheirOwnAttributeNames() {
		List<Map<String, String>> records = pu.getPropertiesList(res.openRawResource(R.raw.bhlx));
		ArrayList<String> names = pu.getPropertiesList(res.openRawResource(R.raw.bhlx), "ITEM", "MC");
		Map<String, String> codes = pu.getProperties(res.openRawResource(R.raw.bhlx), "ITEM",
				new String[] { "MC", "CODE" });
		assertEquals(names.size(), records.size());
		for (int i = 0; i < names.size(); i++) {
			assertEquals(names.get(i), records.get(i).get("MC"));
			assertEquals(codes.get(names.get(i)), records.get(i).get("CODE"));
		}
	}
}
