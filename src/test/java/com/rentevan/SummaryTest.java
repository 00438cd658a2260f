/*
 * Robolectric test that scores a few balls of the first innings and then reads both innings on the
 * scoring screen's Summary tab. Rows of the batting and bowling lists are built straight from
 * their adapters and flattened to strings, so each innings can be compared in one assertion. The
 * portal rule and the database reset after the test follow the other screen tests.
 */
package com.rentevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SummaryTest {
	@Rule
	public PortalServer portal = new PortalServer();

	@After
	public void tearDown() throws Exception {
		TestSupport.forgetDatabase();
	}

	/** The Summary tab shows each innings' batting and bowling rows, extras, overs and run rate. */
	@Test
	public void summaryTabShowsBothInnings() {
		ScoringEngineActivity scoring = TestSupport.startScoring();
		// A wide followed by 1 makes a wide worth 2 (Wd: 2), and its odd run hands the strike to
		// Ben. Ben's single returns the strike to Asha, who faces the leg bye of 2 and the 6. That
		// gives 4 legal balls (0.4) and 4+2+1+2+6 = 15 runs.
		TestSupport.click(scoring, R.id.button4);
		TestSupport.click(scoring, R.id.buttonWide);
		TestSupport.click(scoring, R.id.button1);
		TestSupport.click(scoring, R.id.button1);
		TestSupport.click(scoring, R.id.buttonLegBye);
		TestSupport.click(scoring, R.id.button2);
		TestSupport.click(scoring, R.id.button6);

		scoring.getActionBar().selectTab(scoring.getActionBar().getTabAt(1));
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineSummaryFragment);
		// The run rate is 15 runs over 4/6 of an over, which is 22.5.
		assertEquals("Chennai Chargers 15/0 0.4 RR 22.5", totals(scoring));
		assertEquals("Wd: 2   NB: 0   Bye: 0   LB: 2   Penalty: 0", text(scoring, R.id.textExtraDetails));
		// Asha's strike rate is 10 runs off 3 balls, times 100, which is 333.3. Ben has 1 off 1.
		assertEquals("[Asha Rao 10 3 1 1 333.3, Ben Mathew 1 1 0 0 100.0]", rows(scoring, R.id.listViewBatting, R.id.textBatsmanNameValue,
				R.id.textBatsmanRunsValue, R.id.textBatsmanBowlsValue, R.id.textBatsman4sValue, R.id.textBatsman6sValue, R.id.textBatsmanSRValue));
		assertEquals("Mumbai Mavericks", text(scoring, R.id.textSummaryBowling));
		// The leg byes are not charged to the bowler, so Esha has 15-2 = 13 runs, and her economy
		// is 13 / (4/6) = 19.5.
		assertEquals("[Esha Iyer 0.4 13 0 19.5]", rows(scoring, R.id.listViewBowling, R.id.textBowlerNameValue,
				R.id.textBowlerOversValue, R.id.textBowlerRunsValue, R.id.textBowlerWicketsValue, R.id.textBowlerEcoValue));

		TestSupport.click(scoring, R.id.buttonInning2);
		// An innings with no balls shows NA for the run rate and empty lists.
		assertEquals("Mumbai Mavericks 0/0 0.0 RR NA", totals(scoring));
		assertEquals("[]", rows(scoring, R.id.listViewBatting, R.id.textBatsmanNameValue));
		assertEquals("[]", rows(scoring, R.id.listViewBowling, R.id.textBowlerNameValue));
	}

	private static String totals(Activity activity) {
		return text(activity, R.id.textSummaryBatting) + " " + text(activity, R.id.textSummaryRunValue) + "/"
				+ text(activity, R.id.textSummaryWicketsValue) + " " + text(activity, R.id.textSummaryOversValue) + " RR "
				+ text(activity, R.id.textSummaryRunRateValue);
	}

	/** Each row of the list as its adapter makes it, the given fields joined by spaces. */
	private static String rows(Activity activity, int listId, int... fieldIds) {
		ListView list = (ListView) activity.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row, so no list layout is
			// needed to read it.
			View row = adapter.getView(i, null, list);
			List<String> fields = new ArrayList<String>();
			for (int id : fieldIds) {
				fields.add(((TextView) row.findViewById(id)).getText().toString());
			}
			rows.add(String.join(" ", fields));
		}
		// List.toString gives "[]" for no rows, which the second innings' assertions rely on.
		return rows.toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
