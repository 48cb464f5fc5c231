/*
 * Logs the seeded lawyer in, opens the case file of LSH_0101 and checks its sections: case number,
 * panel, parties, hearings, deadlines, documents and log. It then taps the second party, which
 * must start case query with that party's name.
 */
package com.lanbenex.lvshitong.cases;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;

import com.lanbenex.lvshitong.AppTestRunner;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.TestServer;
import com.lanbenex.lvshitong.ajcx.AjcxActivity;
import com.lanbenex.lvshitong.myanjian.AjInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The case file, its sections, and a party that opens case query. */
@RunWith(AppTestRunner.class)
public class CaseFileTest {

	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	@Test
	public void theCaseFileShowsEachSectionAndAPartyOpensCaseQuery() throws Exception {
		AjInfoActivity info = CaseFileSupport.openCaseFile(CaseFileSupport.loginToHome(), CaseFileSupport.LSH_0101);
		// The decor view serves as the root, so the helper can find any view in the window by id.
		assertEquals("(2024)粤01民终1234号", CaseFileSupport.text(info.getWindow().getDecorView(), R.id.ah));
		assertEquals("陈志远、黄敏、刘洋", CaseFileSupport.text(info.getWindow().getDecorView(), R.id.hytcy));
		LinearLayout parties = (LinearLayout) info.findViewById(R.id.dsrxx);
		assertEquals(2, parties.getChildCount());
		// Of the two parties, only the first shows its dl view; the tap below uses the second.
		assertEquals(View.VISIBLE, parties.getChildAt(0).findViewById(R.id.dl).getVisibility());
		assertEquals(View.GONE, parties.getChildAt(1).findViewById(R.id.dl).getVisibility());
		assertEquals(1, ((LinearLayout) info.findViewById(R.id.ktxx)).getChildCount());
		assertEquals(1, ((LinearLayout) info.findViewById(R.id.qxxx)).getChildCount());
		LinearLayout docs = (LinearLayout) info.findViewById(R.id.wsxx);
		assertEquals(3, docs.getChildCount());
		assertEquals("民事起诉状.html", CaseFileSupport.text(docs.getChildAt(0), R.id.clmc));
		assertEquals(View.VISIBLE, info.findViewById(R.id.ajrz).getVisibility());

		// CaseFileSupport.started checks that the intent names AjcxActivity and builds that screen
		// with window focus, so its workers can run.
		parties.getChildAt(1).performClick();
		AjcxActivity query = CaseFileSupport.started(info, AjcxActivity.class);
		assertEquals("陈志强", query.getIntent().getStringExtra("dsr"));
	}
}
