/*
 * Starts the app the way a launcher does. The test looks up the package's launch intent, checks
 * that it names MainActivity, and builds that activity from the intent. It then logs in with a
 * portal account and expects HomeActivity to open next, with the user id u1 stored on the
 * application.
 */
package com.rentevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.rentevan.impl.CricFiApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher does, from the manifest's launcher intent, against the portal.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Rule
	public PortalServer portal = new PortalServer();

	@Test
	public void launcherOpensLoginScreenWhichLogsIn() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.rentevan");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// Class.forName returns Class<?>, so the cast to an Activity class is unchecked.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() runs the activity through create, start and resume, so its views exist before
		// they are looked up.
		Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
		assertNotNull(main.findViewById(R.id.email));

		TestSupport.type(main, R.id.email, "asha@example.com");
		TestSupport.type(main, R.id.password, "asha123");
		TestSupport.clickButton(main, "Login");
		TestSupport.next(main, HomeActivity.class);
		assertEquals("u1", ((CricFiApplication) main.getApplication()).getLoggedInUserId());
	}
}
