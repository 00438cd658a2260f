/*
 * Shows the end-of-over screen with the batting score, both batsmen and the last bowler, and lets
 * the scorer pick the next over's bowler and the batsman on strike. Done rejects a bowler who
 * bowled the last recorded ball or who is a common player tied to the other team. It asks for
 * confirmation when the chosen striker differs from the one the last ball implies. Only then does
 * moveForwardWithUserChoice update the shared application state and replace the container with the
 * ball-by-ball fragment. The undo button is routed to onUndoLastBall.
 */
package com.rentevan;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.LiveScoring;
import com.rentevan.impl.Player;
import com.rentevan.impl.Team;

import java.util.ArrayList;
import java.util.List;

public class ScoringEngineNextOverFragment extends ScoringEngineFragmentBase implements View.OnClickListener {

	/**
	 * Holds the two current batsmen, with the runner at index 0 and the striker at index 1;
	 * onNextOverDone indexes it with the striker spinner's position.
	 */
	List<Player> strikerPossiblePlayers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached so the view setup and click handlers can read and change the shared match state.
		app = (CricFiApplication) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout that is going to be shown
		View view = inflater.inflate(R.layout.scoring_engine_next_over_fragment, container, false);

		// Show batting/bowling labels
		TextView textBattingTeamName = (TextView) view.findViewById(R.id.textBattingTeamName);
		textBattingTeamName.setText(app.getCurrentBattingTeam().getName());
		TextView textBattingTeamDetails = (TextView) view.findViewById(R.id.textBattingTeamDetails);
		textBattingTeamDetails.setText(getTeamDetails(app.getCurrentBattingTeam()));
		TextView textStrikerName = (TextView) view.findViewById(R.id.textStrikerName);
		textStrikerName.setText(app.getStriker().getName());
		TextView textStrikerDetails = (TextView) view.findViewById(R.id.textStrikerDetails);
		textStrikerDetails.setText(getBatsmanDetails(app.getStriker()));
		TextView textRunnerName = (TextView) view.findViewById(R.id.textRunnerName);
		textRunnerName.setText(app.getRunner().getName());
		TextView textRunnerDetails = (TextView) view.findViewById(R.id.textRunnerDetails);
		textRunnerDetails.setText(getBatsmanDetails(app.getRunner()));
		TextView textBowlerName = (TextView) view.findViewById(R.id.textBowlerName);
		textBowlerName.setText(app.getBowler().getName());
		TextView textBowlerDetails = (TextView) view.findViewById(R.id.textBowlerDetails);
		textBowlerDetails.setText(getBowlerDetails(app.getBowler()));

		// Setup bowler spinner
		ArrayAdapter<Player> adapterBowler = new ArrayAdapter<Player>(getActivity(), android.R.layout.simple_spinner_item, app.getCurrentBowlingTeam()
				.getPlayers());
		// The adapter wraps the bowling team's player list in its own order, so a spinner position
		// is also an index into getPlayers().
		Spinner spinnerBowler = (Spinner) view.findViewById(R.id.spinnerBowlerInNextOver);
		spinnerBowler.setAdapter(adapterBowler);

		// Setup striker spinner
		strikerPossiblePlayers = new ArrayList<Player>();
		// The runner goes first, so the spinner's default selection at position 0 is the batsman
		// who was not on strike for the last ball.
		strikerPossiblePlayers.add(app.getRunner());
		strikerPossiblePlayers.add(app.getStriker());
		ArrayAdapter<Player> adapterStriker = new ArrayAdapter<Player>(getActivity(), android.R.layout.simple_spinner_item, strikerPossiblePlayers);
		Spinner spinnerStriker = (Spinner) view.findViewById(R.id.spinnerStrikerInNextOver);
		spinnerStriker.setAdapter(adapterStriker);

		// Add event handler on done button
		Button buttonNextOverDone = (Button) view.findViewById(R.id.buttonNextOverDone);
		buttonNextOverDone.setOnClickListener(this);

		// button for Undo last ball(push forward) button functionality
		Button buttonUndoButton = (Button) view.findViewById(R.id.buttonUndoLastBall);
		buttonUndoButton.setOnClickListener(this);

		setupBackButtonListener(view);

