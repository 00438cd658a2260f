/*
 * Screen shown when the match ends. It derives the result and its reason from the second-innings
 * team's totals against the first batting team, and offers undo or upload. Upload pushes live
 * data, assembles the balls, match format and toss metadata into one JSON scorecard, and hands it
 * to the base class's server upload. It stops at the first part that comes back null.
 */
package com.rentevan;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.ExtraType;
import com.rentevan.impl.LiveScoring;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoringEngineMatchOverFragment extends ScoringEngineFragmentBase
		implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (CricFiApplication) getActivity().getApplication();
		// Created here because the inherited upload shows and dismisses this dialog.
		progress = new ProgressDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(
				R.layout.scoring_engine_match_over_fragment, container, false);

		TextView textMatchOverDescription = (TextView) view
				.findViewById(R.id.textMatchOverDescription);
		textMatchOverDescription.setText(getMatchOverDescription());
		
		TextView textMatchOverBattingTeamDetails = (TextView) view
				.findViewById(R.id.textMatchOverBattingTeamDetails);
		textMatchOverBattingTeamDetails.setText(getBattingTeamDetails());
		
		TextView textMatchOverResult = (TextView) view
				.findViewById(R.id.textMatchOverResult);
		textMatchOverResult.setText(getMatchResult());
		
		Button buttonUpload = (Button) view
				.findViewById(R.id.buttonUpload);
		buttonUpload.setOnClickListener(this);
		
		Button buttonMatchOverUndoLastBall = (Button) view
				.findViewById(R.id.buttonMatchOverUndoLastBall);
		buttonMatchOverUndoLastBall.setOnClickListener(this);

		setupBackButtonListener(view);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonUpload:
			onUpload();
			break;
		case R.id.buttonMatchOverUndoLastBall:
			onUndoLastBall();
			break;
		default:
			break;		
		}
	}

	private String getMatchResult() {
		// The current batting team is the chasing side. If it is ahead on runs, it won by wickets
		// in hand: players per side minus one minus wickets lost (11 players, 3 down → 7 wickets).
		// Equal runs give "Tie/Draw". If it is behind and its innings ended by all out, full overs
		// or EndInning, the first team won by the run gap (150 against 140 → 10 runs). Otherwise
		// the text is empty.
		return (app.getCurrentBattingTeam().getRuns() > app.getFirstBattingTeam().getRuns() ?
				app.getCurrentBattingTeam().getName() + " won by " + (app.getMatch().getPlayersPerSide() - 1 - app.getCurrentBattingTeam().getWickets()) + " wickets." :
				app.getCurrentBattingTeam().getRuns() == app.getFirstBattingTeam().getRuns() ?
						"Tie/Draw" :
						(app.getCurrentBattingTeam().getWickets() == app.getMatch().getPlayersPerSide()-1 ||
						app.getCurrentBattingTeam().getBalls() == app.getMatch().getOversPerInning()*6 ||
						app.peekLastBall().getExtraType() == ExtraType.EndInning ?
								app.getFirstBattingTeam().getName() + " won by " + (app.getFirstBattingTeam().getRuns() - app.getCurrentBattingTeam().getRuns()) + " runs."	:
								""));
	}
	private String getMatchOverDescription() {
		// Same checks as the inning-over screen, except that a chase which has passed the first
		// team's total is tested first.
		return (app.getCurrentBattingTeam().getRuns() > app.getFirstBattingTeam().getRuns() ?
					app.getCurrentBattingTeam().getName() + " has scored more runs than " + app.getFirstBattingTeam().getName() + ". The inning is over" :
					app.getCurrentBattingTeam().getWickets() == app.getMatch().getPlayersPerSide()-1 ?
							app.getCurrentBattingTeam().getName() + " has lost " + app.getCurrentBattingTeam().getWickets() + " wickets. The inning is over." :
							app.getCurrentBattingTeam().getBalls() == app.getMatch().getOversPerInning()*6 ?
									app.getCurrentBattingTeam().getName() + " has played " + app.getMatch().getOversPerInning() + " overs. The inning is over." :
									app.peekLastBall().getExtraType() == ExtraType.EndInning ?
										"Scorer decided to abruptly end the innings. The inning is over" :
										""); 
	}
	
	private String getBattingTeamDetails() {
		// Same runs/wickets/overs summary as the inning-over screen, taken from the current
		// batting team.
		return "Total: " + app.getCurrentBattingTeam().getRuns() + "/" + app.getCurrentBattingTeam().getWickets() + " in " + UIUtils.convertBallsToOversString(app.getCurrentBattingTeam().getBalls()) + " overs";
	}

	public void onUpload() {

		// Update the live scoring data
		LiveScoring.update(getActivity(), app);

		// Construct scorecard FO by combining balls, metadata and match format
		JSONObject fullScorecard = new JSONObject();
		JSONArray ballDetailsFO = getBallDetailsFO();
		// Each builder has already shown its own toast, so a null here just stops the upload
		// without another message.
		if (ballDetailsFO == null) {
			return;
		}
		JSONObject matchFormatFO = getMatchFormatFO();
		if (matchFormatFO == null) {
			return;
		}
		JSONObject metaDataFO = getMetadataFO();
		if (metaDataFO == null) {
			return;
		}
		try {
			// These three keys form the top level of the uploaded JSON string.
			fullScorecard.put("scorecardBalls", ballDetailsFO);
			fullScorecard.put("scorecardMetaData", metaDataFO);
			fullScorecard.put("matchFormat",
					matchFormatFO);
		} catch (Exception e) {
			Toast.makeText(
					getActivity().getApplicationContext(),
					"Something went wrong while constructing scorecard data to upload. Please try again",
					Toast.LENGTH_LONG).show();
			return;
		}

		// Upload the JSONObject to the server
		uploadScorecardOnServer(fullScorecard.toString());

	}
	
	/**
	 * Wraps the toss result. A null toss part makes the whole metadata null without a second
	 * toast.
	 */
	public JSONObject getMetadataFO() {
		JSONObject metadataFO = new JSONObject();

		try {
			JSONObject tossResultFO = getTossResultFO();
			if (tossResultFO == null) {
				metadataFO = null;
			} else {
				metadataFO.put("tossResult",
						tossResultFO);
				// With org.json, putting a null value removes the key, so matchResult is absent
				// and only tossResult is sent.
				metadataFO.put(
						"matchResult", null);
			}
		} catch (Exception e) {
			Toast.makeText(
					getActivity().getApplicationContext(),
					"Something went wrong while constructing metadata to upload. Please try again",
					Toast.LENGTH_LONG).show();
			metadataFO = null;
		}
		return metadataFO;
	}
}
