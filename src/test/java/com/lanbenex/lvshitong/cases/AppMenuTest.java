/*
 * Opens the case file for LSH_0101 through CaseFileSupport and taps each of eight items in its
 * function dialog. Each started Intent must name the matching screen and carry lsh and a position
 * that points at this case in the related-case list. The second test opens LSH_0456 and takes the
 * dsrs extra from the Intent of the lsfg item. It sends that extra through Java serialization and
 * reads the party at the case's position.
 */
package com.lanbenex.lvshitong.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.myanjian.AjInfoActivity;
import com.lanbenex.lvshitong.myanjian.DlcActivity;
import com.lanbenex.lvshitong.myanjian.LxfgActivity;
import com.lanbenex.lvshitong.myanjian.SqdclActivity;
import com.lanbenex.lvshitong.myanjian.SsbqActivity;
import com.lanbenex.lvshitong.myanjian.SybtyActivity;
import com.lanbenex.lvshitong.myanjian.TqssActivity;
import com.lanbenex.lvshitong.myanjian.YqktActivity;
import com.lanbenex.lvshitong.myanjian.ZjjhActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;

/** The case file's applications menu opens each application on the case being viewed. */
@RunWith(AppTestRunner.class)
public class AppMenuTest {

	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	@Test
	public void eachMenuItemOpensItsApplicationOnThisCase() throws Exception {
		AjInfoActivity info = CaseFileSupport.openCaseFile(CaseFileSupport.loginToHome(), CaseFileSupport.LSH_0101);
		// items and screens are parallel arrays: items[i] must start screens[i].
		int[] items = {R.id.tqss, R.id.yqkt, R.id.ssbq, R.id.sqdcl, R.id.fyflsybty, R.id.wszjjh, R.id.tjdlc, R.id.lsfg};
		Class<?>[] screens = {TqssActivity.class, YqktActivity.class, SsbqActivity.class, SqdclActivity.class,
				SybtyActivity.class, ZjjhActivity.class, DlcActivity.class, LxfgActivity.class};
		// The related-case list that each position extra is checked against.
		List<Map<String, String>> cases = CaseFileSupport.xgajh();
		for (int i = 0; i < items.length; i++) {
			// Reopens the function dialog for every item and taps inside the latest one.
			info.findViewById(R.id.function).performClick();
			ShadowDialog.getLatestDialog().findViewById(items[i]).performClick();
			// getNextStartedActivity also removes the Intent it returns, so each pass sees only
			// the one its click started.
			Intent intent = shadowOf(info).getNextStartedActivity();
			assertNotNull(intent);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(CaseFileSupport.LSH_0101, intent.getStringExtra("lsh"));
			int position = intent.getIntExtra("position", -1);
			// The position must point at this case, not at the first related case.
			assertEquals(CaseFileSupport.LSH_0101, cases.get(position).get("lsh"));
		}
	}

	/** The party lists ride in the Intent as Serializable: they must serialize on their own, not drag the dialog along. */
	@Test
	public void theMenusCaseListsSerialize() throws Exception {
		AjInfoActivity info = CaseFileSupport.openCaseFile(CaseFileSupport.loginToHome(), CaseFileSupport.LSH_0456);
		info.findViewById(R.id.function).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.lsfg).performClick();
		Intent intent = shadowOf(info).getNextStartedActivity();
		// Writing and reading back throws NotSerializableException if the list reaches any object
		// that is not Serializable.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(intent.getSerializableExtra("dsrs"));
		// The list read back is indexed first by case position, then by party; index 1 is the
		// second party.
		@SuppressWarnings("unchecked")
		List<List<Map<String, String>>> dsrs = (List<List<Map<String, String>>>) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// (2024)粤0106民初5678号: 原告张丽 and 被告广州智联科技有限公司.
		assertEquals("广州智联科技有限公司", dsrs.get(intent.getIntExtra("position", -1)).get(1).get("dsr"));
	}
}
