package com.rentevan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.rentevan.db.CricFiDBHandler;
import com.rentevan.impl.BallDetail;
import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.Team;

import java.util.ArrayList;
import java.util.List;

public class ResetScoringDialogFragment extends DialogFragment {
	
	// show only those overs in which the given team has played 
	List<Integer> oversList = null;
	
	public static ResetScoringDialogFragment newInstance() {
		return new ResetScoringDialogFragment();
	}
	
	/*
	 * The system calls this to get the DialogFragment's layout, regardless
	 * of whether it's being displayed as a dialog or an embedded fragment.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final CricFiApplication app = (CricFiApplication)getActivity().getApplication();
		
		// Inflate the layout to use as dialog or embedded fragment
		final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.reset_scoring_dialog, null);

		final List<String> inningsList = new ArrayList<String>();
		// Innings are listed in order, so spinner position 0 is inning 1 and position 1 is inning
		// 2; the item listener and the OK handler rely on this. An inning is listed only once a
		// ball has been bowled in it, except that inning 1 is always listed during inning 2.
		if (app.getCurrentBattingTeam() == app.getFirstBattingTeam()) {
			if (app.getCurrentBattingTeam().getBalls() >= 1) {
				inningsList.add("Inning 1: " + app.getCurrentBattingTeam().getName());
			}
		} else{
			inningsList.add("Inning 1: " + app.getFirstBattingTeam().getName());
			if (app.getCurrentBattingTeam().getBalls() >= 1) {
				inningsList.add("Inning 2: " + app.getCurrentBattingTeam().getName());
			}
		}

		Spinner spinnerInning = (Spinner) dialogView.findViewById(R.id.spinnerResetInning);
		Spinner spinnerOvers = (Spinner) dialogView.findViewById(R.id.spinnerResetOver);
		// With no inning listed there is nothing to reset; OK then only applies the toss reset.
		if (inningsList.size() == 0) {
			spinnerInning.setEnabled(false);
			spinnerOvers.setEnabled(false);
		}
		ArrayAdapter<String> adapterInnings = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item,
				inningsList);
		spinnerInning.setAdapter(adapterInnings);
		spinnerInning.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				oversList = new ArrayList<Integer>();
				Spinner spinnerOvers = (Spinner) dialogView.findViewById(R.id.spinnerResetOver);

				// get the team for the given inning number 
				Team team;
				if (pos == 0) {
					team = app.getFirstBattingTeam();
				} else {
					team = app.getSecondBattingTeam();
				}

				// offer every over from the start of the inning up to
				// the team's current over
				int numberOfBalls = team.getBalls();
				// Example: 14 balls gives 14 / 6 = 2, so overs 0, 1 and 2 are offered, including
				// the partly bowled current over.
				int numberOfOvers = numberOfBalls /6;
				for (int i=0; i <= numberOfOvers; i++) {
					oversList.add(i);
				}

				ArrayAdapter<Integer> adapterOvers = new ArrayAdapter<Integer>(
						getActivity(), android.R.layout.simple_spinner_item,
						oversList);
				spinnerOvers.setAdapter(adapterOvers);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});

		return new AlertDialog.Builder(getActivity())
		.setView(dialogView)
		.setTitle("Reset Scoring")
		.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Handler for OK button

				CricFiDBHandler db = CricFiDBHandler.getInstance(getDialog().getContext());
				String battingTeamId;
				if (inningsList.size() != 0) {
					// first get the applicable innings and actually to which 
					// team user wants to make changes. in any case that 
					// information will come only after user chooses the team
					Spinner spinnerInnings = (Spinner)getDialog().findViewById(R.id.spinnerResetInning);
					int inningNumber = spinnerInnings.getSelectedItemPosition();
					if (inningNumber == 0) {
						battingTeamId = app.getFirstBattingTeam().getId();
					} else {
						battingTeamId = app.getSecondBattingTeam().getId();
					}

					Spinner spinnerOvers = (Spinner)getDialog().findViewById(R.id.spinnerResetOver);
					// The position equals the over number because oversList starts at 0 and steps
					// by 1.
					int over = spinnerOvers.getSelectedItemPosition();

					// now get all the balls and then determine when 
					// valid ball is hit 
					int balls = over * 6;
					List<BallDetail> ballDetails = db.getBallsOfInning(app.getMatch().getId(), battingTeamId);
					long ballId = 0;
					int validBallsDone = 0;
					for (BallDetail ball : ballDetails) {
						ballId = ball.getBallId();
						if (ball.doesCurrentBallCountForBowler()) validBallsDone++;
						if (validBallsDone >= balls) break;
					}

					// now get the ball id and delete all the 
					// balls from there 
					db.deleteBalls(app.getMatch().getId(), ballId, balls == 0);
				}

				// now reset toss by deleting match from db 
				CheckBox checkboxResetToss = (CheckBox)getDialog().findViewById(R.id.checkBoxResetToss);
				if (checkboxResetToss.isChecked()) {
					// Deleting the match record is how the toss is reset.
					db.deleteMatch(app.getMatch().getId());
				}

				// go back to the list of scheduled matches
				Intent intent = new Intent(getActivity(),
						ScheduledMatchActivity.class);
				// Shows all matches only when the match is not possibly in progress.
				intent.putExtra("showAll", !app.isPossiblyInProgress());
				startActivity(intent);	
			}
		})
		.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Handler for Cancel button
			}
		})		
		.create();
	}

}
