package com.rentevan;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevan.impl.BallDetail;
import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.ExtraType;
import com.rentevan.impl.Player;
import com.rentevan.impl.WicketType;

import java.util.ArrayList;
import java.util.List;

/**
 * Dismisses one of the current pair without a delivery, as either retired hurt or timed out. The
 * "case" argument chooses which, then the user goes on to pick the next batsman.
 */
public class ScoringEngineRetiredHurtFragment extends ScoringEngineFragmentBase implements View.OnClickListener {

	List<Player> retiredHurtPossiblePlayers;
	String caseType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (CricFiApplication) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout that is going to be shown
		View view = inflater.inflate(R.layout.scoring_engine_retired_hurt_fragment, container, false);

		// get type of call for this exception
		Bundle args = getArguments();
		// Without a "case" argument, caseType keeps its current value. Both the header and the
		// recorded out type depend on it.
		if (args != null && args.containsKey("case")) {
			caseType = args.getString("case");
		}

		// create a new list of possible players which can be retired hurt <on strike, runner>
		retiredHurtPossiblePlayers = new ArrayList<Player>();
		// Index 0 is the striker and index 1 the runner. The spinner position maps straight into
		// this list.
		retiredHurtPossiblePlayers.add(app.getStriker());
		retiredHurtPossiblePlayers.add(app.getRunner());

		// construct adapter that will consist the list data from the list
		ArrayAdapter<Player> adapterRetiredHurt = new ArrayAdapter<Player>(getActivity(), android.R.layout.simple_spinner_item,
				retiredHurtPossiblePlayers);

		// set adapter to the spinner for retired hurt batsman
		Spinner spinnerRetired = (Spinner) view.findViewById(R.id.spinnerRetiredBatsman);
		spinnerRetired.setAdapter(adapterRetiredHurt);

		Button buttonRetiredHurtDone = (Button) view.findViewById(R.id.buttonRetiredHurtDone);
		buttonRetiredHurtDone.setOnClickListener(this);

		TextView headerText = (TextView) view.findViewById(R.id.textRetiredHurt);
		// Any other case value leaves the header text from the layout.
		if (caseType.equals("retiredHurt"))
			headerText.setText("Retired Hurt");
		else if (caseType.equals("timedOut"))
			headerText.setText("Timed Out");

		setupBackButtonListener(view);

		// Return the layout to be shown
		return view;
	}

	// callback for button click
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonRetiredHurtDone:
			onRetiredHurtDone();
			break;
		default:
			break;
		}
	}

	public void onRetiredHurtDone() {
		// get retired hurt batsman position
		Spinner spinnerRetiredBatsman = (Spinner) getView().findViewById(R.id.spinnerRetiredBatsman);
		int retiredBatsmanPosition = spinnerRetiredBatsman.getSelectedItemPosition();
		Player outBatsman = retiredHurtPossiblePlayers.get(retiredBatsmanPosition);

		// create a new ball detail
		BallDetail currentBallDetail = null;
		// Zero runs and no extra. Only the out type differs between the two cases, and the out
		// batsman comes from the selection.
		if (caseType.equals("retiredHurt"))
			currentBallDetail = new BallDetail(app, (byte) 0, WicketType.RetiredHurt, ExtraType.None, false, outBatsman.getId(), null, null);
		else if (caseType.equals("timedOut"))
			currentBallDetail = new BallDetail(app, (byte) 0, WicketType.TimeOut, ExtraType.None, false, outBatsman.getId(), null, null);

		// save data to db
		long ballDetailId = currentBallDetail.saveToDB(getActivity().getApplicationContext(), (CricFiApplication) getActivity().getApplication());

		// -1 means the save failed, so nothing in memory is updated and the user can retry from
		// this screen.
		if (ballDetailId == -1) {
			Toast.makeText(getActivity().getApplicationContext(), "Balls details can not be saved to db. Try again", Toast.LENGTH_LONG).show();
		} else {

			// update data structure with current ball
			app.updateObjects(currentBallDetail);

			// Ball by ball decides what follows: the inning-over or match-over screen when a
			// timed-out batsman ends the innings, otherwise the next-batsman screen.
			app.setSwitchScoringEngineView(true);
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

}
