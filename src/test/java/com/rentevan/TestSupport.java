package com.rentevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.rentevan.db.CricFiDBHandler;
import com.rentevan.impl.ScheduledMatch;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user would: screens are followed through the intents they start, and the
 * portal's answers are awaited while the main looper runs.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Waits for the activity to start another, checks which one, and starts it. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Logs in from the login screen and returns the home screen it opens. */
	public static HomeActivity login(String email, String password) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		type(main, R.id.email, email);
		type(main, R.id.password, password);
		clickButton(main, "Login");
		return next(main, HomeActivity.class);
	}

	/** Opens Score Now or Scheduled from the home screen and waits for the All tab's list. */
	public static ScheduledMatchActivity openMatches(HomeActivity home, String button) {
		clickButton(home, button);
		ScheduledMatchActivity matches = next(home, ScheduledMatchActivity.class);
		waitUntil(() -> matches.getScheduledMatches() != null);
		return matches;
	}

	/** The row of this match in the tab shown, as its adapter makes it. */
	public static View row(ScheduledMatchActivity matches, String matchId) {
		ListFragment tab = (ListFragment) matches.getFragmentManager().findFragmentById(R.id.fragment_container);
		ListAdapter adapter = tab.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((ScheduledMatch) adapter.getItem(i)).getMatchId().equals(matchId)) {
				return adapter.getView(i, null, tab.getListView());
			}
		}
		fail("no row for " + matchId);
		return null;
	}

	/** Confirms the alert dialog that is showing. */
	public static void confirmDialog() {
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** The user plays the match from the Scheduled list and sets herself as scorer, which opens the toss. */
	public static TossActivity toss(String email, String password, String matchId) {
		ScheduledMatchActivity matches = openMatches(login(email, password), "Scheduled");
		click(row(matches, matchId).findViewById(R.id.buttonPlay));
		ScorerActivity scorer = next(matches, ScorerActivity.class);
		select(scorer, R.id.spinnerPlayersForScoring, 0);
		clickButton(scorer, "Confirm");
		confirmDialog();
		return next(scorer, TossActivity.class);
	}

	/** Takes the toss as the screen stands and opens with the first two batsmen against the first bowler. */
	public static ScoringEngineActivity startScoring(TossActivity toss) {
		clickButton(toss, "Done");
		OpeningPlayersActivity openers = next(toss, OpeningPlayersActivity.class);
		select(openers, R.id.spinnerRunner, 1);
		clickButton(openers, "Start Match");
		return next(openers, ScoringEngineActivity.class);
	}

	/**
	 * Asha plays m1 (Chennai Chargers v Mumbai Mavericks, 2 overs, 4 a side), takes the toss for
	 * Chennai to bat and opens with Asha and Ben against Esha's bowling.
	 */
	public static ScoringEngineActivity startScoring() {
		return startScoring(toss("asha@example.com", "asha123", "m1"));
	}

	/** Three bowled wickets, each but the last followed by the next batsman: all out in a 4-a-side innings. */
	public static void allOut(Activity scoring) {
		for (int wicket = 1; wicket <= 3; wicket++) {
			click(scoring, R.id.buttonWicket);
			select(scoring, R.id.spinnerWicketType, 1);
			clickButton(scoring, "Done");
			if (wicket < 3) {
				assertTrue(shown(scoring) instanceof ScoringEngineNextBatsmanFragment);
				clickButton(scoring, "Done");
			}
		}
	}

	public static void select(Activity activity, int spinnerId, int position) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The fragment that the scoring screen shows now. */
	public static Fragment shown(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(View view) {
		assertNotNull(view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks these views of the activity in turn. */
	public static void click(Activity activity, int... ids) {
		for (int id : ids) {
			click(activity.findViewById(id));
		}
	}

	/** Clicks the button that shows this word, as its layout's android:onClick names. */
	public static void clickButton(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
				click(view);
				return;
			}
		}
		fail("no button " + text);
	}

	/**
	 * CricFiDBHandler keeps the first Context it is given; each test starts it anew for its own
	 * application.
	 */
	public static void forgetDatabase() throws Exception {
		Field handler = CricFiDBHandler.class.getDeclaredField("handler");
		handler.setAccessible(true);
		CricFiDBHandler instance = (CricFiDBHandler) handler.get(null);
		if (instance != null) {
			instance.close();
			handler.set(null, null);
		}
	}
}
