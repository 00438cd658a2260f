/*
 * Dialog that asks for the runs scored on a no ball and whether they count toward the batsman,
 * then reports the choice to its target fragment, which must be a ScoringEngineBallByBallFragment.
 */
package com.rentevan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.rentevan.impl.ExtraType;

public class NoBallDialogFragment extends DialogFragment {

	public NoBallDialogFragment() {
	}

	public static NoBallDialogFragment newInstance() {
		return new NoBallDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		View dialogView = getActivity().getLayoutInflater().inflate(
				R.layout.noball_dialog, null);

		// Initialize values for spinner to choose runs scored on no ball
		Integer[] items = new Integer[] { 0, 1, 2, 3, 4, 5, 6, 7 };
		// Spinner positions 0 to 7 hold the values 0 to 7 in order, so the selected position read
		// on OK equals the chosen run count.
		ArrayAdapter<Integer> adapterExtraRun = new ArrayAdapter<Integer>(
				getActivity(), android.R.layout.simple_spinner_item, items);
		Spinner spinnerExtraRun = (Spinner) dialogView
				.findViewById(R.id.spinnerNoBall);
		spinnerExtraRun.setAdapter(adapterExtraRun);

		return new AlertDialog.Builder(getActivity())
				.setView(dialogView)
				// Set Dialog Title
				.setTitle("No Ball")
				// Set Positive Button
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// Check which item is selected in the extra run
								// spinner
								Spinner spinnerExtraRun = (Spinner) getDialog().findViewById(R.id.spinnerNoBall);
								// The position is used directly as the run count, which depends on
								// the item order above.
								int extraRun = spinnerExtraRun
										.getSelectedItemPosition();

								CheckBox checkbox = (CheckBox) getDialog().findViewById(R.id.checkBoxNoBall);
								boolean runCountTowardsBatsman = checkbox
										.isChecked();
								
								// The cast fails with an exception unless the caller set a
								// ScoringEngineBallByBallFragment as the target.
								ScoringEngineBallByBallFragment fragment = (ScoringEngineBallByBallFragment) getTargetFragment();
								// The extra type is set before onClickRun so the run is recorded
								// as a no ball.
								fragment.setExtraType(ExtraType.NoBall);
								// Adds one to the chosen runs, so picking 2 passes 3; the last two
								// arguments are true only when 4 or 6 was picked.
								fragment.onClickRun(extraRun + 1,								
									runCountTowardsBatsman, extraRun == 4, extraRun == 6);
							}
						})
				.setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// do nothing
							}
						}).create();

	}

}
