package com.rentevan;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.Player;
import com.rentevan.impl.WicketType;

import java.util.ArrayList;
import java.util.List;

/**
 * Shown after a batsman leaves. The user picks the incoming batsman, then which of the two batsmen
 * at the crease takes strike.
 */
public class ScoringEngineNextBatsmanFragment extends ScoringEngineFragmentBase implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	List<Player> possibleNextBatsman;
	List<Player> possibleOnStrikeBatsman;
	Player nextPlayerSelected;
	Player notOutBatsman;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (CricFiApplication) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout that is going to be shown
		View view = inflater.inflate(R.layout.scoring_engine_next_batsman_fragment, container, false);

		// Eligible players are those not out or retired hurt, so a retired batsman can come back.
		// The current pair is excluded. A common player counts only if unmapped, mapped to "", or
		// mapped to the batting team.
		possibleNextBatsman = new ArrayList<Player>();
		for (Player player : app.getCurrentBattingTeam().getPlayers()) {
			// consider those players who are either not out yet,
			// or those who are retired hurt previously(general case for all
			// teams of a tournament),
			// but exclude the on striker and runner.
			// and consider only the common players(in case of a tournament) or
			// the players of the current batting team(normal case).
			if ((player.getOutType() == WicketType.None || player.getOutType() == WicketType.RetiredHurt)
					&& player != app.getStriker()
					&& player != app.getRunner()
					&& (!app.getPlayerIdToTeamIdMapForCommonPlayers().containsKey(player.getId())
							|| app.getPlayerIdToTeamIdMapForCommonPlayers().get(player.getId()).equals("")
							|| app.getPlayerIdToTeamIdMapForCommonPlayers().get(player.getId()).equals(app.getCurrentBattingTeam().getId()))) {
				possibleNextBatsman.add(player);
			}
		}

		// spinner for possible next batsman
		ArrayAdapter<Player> adapterBatsman = new ArrayAdapter<Player>(getActivity(), android.R.layout.simple_spinner_item, possibleNextBatsman);
		Spinner spinnerBatsman = (Spinner) view.findViewById(R.id.spinnerNextBatsman);
		spinnerBatsman.setAdapter(adapterBatsman);
		spinnerBatsman.setOnItemSelectedListener(this);

		// button for next batsman done functionality
		Button buttonNextBatsmanDone = (Button) view.findViewById(R.id.buttonNextBatsmanDone);
		buttonNextBatsmanDone.setOnClickListener(this);

		setupBackButtonListener(view);

		// Return the layout to be shown
		return view;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// find the player who is selected as the next batsman
		nextPlayerSelected = (Player) parent.getItemAtPosition(pos);

		// Set the other possible list
		possibleOnStrikeBatsman = new ArrayList<Player>();
		// Order matters: index 0 is the new batsman and index 1 the surviving one.
		// onNextBatsmanDone reads these positions directly.
		possibleOnStrikeBatsman.add(nextPlayerSelected);
		// The survivor is whichever of striker and runner still has no out type. If the striker
		// was dismissed, the runner stays.
		if (app.getStriker().getOutType() == WicketType.None)
			notOutBatsman = app.getStriker();
		else
			notOutBatsman = app.getRunner();
		possibleOnStrikeBatsman.add(notOutBatsman);

		// adapter for on strike spinner
		ArrayAdapter<Player> adapterNextBatsmanOnStrike = new ArrayAdapter<Player>(getActivity(), android.R.layout.simple_spinner_item,
				possibleOnStrikeBatsman);
		// Rebuilt on every selection so the strike choice always pairs the currently chosen
		// batsman.
		Spinner spinnerNextBatsmanOnStrike = (Spinner) getView().findViewById(R.id.spinnerNextBatsmanOnStrike);
		spinnerNextBatsmanOnStrike.setAdapter(adapterNextBatsmanOnStrike);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Another interface callback
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonNextBatsmanDone:
			onNextBatsmanDone();
			break;
		default:
			break;
		}

	}

	public void onNextBatsmanDone() {
		// get on strike batsman position
		Spinner spinnerNextBatsmanOnStrike = (Spinner) getView().findViewById(R.id.spinnerNextBatsmanOnStrike);
		int strikerPosition = spinnerNextBatsmanOnStrike.getSelectedItemPosition();
		// The list always holds exactly two players, so the other index is the runner: 0 gives 1,
		// 1 gives 0.
		int runnerPosition = strikerPosition == 0 ? 1 : 0;

		// get on strike and runner
		Player striker = possibleOnStrikeBatsman.get(strikerPosition);
		Player runner = possibleOnStrikeBatsman.get(runnerPosition);

		app.setStriker(striker);
		app.setRunner(runner);

		// Set true here and after a penalty; the next-over screen sets it false before returning
		// to ball by ball.
		app.setSwitchScoringEngineView(true);

		// Create new fragment and transaction
		Fragment ballByBallFragment = new ScoringEngineBallByBallFragment();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();

		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.fragment_container, ballByBallFragment);
		transaction.addToBackStack(null);

		// Commit the transaction
		transaction.commit();
	}

}
