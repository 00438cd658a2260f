/*
 * Holds the four TextViews of the bowler row and refreshes them from a Player with runs conceded,
 * overs and wickets. The constructor looks the views up once, and update then rewrites the
 * figures, and the name only when asked. Overs are derived from the ball count in overs.balls
 * form.
 */
package com.rentevan;

import android.view.View;
import android.widget.TextView;

import com.rentevan.impl.Player;

public class BowlerUIElements {
	TextView textBowlerName;
	TextView textBowlerRuns;
	TextView textBowlerOvers;
	TextView textBowlerWickets;
	
	public BowlerUIElements(View view) {
		this.textBowlerName = (TextView) view.findViewById(R.id.textBowlerName);
		this.textBowlerOvers = (TextView) view.findViewById(R.id.textBowlerOvers);
		this.textBowlerRuns = (TextView) view.findViewById(R.id.textBowlerRuns);
		this.textBowlerWickets = (TextView) view.findViewById(R.id.textBowlerWickets);
	}
	
	public TextView getTextBowlerName() {
		return textBowlerName;
	}

	public void setTextBowlerName(TextView textBowlerName) {
		this.textBowlerName = textBowlerName;
	}

	public TextView getTextBowlerRuns() {
		return textBowlerRuns;
	}

	public void setTextBowlerRuns(TextView textBowlerRuns) {
		this.textBowlerRuns = textBowlerRuns;
	}

	public TextView getTextBowlerOvers() {
		return textBowlerOvers;
	}

	public void setTextBowlerOvers(TextView textBowlerOvers) {
		this.textBowlerOvers = textBowlerOvers;
	}

	public TextView getTextBowlerWickets() {
		return textBowlerWickets;
	}

	public void setTextBowlerWickets(TextView textBowlerWickets) {
		this.textBowlerWickets = textBowlerWickets;
	}

	public void update(Player player, boolean updateName){
		textBowlerRuns.setText(String.valueOf(player.getRunGiven()));
		textBowlerOvers.setText(convertBallsToOversString(player.getBallBowled()));
		textBowlerWickets.setText(String.valueOf(player.getWicketTaken()));

		if(updateName){
			textBowlerName.setText(player.getName());
		}
	}
	
	/**
	 * Splits a ball count into whole overs and leftover balls. For example, 20 balls gives 20/6 =
	 * 3 and 20 % 6 = 2, shown as "3.2", and 18 balls gives "3.0". The digit after the dot stays
	 * between 0 and 5 for non-negative input.
	 */
	private String convertBallsToOversString(int ballsBowled){
		int overs = ballsBowled/6;
		int balls = ballsBowled % 6;
		return overs + "." + balls;
	}
}
