package com.rentevan;

import android.app.ActionBar;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;

/**
 * Shows a tab's fragment in R.id.fragment_container while the tab is selected and takes it away
 * when another tab is chosen, so each tab builds anew from the current state.
 */
public class ScheduledMatchTabListener implements ActionBar.TabListener {

	private final Fragment fragment;

	/**
	 * The context and application are taken as the screens pass them; the fragment reaches both
	 * through its activity.
	 */
	public ScheduledMatchTabListener(Fragment fragment, Context context, Application application) {
		this.fragment = fragment;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		ft.replace(R.id.fragment_container, fragment);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		ft.remove(fragment);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
