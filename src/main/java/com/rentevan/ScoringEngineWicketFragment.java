/*
 * Records a dismissal on the current ball. onCreateView fills spinners for the batsman out
 * (striker or runner), the wicket type, two fielders, the extra type and the extra runs, and
 * leaves all but the batsman and wicket type disabled. Choosing a wicket type runs onItemSelected,
 * which enables the controls that type uses and rebuilds the extra-type list; a dismissal handed
 * back in the arguments is reselected by onViewCreated and onItemSelected. onWicketDone reads only
 * the enabled controls and maps spinner positions back into the lists that back the adapters. It
 * then validates, saves a BallDetail and swaps in the ball-by-ball screen.
 */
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
import android.widget.CheckBox;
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

public class ScoringEngineWicketFragment extends ScoringEngineFragmentBase
	implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * onWicketDone maps the positions chosen in the spinners back into these lists, so each list
	 * must keep the order its adapter shows.
	 */
	List<Player> possibleBatsmanForOut;
	/**
	 * Rebuilt only for Stumped, RunOut, HandledBall and ObstructionToField; other types leave the
	 * old list but disable the extra-type spinner, so the list is read only while that spinner is
	 * enabled.
	 */
	List<ExtraType> possibleExtraTypes;
	/**
	 * Index 0 holds the "Select" placeholder, so a second fielder is optional and real players
	 * start at index 1.
	 */
	List<Player> possibleSecondFielders;
	/**
	 * Set by each wicket-type selection and checked by onWicketDone; it stays null until the
	 * spinner first reports a selection.
	 */
	WicketType wicketType;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handlers read the striker, runner and bowling team from this application object, so
        // it must be set before onCreateView runs.
        app = (CricFiApplication) getActivity().getApplication();
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.scoring_engine_wicket_fragment, container, false);
    	// The striker is added first, so position 0 is the striker and position 1 the runner.
    	possibleBatsmanForOut = new ArrayList<Player>();
    	possibleBatsmanForOut.add(app.getStriker());
    	possibleBatsmanForOut.add(app.getRunner());
    	ArrayAdapter<Player> adapterBatsman = new ArrayAdapter<Player>(getActivity(), 
    			android.R.layout.simple_spinner_item, possibleBatsmanForOut);
    	Spinner spinnerBatsman = (Spinner) view.findViewById(R.id.spinnerWicketBatsman);
    	spinnerBatsman.setAdapter(adapterBatsman);
    	
    	ArrayAdapter<WicketType> adapterWicketType = new ArrayAdapter<WicketType>(getActivity(), 
    			android.R.layout.simple_spinner_item, WicketType.values());
    	Spinner spinnerWicketType = (Spinner) view.findViewById(R.id.spinnerWicketType);
    	spinnerWicketType.setAdapter(adapterWicketType);
    	// The extra-type spinner shares this listener; onItemSelected tells the two apart by view
    	// id.
    	spinnerWicketType.setOnItemSelectedListener(this);
    	
    	ArrayAdapter<Player> adapterFielder1 = new ArrayAdapter<Player>(getActivity(),
    			android.R.layout.simple_spinner_item, app.getCurrentBowlingTeam().getPlayers());
    	Spinner spinnerFielder1 = (Spinner) view.findViewById(R.id.spinnerWicketFielder1);
    	spinnerFielder1.setAdapter(adapterFielder1);
    	// The fielder, extra and checkbox controls start disabled, and only the wicket-type
    	// branches in onItemSelected turn them on.
    	spinnerFielder1.setEnabled(false);
    	
    	// onWicketDone recognises this placeholder by its id and turns it back into no second
    	// fielder.
    	Player dummyPlayer = new Player("abcd", "Select");
    	possibleSecondFielders = new ArrayList<Player>();
    	possibleSecondFielders.add(0, dummyPlayer);
    	possibleSecondFielders.addAll(app.getCurrentBowlingTeam().getPlayers());
    	ArrayAdapter<Player> adapterFielder2 = new ArrayAdapter<Player>(getActivity(),
    			android.R.layout.simple_spinner_item, possibleSecondFielders);    
    	Spinner spinnerFielder2 = (Spinner) view.findViewById(R.id.spinnerWicketFielder2);
    	spinnerFielder2.setAdapter(adapterFielder2);
    	spinnerFielder2.setEnabled(false);
    	
    	// No adapter is set here; each wicket type that allows extras sets one with its own list.
    	Spinner spinnerExtraType = (Spinner) view.findViewById(R.id.spinnerWicketExtraType);
    	spinnerExtraType.setEnabled(false);
    	spinnerExtraType.setOnItemSelectedListener(this);
    	
    	TextView textWicketExtraRun = (TextView) view.findViewById(R.id.textWicketExtraRun);
    	textWicketExtraRun.setEnabled(false);
    	
    	CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkBoxWicket);
    	checkbox.setEnabled(false);
    	
    	// Positions equal values, so onWicketDone and onViewCreated use the position as the run
    	// count, 0 to 7.
    	Integer[] items = { 0, 1, 2, 3, 4, 5, 6, 7 };
		ArrayAdapter<Integer> adapterExtraRun = new ArrayAdapter<Integer>(getActivity(),
				android.R.layout.simple_spinner_item, items);
		Spinner spinnerExtraRun = (Spinner) view.findViewById(R.id.spinnerWicketExtraRun);
		spinnerExtraRun.setAdapter(adapterExtraRun);
		spinnerExtraRun.setEnabled(false);
    	
    	Button buttonWicketDone = (Button) view.findViewById(R.id.buttonWicketDone);
    	buttonWicketDone.setOnClickListener(this);
    	setupBackButtonListener(view);
    	return view;
    }

	/**
	 * Back on the next-batsman screen undoes the wicket and hands it here as arguments. The
	 * choices they name are selected, so the dismissal can be entered again as it was. This waits
	 * for the view, since selecting the wicket type runs onItemSelected, which reads getView(); the
	 * extra type is selected there, once its wicket type has listed the extras.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle args = getArguments();
		if (args == null) {
			return;
		}
		// selectPlayer leaves a spinner unchanged when no id matches, so a missing or null fielder
		// id keeps the default choice.
		selectPlayer((Spinner) view.findViewById(R.id.spinnerWicketBatsman), possibleBatsmanForOut, args.getString("outBatsmanId"));
		selectPlayer((Spinner) view.findViewById(R.id.spinnerWicketFielder1), app.getCurrentBowlingTeam().getPlayers(), args.getString("fielderId1"));
		selectPlayer((Spinner) view.findViewById(R.id.spinnerWicketFielder2), possibleSecondFielders, args.getString("fielderId2"));
		// The outType string is matched against getValue, and setSelection by ordinal works
		// because the adapter holds WicketType.values() in declaration order.
		for (WicketType type : WicketType.values()) {
			if (type.getValue().equals(args.getString("outType"))) {
				((Spinner) view.findViewById(R.id.spinnerWicketType)).setSelection(type.ordinal());
			}
		}
		// The run count is stored as a string and parsed straight into a position, since positions
		// equal values; without the key the spinner stays at 0.
		if (args.containsKey("extraRun")) {
			((Spinner) view.findViewById(R.id.spinnerWicketExtraRun)).setSelection(Integer.parseInt(args.getString("extraRun")));
		}
		((CheckBox) view.findViewById(R.id.checkBoxWicket)).setChecked(args.getBoolean("extraCount"));
	}

	/**
	 * Checks every id and selects the last match; a null playerId matches nothing because
	 * equals(null) is false.
	 */
	private void selectPlayer(Spinner spinner, List<Player> players, String playerId) {
		for (int i = 0; i < players.size(); i++) {
			if (players.get(i).getId().equals(playerId)) {
				spinner.setSelection(i);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Only the Done button registers this listener; other ids are ignored.
		switch(v.getId()) {
		case R.id.buttonWicketDone:
			onWicketDone();
			break;
		default:
			break;
		}	
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// Both the wicket-type and extra-type spinners report here; anything that is not the
		// extra-type spinner is treated as a wicket-type choice.
		Spinner spinner = (Spinner)parent;
		if (spinner.getId() == R.id.spinnerWicketExtraType) {
			ExtraType extraType = (ExtraType) parent.getItemAtPosition(pos);
			// onWicketDone reads the checkbox as whether extra runs go to the batsman. It is
			// usable only for a no-ball or no extra; for Wide, Bye or LegBye it is disabled and
			// counts as unchecked.
			if (extraType == ExtraType.NoBall || extraType == ExtraType.None ) {
				CheckBox checkbox = (CheckBox) this.getView().findViewById(R.id.checkBoxWicket);
				checkbox.setEnabled(true);
			} else {
				CheckBox checkbox = (CheckBox) this.getView().findViewById(R.id.checkBoxWicket);
				checkbox.setEnabled(false);
			}
		} else {
			wicketType = (WicketType) parent.getItemAtPosition(pos);
			// Stumped allows only None or Wide as the extra and one fielder, with no extra runs
			// and no second fielder.
			if (wicketType == WicketType.Stumped) {
				disableRunOutUIElements();
				possibleExtraTypes = new ArrayList<ExtraType>();
				possibleExtraTypes.add(ExtraType.None);
		    	possibleExtraTypes.add(ExtraType.Wide);
		    	ArrayAdapter<ExtraType> adapterExtraType = new ArrayAdapter<ExtraType>(getActivity(),
		    			android.R.layout.simple_spinner_item, possibleExtraTypes);
		    	Spinner spinnerExtraType = (Spinner) this.getView().findViewById(R.id.spinnerWicketExtraType);
		    	spinnerExtraType.setAdapter(adapterExtraType);
		    	spinnerExtraType.setEnabled(true);
		    	Spinner spinnerFielder1 = (Spinner) this.getView().findViewById(R.id.spinnerWicketFielder1);
		    	spinnerFielder1.setEnabled(true);
			} else if (wicketType == WicketType.CatchOut) {
				disableRunOutUIElements();
		    	Spinner spinnerFielder1 = (Spinner) this.getView().findViewById(R.id.spinnerWicketFielder1);
		    	spinnerFielder1.setEnabled(true);
			}  else if (wicketType == WicketType.RunOut) {
				possibleExtraTypes = new ArrayList<ExtraType>();
				possibleExtraTypes.add(ExtraType.None);
		    	possibleExtraTypes.add(ExtraType.Wide);
		    	possibleExtraTypes.add(ExtraType.Bye);
		    	possibleExtraTypes.add(ExtraType.LegBye);
		    	possibleExtraTypes.add(ExtraType.NoBall);
		    	ArrayAdapter<ExtraType> adapterExtraType = new ArrayAdapter<ExtraType>(getActivity(),
		    			android.R.layout.simple_spinner_item, possibleExtraTypes);
		    	Spinner spinnerExtraType = (Spinner) this.getView().findViewById(R.id.spinnerWicketExtraType);
		    	spinnerExtraType.setAdapter(adapterExtraType);
		    	spinnerExtraType.setEnabled(true);
		    	Spinner spinnerExtraRun = (Spinner) this.getView().findViewById(R.id.spinnerWicketExtraRun);
		    	spinnerExtraRun.setEnabled(true);
		    	Spinner spinnerFielder1 = (Spinner) this.getView().findViewById(R.id.spinnerWicketFielder1);
		    	spinnerFielder1.setEnabled(true);
		    	Spinner spinnerFielder2 = (Spinner) this.getView().findViewById(R.id.spinnerWicketFielder2);
		    	spinnerFielder2.setEnabled(true);
			} else if (wicketType == WicketType.HandledBall || 
					wicketType == WicketType.ObstructionToField) {
				disableRunOutUIElements();
				possibleExtraTypes = new ArrayList<ExtraType>();
				possibleExtraTypes.add(ExtraType.None);
		    	possibleExtraTypes.add(ExtraType.Wide);
		    	possibleExtraTypes.add(ExtraType.Bye);
		    	possibleExtraTypes.add(ExtraType.LegBye);
		    	possibleExtraTypes.add(ExtraType.NoBall);
		    	ArrayAdapter<ExtraType> adapterExtraType = new ArrayAdapter<ExtraType>(getActivity(),
		    			android.R.layout.simple_spinner_item, possibleExtraTypes);
		    	Spinner spinnerExtraType = (Spinner) this.getView().findViewById(R.id.spinnerWicketExtraType);
		    	spinnerExtraType.setAdapter(adapterExtraType);
		    	spinnerExtraType.setEnabled(true);
		    	Spinner spinnerExtraRun = (Spinner) this.getView().findViewById(R.id.spinnerWicketExtraRun);
		    	spinnerExtraRun.setEnabled(true);
			} else {
				disableRunOutUIElements();
			}
			// A wicket handed back by the next-batsman screen gets its extra again whenever its
			// wicket type has listed the extras.
			Spinner spinnerExtraType = (Spinner) this.getView().findViewById(R.id.spinnerWicketExtraType);
			Bundle args = getArguments();
			// Restores the extra only when the chosen type equals the saved outType, so switching
			// to another type does not pull in the old extra. It also needs this branch to have
			// enabled the spinner, since possibleExtraTypes may otherwise be stale.
			if (args != null && wicketType.getValue().equals(args.getString("outType")) && spinnerExtraType.isEnabled()) {
				for (int i = 0; i < possibleExtraTypes.size(); i++) {
					if (possibleExtraTypes.get(i).getValue().equals(args.getString("extraType"))) {
						spinnerExtraType.setSelection(i);
					}
				}
			}
		}
	}

	/**
	 * Turns off every control except the batsman and wicket type; the branches call it first and
	 * then re-enable what they need, so that order matters.
	 */
	public void disableRunOutUIElements() {
		Spinner spinnerExtraType = (Spinner) this.getView().findViewById(R.id.spinnerWicketExtraType);
    	spinnerExtraType.setEnabled(false);
    	Spinner spinnerExtraRun = (Spinner) this.getView().findViewById(R.id.spinnerWicketExtraRun);
    	spinnerExtraRun.setEnabled(false);
    	Spinner spinnerFielder1 = (Spinner) this.getView().findViewById(R.id.spinnerWicketFielder1);
    	spinnerFielder1.setEnabled(false);
    	Spinner spinnerFielder2 = (Spinner) this.getView().findViewById(R.id.spinnerWicketFielder2);
    	spinnerFielder2.setEnabled(false);
    	CheckBox checkbox = (CheckBox) this.getView().findViewById(R.id.checkBoxWicket);
    	checkbox.setEnabled(false);
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * Builds the ball's run count from the enabled controls: a Wide or NoBall adds one, then the
	 * extra-run position is added. A run out off a no-ball with 2 extra runs gives 1 + 2 = 3; a
	 * stumping off a wide gives 1, because the extra-run spinner is disabled for Stumped. The
	 * checks run in order, and the first failure shows a toast and saves nothing.
	 */
	public void onWicketDone() {
		Spinner spinnerBatsman = (Spinner) this.getView().findViewById(R.id.spinnerWicketBatsman);
		int outBatsmanPosition = spinnerBatsman.getSelectedItemPosition();
		// Position 0 is the striker and position 1 the runner, matching the order built in
		// onCreateView.
		Player outBatsman = possibleBatsmanForOut.get(outBatsmanPosition);
		String fielder1Id = null;
		Player fielder1 = null; 
		Spinner spinnerFielder1 = (Spinner) this.getView().findViewById(R.id.spinnerWicketFielder1);
		// A disabled fielder spinner means the wicket type takes no fielder, so fielder1 stays
		// null.
		if (spinnerFielder1.isEnabled()) {
	    	int fielderPosition1 = spinnerFielder1.getSelectedItemPosition();
	    	// The adapter is backed by this same player list, so the position indexes it directly.
	    	fielder1 = app.getCurrentBowlingTeam().getPlayers().get(fielderPosition1);
		}
		String fielder2Id = null;
		Player fielder2 = null;
		Spinner spinnerFielder2 = (Spinner) this.getView().findViewById(R.id.spinnerWicketFielder2);
		if (spinnerFielder2.isEnabled()) {
	    	int fielderPosition2 = spinnerFielder2.getSelectedItemPosition();
	    	fielder2 = possibleSecondFielders.get(fielderPosition2);
	    	// The placeholder at index 0 means no second fielder.
	    	if (fielder2.getId().equals("abcd")) { //dummy select item
	    		fielder2 = null;
	    	}
		}
		byte run = 0;
		ExtraType extraType = ExtraType.None;
		Spinner spinnerExtraType = (Spinner) this.getView().findViewById(R.id.spinnerWicketExtraType);
		if (spinnerExtraType.isEnabled()) {
			int extraTypePosition = spinnerExtraType.getSelectedItemPosition();
			extraType = possibleExtraTypes.get(extraTypePosition);
			if (extraType == ExtraType.Wide || extraType == ExtraType.NoBall) {
				run++;
			}
		}
		Spinner spinnerExtraRun = (Spinner) this.getView().findViewById(R.id.spinnerWicketExtraRun);
		if (spinnerExtraRun.isEnabled()) {
			// The position equals the run count; the largest, 7, fits in a byte, and with a Wide
			// or NoBall the total reaches at most 8.
			byte extraRun = (byte) spinnerExtraRun.getSelectedItemPosition();
			run += extraRun;
		}
		// None means no real type was chosen; RetiredHurt and TimeOut are refused here and sent to
		// the context menu.
		if (wicketType == WicketType.None) {
			Toast.makeText(getActivity().getApplicationContext(), "Please select a valid wicket type", Toast.LENGTH_LONG).show();
		} else if (wicketType == WicketType.RetiredHurt) {
			Toast.makeText(getActivity().getApplicationContext(), "For retired hurt use context menu", Toast.LENGTH_LONG).show();
		} else if (wicketType == WicketType.TimeOut) {
			Toast.makeText(getActivity().getApplicationContext(), "For time out use context menu", Toast.LENGTH_LONG).show();
		} else if ( (wicketType == WicketType.Bowled ||
				wicketType == WicketType.CatchOut ||
				wicketType == WicketType.Stumped ||
				wicketType == WicketType.HitWicket ||
				wicketType == WicketType.LBW) &&
				outBatsman != app.getStriker() ) {
			// Bowled, CatchOut, Stumped, HitWicket and LBW can dismiss only the striker; the out
			// batsman is compared by reference with app.getStriker().
			Toast.makeText(getActivity().getApplicationContext(), 
					"Only Striker can get out by "+ wicketType.getValue(), Toast.LENGTH_LONG).show();
		} else if (fielder1 != null &&
				fielder2 != null &&
				fielder1 == fielder2) {
			// The two fielders are compared by reference; both come from the bowling team's player
			// list.
			Toast.makeText(getActivity().getApplicationContext(), 
					"Fielder1 and Fielder2 can not be the same person", Toast.LENGTH_LONG).show();
		} else {
			if (fielder1 != null) {
				fielder1Id = fielder1.getId();
			}
			if (fielder2 != null) {
				fielder2Id = fielder2.getId();
			}
			boolean extraRunCountTowardsBatsman = false;
			CheckBox checkbox = (CheckBox) this.getView().findViewById(R.id.checkBoxWicket);
			// A disabled checkbox counts as false, even if it was ticked under an earlier extra
			// type.
			if (checkbox.isEnabled()) {
				extraRunCountTowardsBatsman = checkbox.isChecked();
			}
			BallDetail currentBallDetail = new BallDetail(app, run, wicketType, extraType, extraRunCountTowardsBatsman, 
					outBatsman.getId(), fielder1Id, fielder2Id);
			long id = currentBallDetail.saveToDB(getActivity().getApplicationContext(), 
					(CricFiApplication) getActivity().getApplication());
			
			// saveToDB returning -1 is treated as a failed save; app state and the screen are left
			// unchanged, so Done can be tapped again.
			if (id == -1) {
				Toast.makeText(getActivity().getApplicationContext(), "Balls details can not be saved to db. Try again",
						Toast.LENGTH_LONG).show();
			} else {
				app.updateObjects(currentBallDetail);
				// The ball-by-ball screen's check decides what follows: innings or match over when
				// this wicket ends them, otherwise the next batsman.
				app.setSwitchScoringEngineView(true);
				Fragment ballByBallFragment = new ScoringEngineBallByBallFragment();
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				
				transaction.replace(R.id.fragment_container, ballByBallFragment);
				// Back from the ball-by-ball screen pops this transaction and returns to this
				// wicket form.
				transaction.addToBackStack(null);

				transaction.commit();
			}
		}
	}

}
