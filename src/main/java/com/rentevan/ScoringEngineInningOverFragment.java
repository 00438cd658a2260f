/*
 * Screen shown when the first innings ends. It fills two labels from the shared scoring state, and
 * its buttons either start the second innings or undo the last ball through the inherited
 * confirm-and-rebuild flow. Back-key handling comes from the base class.
 */
package com.rentevan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.ExtraType;
import com.rentevan.impl.LiveScoring;

public class ScoringEngineInningOverFragment extends ScoringEngineFragmentBase
		implements View.OnClickListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The base-class helpers and the label builders below read app, so it must be set here
		// before onCreateView runs.
		app = (CricFiApplication) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.scoring_engine_inning_over_fragment, container,
				false);

		TextView textInningOverDescription = (TextView) view.findViewById(R.id.textInningOverDescription);
		textInningOverDescription.setText(getInningOverDescription());
		
		TextView textInningOverBattingTeamDetails = (TextView) view.findViewById(R.id.textInningOverBattingTeamDetails);
		textInningOverBattingTeamDetails.setText(getBattingTeamDetails());
		
		Button buttonStartInning2 = (Button) view
				.findViewById(R.id.buttonStartInning2);
		buttonStartInning2.setOnClickListener(this);
		
		Button buttonInningOverUndoLastBall = (Button) view
				.findViewById(R.id.buttonInningOverUndoLastBall);
		buttonInningOverUndoLastBall.setOnClickListener(this);

		setupBackButtonListener(view);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonStartInning2:
			onStartSecondInning();
			break;
		case R.id.buttonInningOverUndoLastBall:
			onUndoLastBall();
			break;
		default:
			break;		
		}
	}

	private String getInningOverDescription() {
		// Checks in order. First, all out: wickets equal players per side minus one (11 players →
		// 10 wickets). Second, full overs: balls equal overs times six (20 overs → 120 balls).
		// Third, a last ball marked EndInning. If none of these holds, the text is empty.
		return (app.getCurrentBattingTeam().getWickets() == app.getMatch().getPlayersPerSide()-1 ?
					app.getCurrentBattingTeam().getName() + " has lost " + app.getCurrentBattingTeam().getWickets() + " wickets. The inning is over." :
					app.getCurrentBattingTeam().getBalls() == app.getMatch().getOversPerInning()*6 ?
							app.getCurrentBattingTeam().getName() + " has played " + app.getMatch().getOversPerInning() + " overs. The inning is over." :
							app.peekLastBall().getExtraType() == ExtraType.EndInning ?
									"Scorer decided to abruptly end the innings. The inning is over" :
									""); 
	}
	
	private String getBattingTeamDetails() {
		// Shows runs/wickets and the ball count converted to an overs string by UIUtils.
		return "Total: " + app.getCurrentBattingTeam().getRuns() + "/" + app.getCurrentBattingTeam().getWickets() + " in " + UIUtils.convertBallsToOversString(app.getCurrentBattingTeam().getBalls()) + " overs";
	}

	public void onStartSecondInning() {

		// Update the live scoring data
		LiveScoring.update(getActivity(), app);
		// Make second batting team as the current batting team 
		// (current batting team is probably the first batting team now).
		app.setCurrentBattingTeam(app.getSecondBattingTeam());
		app.setCurrentBowlingTeam(app.getFirstBattingTeam());
		
		// With the teams swapped, the second innings starts from OpeningPlayersActivity.
		Intent intent = new Intent(getActivity(), OpeningPlayersActivity.class);
		startActivity(intent);
	}
}
