/*
 * Binds three score views found under a root view and refreshes them from a Team, showing runs and
 * wickets as plain numbers and balls as an overs string. The constructor must run against a view
 * that contains the textRuns, textOvers and textWickets ids before update is called.
 */
package com.rentevan;

import android.view.View;
import android.widget.TextView;

import com.rentevan.impl.Team;

public class TeamUIElements {
	TextView		 textTotalRuns;
	TextView		 textTotalOvers;
	TextView		 textTotalWickets;

	public TeamUIElements( View viewRoot ) {
		this.textTotalRuns = (TextView) viewRoot.findViewById(R.id.textRuns);
		this.textTotalOvers = (TextView) viewRoot.findViewById(R.id.textOvers);
		this.textTotalWickets = (TextView) viewRoot.findViewById(R.id.textWickets);
	}
	public TextView getTextTotalRuns() {
		return textTotalRuns;
	}

	public void setTextTotalRuns(TextView textTotalRuns) {
		this.textTotalRuns = textTotalRuns;
	}

	public TextView getTextTotalOvers() {
		return textTotalOvers;
	}

	public void setTextTotalOvers(TextView textTotalOvers) {
		this.textTotalOvers = textTotalOvers;
	}

	public TextView getTextTotalWickets() {
		return textTotalWickets;
	}

	public void setTextTotalWickets(TextView textTotalWickets) {
		this.textTotalWickets = textTotalWickets;
	}
	
	/**
	 * Overwrites all three views on each call, so it can be called after every ball. For example,
	 * 23 balls shows as "3.5".
	 */
	public void update( Team team ) {
		textTotalRuns.setText(String.valueOf(team.getRuns()));
		textTotalOvers.setText(convertBallsToOversString(team.getBalls()));
		textTotalWickets.setText(String.valueOf(team.getWickets()));
	}
	
	/**
	 * Six balls make an over: the whole part is balls / 6 and the digit after the dot is the
	 * remainder, so it only ever runs 0 to 5.
	 */
	private String convertBallsToOversString( int balls ) {
		int overs = balls / 6;
		int ball = balls % 6;
		return overs + "." + ball;
	}

}
