/*
 * Binds one batsman's row of the scoreboard to four TextViews and refreshes them from a Player.
 * The constructor picks the first-row views for the striker and the second-row views otherwise, so
 * one instance covers exactly one row. After construction, update writes runs and balls faced, and
 * the name only when asked. enableAsterik and disableAsterik show or hide that row's on-strike
 * marker.
 */
package com.rentevan;

import android.view.View;
import android.widget.TextView;

import com.rentevan.impl.Player;

public class BatsmanUIElements {
	TextView textBatsmanName;
	TextView textBatsmanRuns;
	TextView textBatsmanBalls;
	TextView textBatsmanAsterik;
	
	/**
	 * The given view must contain these ids, because findViewById returns null for a missing id
	 * and later update or marker calls would then throw NullPointerException.
	 */
	public BatsmanUIElements(View view, boolean isStriker){
			// The striker maps to the Batsman1 ids and the other batsman to the Batsman2 ids, and
			// both branches fill the same four fields through the setters.
			if(isStriker){
				TextView textStrikerName = (TextView) view.findViewById(R.id.textBatsman1Name);
				TextView textStrikerRuns = (TextView) view.findViewById(R.id.textBatsman1Runs);
				TextView textStrikerBalls = (TextView) view.findViewById(R.id.textBatsman1Balls);
				TextView textStrikerAsterik = (TextView) view.findViewById(R.id.textBatsman1OnStrike);
				
				setTextBatsmanName(textStrikerName);
				setTextBatsmanBalls(textStrikerBalls);
				setTextBatsmanAsterik(textStrikerAsterik);
				setTextBatsmanRuns(textStrikerRuns);
			}
			
			else{
				TextView textRunnerrName = (TextView) view.findViewById(R.id.textBatsman2Name);
				TextView textRunnerRuns = (TextView) view.findViewById(R.id.textBatsman2Runs);
				TextView textRunnerBalls = (TextView) view.findViewById(R.id.textBatsman2Balls);
				TextView textRunnerAsterik = (TextView) view.findViewById(R.id.textBatsman2OnStrike);
				
				setTextBatsmanName(textRunnerrName);
				setTextBatsmanBalls(textRunnerBalls);
				setTextBatsmanAsterik(textRunnerAsterik);				
				setTextBatsmanRuns(textRunnerRuns);
			}
		
	}
	
	public TextView getTextBatsmanName() {
		return textBatsmanName;
	}

	public void setTextBatsmanName(TextView textBatsmanName) {
		this.textBatsmanName = textBatsmanName;
	}

	public TextView getTextBatsmanRuns() {
		return textBatsmanRuns;
	}

	public void setTextBatsmanRuns(TextView textBatsmanRuns) {
		this.textBatsmanRuns = textBatsmanRuns;
	}

	public TextView getTextBatsmanBalls() {
		return textBatsmanBalls;
	}

	public void setTextBatsmanBalls(TextView textBatsmanBalls) {
		this.textBatsmanBalls = textBatsmanBalls;
	}

	public TextView getTextBatsmanAsterik() {
		return textBatsmanAsterik;
	}

	public void setTextBatsmanAsterik(TextView textBatsmanAsterik) {
		this.textBatsmanAsterik = textBatsmanAsterik;
	}
	
	/**
	 * String.valueOf turns the counts into text for setText. Pass updateName as false to leave the
	 * shown name as it is, for example when only the score has changed.
	 */
	public void update(Player player, boolean updateName){
		textBatsmanRuns.setText(String.valueOf(player.getRunScored()));
		textBatsmanBalls.setText(String.valueOf(player.getBallfaced()));
		
		if(updateName){
			textBatsmanName.setText(player.getName());
		}
	}

	public void enableAsterik(){
		textBatsmanAsterik.setVisibility(View.VISIBLE);
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the marker's space, so the row does not shift when strike
	 * changes.
	 */
	public void disableAsterik(){
		textBatsmanAsterik.setVisibility(View.INVISIBLE);
	}
}
