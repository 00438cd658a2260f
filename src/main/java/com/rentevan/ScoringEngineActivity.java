package com.rentevan;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

/**
 * Hosts scoring with two action-bar tabs and a menu of match events.
 */
public class ScoringEngineActivity extends CricFiBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scoring_engine);
		setupActionBar();
	}
	
	//this method will be called when the activity is being created
	private void setupActionBar() {
		//now setting the custom layout for action bar
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().
				inflate(R.layout.action_bar_main_menu, null);
		// getActionBar returns null when the theme has no action bar, so the theme must supply
		// one.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		ActionBar.Tab ballByBallTab = actionBar.newTab().setText("Ball by Ball");
		ActionBar.Tab summaryTab = actionBar.newTab().setText("Summary");
	   
		// There is one fragment instance per tab, created here and handed to that tab's listener.
		Fragment ballByBallFragment = new ScoringEngineBallByBallFragment();
		Fragment summaryFragment = new ScoringEngineSummaryFragment();
		 
		ballByBallTab.setTabListener(new ScheduledMatchTabListener(ballByBallFragment, getApplicationContext(), getApplication()));
		summaryTab.setTabListener(new ScheduledMatchTabListener(summaryFragment, getApplicationContext(), getApplication()));
	   
		// The first tab added becomes the selected tab, so Ball by Ball shows first.
		actionBar.addTab(ballByBallTab);
		actionBar.addTab(summaryTab);
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.action_bar_ball_by_ball_menu, menu);
		return true;
	}
	
	//When one of menu items is clicked, this method will be invoked to perform desired functionality
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_logout) {
			onLogoutClick();
		} else if (id == R.id.action_penalty) {
			onPenaltyClick();
		} else if (id == R.id.action_retired_hurt) {
			// Retired hurt and timed out share one handler and are told apart by the string key.
			onRetiredHurtClick("retiredHurt");
		} else if (id == R.id.action_timed_out) {
			onRetiredHurtClick("timedOut");
		} else if (id == R.id.action_end_inning) {
			onEndInningClick();
		} else if ( id == R.id.action_reset_scoring) {
			onResetScoring();
		} else if (id == R.id.action_change_scorer) {
			onChangeScorer();
		} else if (id == R.id.action_end_match) {
			onEndMatch();
		}
		// This is returned for every item, including the ones handled above.
		return super.onOptionsItemSelected(item);
	}
	
}
