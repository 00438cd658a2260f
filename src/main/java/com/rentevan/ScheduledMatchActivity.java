/*
 * Displays the scheduled matches under three action bar tabs (All, Team and Tournament), each
 * showing its own fragment through a ScheduledMatchTabListener. The showAll flag comes from the
 * launching intent, and the list cache stays null until something calls setScheduledMatches; both
 * are reachable through getters and setters.
 */
package com.rentevan;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.rentevan.impl.ScheduledMatch;

import java.util.List;

public class ScheduledMatchActivity extends CricFiBaseActivity {

	// internal cache for maintaining list of scheduled matches 
	public List<ScheduledMatch> scheduledMatches = null;
	/**
	 * Set from the "showAll" intent extra; the reset scoring dialog passes the negation of
	 * isPossiblyInProgress() here.
	 */
	public boolean showAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scheduled_match);		

		// When the activity is started without this extra, it shows all matches.
		showAll = getIntent().getBooleanExtra("showAll", true);

		setupActionBar();
	}

	private void setupActionBar() {
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.action_bar_main_menu, null);
		ActionBar actionBar = getActionBar(); 
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

		// add tabs
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ActionBar.Tab allMatchesTab = actionBar.newTab()
				.setText("All");
		ActionBar.Tab matchByTeamTab = actionBar.newTab()
				.setText("Team");
		ActionBar.Tab matchByTournamentTab = actionBar.newTab()
				.setText("Tournament");

		Fragment allMatchesFragment = new ScheduledMatchAllFragment();
		Fragment matchByTeamFragment = new ScheduledMatchTeamFragment();
		Fragment matchByTournamentFragment = new ScheduledMatchTournamentFragment();

		// Each listener gets a fragment created once per onCreate, along with the application
		// context and application object.
		allMatchesTab.setTabListener(new ScheduledMatchTabListener(
				allMatchesFragment, getApplicationContext(), getApplication()));
		matchByTeamTab.setTabListener(new ScheduledMatchTabListener(
				matchByTeamFragment, getApplicationContext(), getApplication()));
		matchByTournamentTab.setTabListener(new ScheduledMatchTabListener(
				matchByTournamentFragment, getApplicationContext(), getApplication()));

		// The order of these calls sets the tab order; All is added first.
		actionBar.addTab(allMatchesTab);
		actionBar.addTab(matchByTeamTab);
		actionBar.addTab(matchByTournamentTab);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Logout is handled by the base activity, and the item is still passed on to super.
		if (item.getItemId() == R.id.action_logout) {
			onLogoutClick();
		}
		return super.onOptionsItemSelected(item);
	}

	public List<ScheduledMatch> getScheduledMatches() {
		return scheduledMatches;
	}

	public void setScheduledMatches(List<ScheduledMatch> scheduledMatches) {
		this.scheduledMatches = scheduledMatches;
	}

	public boolean isShowAll() {
		return showAll;
	}

	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
	}

}
