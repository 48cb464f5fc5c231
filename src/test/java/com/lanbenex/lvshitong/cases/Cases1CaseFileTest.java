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

/** Job 2: the case file, its sections, and a party that opens case query. */
@RunWith(AppTestRunner.class)
public class Cases1CaseFileTest {

	@BeforeClass
	public static void server() {
		TestServer.url();
	}

	@Test
	public void theCaseFileShowsEachSectionAndAPartyOpensCaseQuery() throws Exception {
		AjInfoActivity info = Cases1Support.openCaseFile(Cases1Support.loginToHome(), Cases1Support.LSH_0101);
		assertEquals("(2024)粤01民终1234号", Cases1Support.text(info.getWindow().getDecorView(), R.id.ah));
		assertEquals("陈志远、黄敏、刘洋", Cases1Support.text(info.getWindow().getDecorView(), R.id.hytcy));
		LinearLayout parties = (LinearLayout) info.findViewById(R.id.dsrxx);
		assertEquals(2, parties.getChildCount());
		assertEquals(View.VISIBLE, parties.getChildAt(0).findViewById(R.id.dl).getVisibility());
		assertEquals(View.GONE, parties.getChildAt(1).findViewById(R.id.dl).getVisibility());
		assertEquals(1, ((LinearLayout) info.findViewById(R.id.ktxx)).getChildCount());
		assertEquals(1, ((LinearLayout) info.findViewById(R.id.qxxx)).getChildCount());
		LinearLayout docs = (LinearLayout) info.findViewById(R.id.wsxx);
		assertEquals(3, docs.getChildCount());
		assertEquals("民事起诉状.html", Cases1Support.text(docs.getChildAt(0), R.id.clmc));
		assertEquals(View.VISIBLE, info.findViewById(R.id.ajrz).getVisibility());

		parties.getChildAt(1).performClick();
		AjcxActivity query = Cases1Support.started(info, AjcxActivity.class);
		assertEquals("陈志强", query.getIntent().getStringExtra("dsr"));
	}
}
