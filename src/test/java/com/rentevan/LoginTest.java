/*
 * Covers logging in through the login screen against the PortalServer rule: the silent login run
 * when the screen opens, and the one from the Login button. The first test logs in, clears the
 * user id the app holds, and checks that a new login screen restores it from the kept session. The
 * second checks the toasts for failed logins, and that a failed login starts nothing and leaves no
 * user set.
 */
package com.rentevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.rentevan.impl.CricFiApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Rule
	public PortalServer portal = new PortalServer();

	@After
	public void tearDown() throws Exception {
		TestSupport.forgetDatabase();
	}

	/** A login keeps its session cookie, so the next login screen goes home by itself. */
	@Test
	public void loginKeepsSessionForSilentLogin() {
		// TestSupport.login returns the home screen it reaches, and its application holds the
		// logged-in user.
		CricFiApplication app = (CricFiApplication) TestSupport.login("asha@example.com", "asha123").getApplication();
		assertEquals("u1", app.getLoggedInUserId());
		// Clearing the user id lets the last assertion show that the silent login set it again.
		app.setUserId(null);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.next(main, HomeActivity.class);
		assertEquals("u1", app.getLoggedInUserId());
	}

	/** Login's error paths: a silent attempt without session stays quiet, empty fields and a wrong password get toasts. */
	@Test
	public void loginErrorsStayOnLoginScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The progress dialog closing marks the end of the silent attempt, which must leave no
		// toast when there is no session.
		TestSupport.waitUntil(() -> {
			Dialog progress = ShadowDialog.getLatestDialog();
			return progress != null && !progress.isShowing();
		});
		assertNull(ShadowToast.getTextOfLatestToast());

		TestSupport.type(main, R.id.email, "asha@example.com");
		TestSupport.clickButton(main, "Login");
		// An email without a password is refused at once with this toast.
		assertEquals("Please enter a valid email and password", ShadowToast.getTextOfLatestToast());
		TestSupport.type(main, R.id.email, "");
		TestSupport.type(main, R.id.password, "asha123");
		TestSupport.clickButton(main, "Login");
		// A password without an email gives a second toast; only the toast count is checked.
		assertEquals(2, ShadowToast.shownToastCount());

		TestSupport.type(main, R.id.email, "asha@example.com");
		TestSupport.type(main, R.id.password, "wrong");
		TestSupport.clickButton(main, "Login");
		// The portal checks the password, so the toast arrives later and has to be waited for.
		TestSupport.waitUntil(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(((CricFiApplication) main.getApplication()).getLoggedInUserId());
	}
}
