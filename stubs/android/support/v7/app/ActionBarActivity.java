/*
 * Stand-in for the support library's ActionBarActivity, so that the screens compile and run here.
 *
 * Why a stand-in: the appcompat-v7 releases that Maven Central serves (25.3.1 to 28.0.0) are AARs,
 * which Maven puts on no class path, and with them getActionBar() returns null, while every screen
 * here calls getActionBar(). The early release that kept the platform action bar (20.0.0) is not
 * served. This class is a plain platform Activity, so the manifest's platform theme supplies the
 * action bar.
 */
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
}
