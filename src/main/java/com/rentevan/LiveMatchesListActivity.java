/*
 * Hosts the live-matches screen by adding LiveMatchesAllFragment to the fragment container. It
 * also keeps the fragment's latest match list, which is set to null while a response is parsed and
 * to the filled list on success.
 */
package com.rentevan;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.rentevan.impl.ScheduledMatch;

import java.util.List;

public class LiveMatchesListActivity extends CricFiBaseActivity {
	public List<ScheduledMatch> scheduledMatches = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scheduled_match);
		
		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			Fragment fragmentAll = new LiveMatchesAllFragment();
			getFragmentManager().beginTransaction().add(R.id.fragment_container, fragmentAll)
					.commit();
		}
	}

	/**
	 * Returns true without inflating a menu, so the options menu has no items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Every selection is reported as handled, so no default handling runs.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}
	
	public List<ScheduledMatch> getScheduledMatches() {
		return scheduledMatches;
	}

	public void setScheduledMatches(List<ScheduledMatch> scheduledMatches) {
		this.scheduledMatches = scheduledMatches;
	}
}
