/*
 * Robolectric tests of the signup screen. Each test reaches the screen from the login screen's
 * Sign up button, fills it through TestSupport and submits it against a PortalServer rule.
 * Outcomes are read from the latest toast, from the activity the screen starts, or from the dialog
 * left after the request. The static database handler is released after each test, so the next
 * test's application opens its own.
 */
package com.rentevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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
public class SignupTest {
	/**
	 * Each test method gets its own portal, so the 502 answers set in signupToAFailingPortalIsTold
	 * do not reach the other tests.
	 */
	@Rule
	public PortalServer portal = new PortalServer();

	@After
	public void tearDown() throws Exception {
		// Without this the handler would keep the previous test's Context and open that
		// application's database.
		TestSupport.forgetDatabase();
	}

	private static SignupActivity openSignup() {
		// next waits for MainActivity to fire the signup intent and builds SignupActivity from
		// that intent, so the form under test is the one the app asked for.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.clickButton(main, "Sign up");
		return TestSupport.next(main, SignupActivity.class);
	}

	/**
	 * This helper suits only checks that refuse before any request: the toast is read at once,
	 * with no wait.
	 */
	private static void submitExpecting(SignupActivity signup, String toast) {
		TestSupport.clickButton(signup, "Sign up");
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Fills the form for Ravi Kumar, ravi@example.com, with a password that passes the checks. */
	private static void fill(SignupActivity signup) {
		TestSupport.type(signup, R.id.textboxFirstName, "Ravi");
		TestSupport.type(signup, R.id.textboxLastName, "Kumar");
		TestSupport.type(signup, R.id.textboxEmail, "ravi@example.com");
		TestSupport.type(signup, R.id.textboxPassword, "ravi123");
		TestSupport.type(signup, R.id.textboxRepassword, "ravi123");
		// Position 0 is left as it stands in signupChecksInOrder and draws "Please select
		// appropriate gender", so 1 is the first accepted choice.
		TestSupport.select(signup, R.id.spinnerGender, 1);
	}

	/** The filled form makes a user on the portal, back at login, who can then log in. */
	@Test
	public void signupMakesUserWhoCanLogIn() {
		SignupActivity signup = openSignup();
		fill(signup);
		TestSupport.clickButton(signup, "Sign up");
		// This waits for the portal's answer to send the app back to login, so the toast below is
		// read only after signup has finished.
		TestSupport.next(signup, MainActivity.class);
		assertEquals("Signup successful! Please login", ShadowToast.getTextOfLatestToast());

		HomeActivity home = TestSupport.login("ravi@example.com", "ravi123");
		assertEquals("u17", ((CricFiApplication) home.getApplication()).getLoggedInUserId());
	}

	/** A portal failing with a page that is not JSON: the spinner goes and the failure is told. */
	@Test
	public void signupToAFailingPortalIsTold() throws Exception {
		SignupActivity signup = openSignup();
		fill(signup);
		// The 502 is set after the form is filled and before the click, so it is the signup
		// request that meets it.
		portal.answerEverything(502, "<html>Bad Gateway</html>");
		TestSupport.clickButton(signup, "Sign up");
		// The answer is handled off the main thread, so waitUntil keeps idling the main looper
		// until the toast appears, and fails after ten seconds.
		TestSupport.waitUntil(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Each check of the form fires before the later ones, and the portal's refusal of a taken email is shown. */
	@Test
	public void signupChecksInOrder() {
		SignupActivity signup = openSignup();
		submitExpecting(signup, "Either phone number or email must be provided");
		// A phone number alone passes the first check, so the refusal moves on to the country
		// code.
		TestSupport.type(signup, R.id.textboxPhoneNumber, "9876543210");
		submitExpecting(signup, "Country code missing");
		TestSupport.type(signup, R.id.textboxCountryCode, "+");
		// A bare "+" still counts as a missing country code.
		submitExpecting(signup, "Country code missing");
		TestSupport.type(signup, R.id.textboxCountryCode, "+91");
		submitExpecting(signup, "First name must be entered");
		TestSupport.type(signup, R.id.textboxFirstName, "Ravi");
		submitExpecting(signup, "Last name must be entered");
		TestSupport.type(signup, R.id.textboxLastName, "Kumar");
		submitExpecting(signup, "Password and reenter password must be entered and they must match");
		TestSupport.type(signup, R.id.textboxPassword, "ravi123");
		// This toast comes whether both passwords are empty or only the reentered one is.
		submitExpecting(signup, "Password and reenter password must be entered and they must match");
		TestSupport.type(signup, R.id.textboxRepassword, "ravi124");
		submitExpecting(signup, "Password and Reenter password don't match");
		TestSupport.type(signup, R.id.textboxRepassword, "ravi123");
		submitExpecting(signup, "Please select appropriate gender");

		TestSupport.select(signup, R.id.spinnerGender, 2);
		TestSupport.type(signup, R.id.textboxEmail, "Asha@Example.com");
		TestSupport.clickButton(signup, "Sign up");
		TestSupport.waitUntil(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
		// When the portal refuses, no activity is started, so the user stays on the form.
		assertNull(shadowOf(signup).getNextStartedActivity());
	}
}
