package com.rentevan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rentevan.impl.ExtraType;

/** Dialog on Scoring Engine screen to allow entry of runs for penalty */
public class PenaltyDialogFragment extends DialogFragment {

	public static PenaltyDialogFragment newInstance() {
		return new PenaltyDialogFragment();
	}
	
	/*
	 * The system calls this to get the DialogFragment's layout, regardless
	 * of whether it's being displayed as a dialog or an embedded fragment.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Inflate the layout to use as dialog or embedded fragment
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.penalty_dialog, null);

		return new AlertDialog.Builder(getActivity())
		.setView(dialogView)
		.setTitle("Penalty")
		.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Handler for OK button
				EditText penaltyTextbox = (EditText)getDialog().findViewById(R.id.editTextPenalty);
				String penaltyRuns = penaltyTextbox.getText().toString();
				// Empty or non-numeric input, or a value outside -128 to 127, is turned away with a
				// toast and nothing is recorded.
				byte run;
				try {
					run = Byte.parseByte(penaltyRuns);
				} catch (NumberFormatException e) {
					Toast.makeText(getActivity().getApplicationContext(), "Penalty runs must be a number up to 127", Toast.LENGTH_LONG).show();
					return;
				}
                // The caller must have set a ScoringEngineBallByBallFragment as the target
                // fragment. The extra type is set before onClickRun so the runs are recorded as a
                // penalty.
                ScoringEngineBallByBallFragment fragment = (ScoringEngineBallByBallFragment) getTargetFragment();
				fragment.setExtraType(ExtraType.Penalty);
                fragment.onClickRun (run, false, false, false);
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
