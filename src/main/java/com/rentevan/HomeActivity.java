/*
 * Home screen after login: onCreate sets the layout and puts a custom view in the action bar, and
 * picking the menu's logout item runs the inherited onLogoutClick before the item is handed to the
 * superclass.
 */
package com.rentevan;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

/**
 * Where login lands. Score Now and Scheduled open the match lists through the handlers of
 * CricFiBaseActivity.
 */
public class HomeActivity extends CricFiBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		setupActionBar();
	}

	private void setupActionBar() {
		// A null parent means the root's own layout params are dropped; the action bar sizes the
		// custom view itself.
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.action_bar_main_menu, null);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_logout) {
			onLogoutClick();
		}
		return super.onOptionsItemSelected(item);
	}
}