		// Return the layout to be shown
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonUndoLastBall:
			onUndoLastBall();
			break;
		case R.id.buttonNextOverDone:
			onNextOverDone();
			break;
		default:
			break;
		}
	}

	public void onNextOverDone() {
		// get on strike batsman position
		Spinner spinnerStriker = (Spinner) getView().findViewById(R.id.spinnerStrikerInNextOver);
		int strikerPosition = spinnerStriker.getSelectedItemPosition();
		// With exactly two batsmen the runner is the other index: 0 gives 1, and 1 gives 0.
		int runnerPosition = strikerPosition == 0 ? 1 : 0;

		// check if the selected bowler is not same as the bowler of last ball
		Spinner spinnerBowler = (Spinner) getView().findViewById(R.id.spinnerBowlerInNextOver);
		// Reads straight from the team list rather than the adapter; this works only while both
		// share the same order.
		final Player selectedBowler = app.getCurrentBowlingTeam().getPlayers().get(spinnerBowler.getSelectedItemPosition());

		// check if the selected bowler more than one consecutive over
		if (selectedBowler.getId().equals(app.peekLastBall().getBowlerId())) {
			// Equal ids mean this bowler delivered the last recorded ball. Nothing is saved and
			// the screen stays open for another choice.
			Toast.makeText(getActivity().getApplicationContext(), "Same player can not bowl consecutive overs", Toast.LENGTH_LONG).show();
		}
		// check if the selected bowler is not the player of one of the teams
		else if (app.getPlayerIdToTeamIdMapForCommonPlayers().containsKey(selectedBowler.getId())
				&& !app.getPlayerIdToTeamIdMapForCommonPlayers().get(selectedBowler.getId()).equals("")
				&& !app.getPlayerIdToTeamIdMapForCommonPlayers().get(selectedBowler.getId()).equals(app.getCurrentBowlingTeam().getId())) {
			// A common player is refused only when mapped to a non-empty team id that is not the
			// bowling team's. A missing key or an empty id leaves the choice open.
			Toast.makeText(getActivity().getApplicationContext(), "Selected Bowler can not play for both teams in the same match", Toast.LENGTH_LONG)
					.show();
		} else {
			// check if the user has selected the correct striker
			String probableStrikerInNextOver;
			// If the last ball's switchStriker() is true, its striker id is the expected striker;
			// otherwise its runner id is.
			if (app.peekLastBall().switchStriker())
				probableStrikerInNextOver = app.peekLastBall().getStrikerId();
			else
				probableStrikerInNextOver = app.peekLastBall().getRunnerId();
			// On a mismatch, Yes proceeds with the user's choice and No closes the dialog with
			// nothing changed, so the scorer can pick again.
			if (!probableStrikerInNextOver.equals(strikerPossiblePlayers.get(strikerPosition).getId())) {
				// // Get confirmation from user in case of not correct
				final int finalRunnerPosition = runnerPosition;
				new AlertDialog.Builder(getActivity())
				.setTitle("Striker Confirmation")
				.setMessage("The selected striker looks incorrect. Are you sure?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								moveForwardWithUserChoice(strikerPosition, finalRunnerPosition, selectedBowler);
							}
						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// // Do nothing at this point. Retry user input.
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
			} else {
				moveForwardWithUserChoice(strikerPosition, runnerPosition, selectedBowler);
			}

		}
	}

	public void moveForwardWithUserChoice(int strikerPosition, int runnerPosition, Player selectedBowler) {
		// Runs before the setters below, so it sees the striker, runner and bowler from the over
		// just finished.
		LiveScoring.update(getActivity(), app);
		app.setStriker(strikerPossiblePlayers.get(strikerPosition));
		app.setRunner(strikerPossiblePlayers.get(runnerPosition));
		app.setBowler(selectedBowler);
		// Both per-over counters are zeroed so the new over counts its legal and non-legal
		// deliveries from nothing.
		app.setTotalBallsInCurrentOver(0);
		app.setTotalNonBallsInCurrentOver(0);
		app.setSwitchScoringEngineView(false);
		// Create new fragment and transaction
		Fragment ballByBallFragment = new ScoringEngineBallByBallFragment();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();

		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.fragment_container, ballByBallFragment);
		// Keeps this screen on the back stack, so Back returns here instead of leaving the scoring
		// flow.
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();
	}

	private String getBatsmanDetails(Player player) {
		String details = "";
		// For example, 23 runs off 18 balls with 2 fours and 1 six gives "23 (18)   2x4  1x6",
		// with three spaces after the bracket.
		details += player.getRunScored() + " (" + player.getBallfaced() + ") ";
		details += "  " + player.getFourHit() + "x4";
		details += "  " + player.getSixHit() + "x6";
		return details;
	}

	private String getBowlerDetails(Player player) {
		String details = "";
		// Runs given come before wickets, so 34 runs for 2 wickets starts as "34/2", followed by
		// the overs and the extras.
		details += player.getRunGiven() + "/" + player.getWicketTaken();
		details += " in " + UIUtils.convertBallsToOversString(player.getBallBowled()) + " overs.";
		details += " Extra: " + player.getExtraGiven();
		return details;
	}

	private String getTeamDetails(Team team) {
		String details = "";
		// Reads runs before wickets, so 120 runs for 4 wickets starts as "120/4", followed by the
		// overs text.
		details += team.getRuns() + "/" + team.getWickets();
		details += " in " + UIUtils.convertBallsToOversString(team.getBalls()) + " overs";
		return details;
	}

}
