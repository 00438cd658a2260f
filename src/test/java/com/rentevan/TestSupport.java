package com.rentevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rentevan.db.CricFiDBHandler;

import org.robolectric.Robolectric;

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

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(View view) {
		assertNotNull(view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(Activity activity, int id) {
		click(activity.findViewById(id));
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
