package com.rentevan;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rentevan.impl.BallDetail;
import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.ExtraType;

/**
 * Records penalty runs as an extra of type Penalty, then returns to ball-by-ball scoring.
 */
public class ScoringEnginePenaltyFragment extends ScoringEngineFragmentBase implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (CricFiApplication) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout that is going to be shown
		View view = inflater.inflate(R.layout.scoring_engine_penalty_fragment, container, false);

		// // grab focus from edittext and make it available
		EditText penaltyTextbox = (EditText) view.findViewById(R.id.editTextPenalty);
		penaltyTextbox.setFocusable(true);
		penaltyTextbox.requestFocus();

		// Add event handler on done button
		Button buttonPenaltyDone = (Button) view.findViewById(R.id.buttonPenaltyDone);
		buttonPenaltyDone.setOnClickListener(this);

		setupBackButtonListener(view);

		// Return the layout to be shown
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonPenaltyDone:
			onPenaltyDone();
			break;
		default:
			break;
		}
	}

	public void onPenaltyDone() {
		EditText penaltyTextbox = (EditText) getView().findViewById(R.id.editTextPenalty);
		String penaltyRuns = penaltyTextbox.getText().toString();
		// The text must be a whole number in the byte range -128 to 127 to parse; anything else is
		// turned away with a toast and the screen stays.
		byte run;
		try {
			run = Byte.parseByte(penaltyRuns);
		} catch (NumberFormatException e) {
			Toast.makeText(getActivity().getApplicationContext(), "Penalty runs must be a number up to 127", Toast.LENGTH_LONG).show();
			return;
		}
		BallDetail penaltyDetail = new BallDetail(app, run,ExtraType.Penalty, false, false, false);

		// The row is stored before updateObjects, so in-memory totals change only after a
		// successful save. -1 means the save failed and the screen stays for another try.
		long penaltyDetailId = penaltyDetail.saveToDB(getActivity().getApplicationContext(), (CricFiApplication) getActivity().getApplication());
		if (penaltyDetailId == -1) {
			Toast.makeText(getActivity().getApplicationContext(), "Balls details can not be saved to db. Try again", Toast.LENGTH_LONG).show();
		} else {

			// update data structure with current ball
			app.updateObjects(penaltyDetail);

			// Tell app that view needs to be refreshed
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

}
