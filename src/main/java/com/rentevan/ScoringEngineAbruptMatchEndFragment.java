/*
 * Collects a manual result for a match that ends early and uploads it as one JSON scorecard. The
 * user picks a match status, a winner team and a margin type, and types a margin plus runs, overs
 * and wickets for each inning. Pressing Done calls onUpload, which builds the ball details, match
 * format, metadata and inning summaries in that order and stops at the first part that comes back
 * null. Validation failures show a Toast and return null, so nothing is sent. matchStatus is
 * shared state: getMatchResultFO sets it and getInningSummaryFO reads it, so the metadata has to
 * be built before the inning summaries.
 */
package com.rentevan;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.MatchResult;
import com.rentevan.impl.Team;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoringEngineAbruptMatchEndFragment extends ScoringEngineFragmentBase implements View.OnClickListener {
	
	/**
	 * Stays null until getMatchResultFO runs; while it is null, none of the status checks in
	 * getInningSummaryFO match, so that method does no validation.
	 */
	MatchResult matchStatus;
	private List<String> wonBy = new ArrayList<String>();  
	
	public ScoringEngineAbruptMatchEndFragment() {
	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Fragments get onCreate before onCreateView, so app is set before onCreateView reads
		// app.getTeams().
		app = (CricFiApplication) getActivity().getApplication();
		progress = new ProgressDialog(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//inflating the layout
		View view = inflater.inflate(R.layout.scoring_engine_abrupt_match_end_fragment, container, false);
			
		//this adapter will display the different status a match can have
		ArrayAdapter<MatchResult> adapterMatchResult =    
		        new ArrayAdapter<MatchResult>(getActivity(), android.R.layout.simple_spinner_item,   
		        		MatchResult.values());
		
		//setting the match statuses for the match status drop down
		Spinner spinnerMatchStatus = (Spinner) view.findViewById(R.id.spinnerMatchStatus);
		// The spinner lists MatchResult.values() in declaration order, which lets getMatchResultFO
		// cast the selected item straight back to MatchResult.
		spinnerMatchStatus.setAdapter(adapterMatchResult);
		
		//this adapter will display the teams participating
		ArrayAdapter<Team> adapterWinnerTeam = new ArrayAdapter<Team>(getActivity(), 
        android.R.layout.simple_spinner_item,   
        app.getTeams());
		
		//setting the teams for WinnerTeam drop down
		Spinner spinnerWinnerTeam = (Spinner) view.findViewById(R.id.spinnerWinnerTeam);
		// The adapter is backed by app.getTeams(), so a spinner position is also an index into
		// that list; getMatchResultFO relies on this to look up the winner's id.
		spinnerWinnerTeam.setAdapter(adapterWinnerTeam);
		// These are sent lowercased as matchResultType, so the server gets "runs" or "wickets".
		// The list is kept with the fragment, so a view made again starts it afresh.
		wonBy.clear();
		wonBy.add("Runs");
		wonBy.add("Wickets");
		
		ArrayAdapter<String> adapterWonBy = new ArrayAdapter<String>(getActivity(), 
        		android.R.layout.simple_spinner_item,   
        		wonBy);
				
		//setting the margin types for the won by drop down
		Spinner spinnerWonBy = (Spinner) view.findViewById(R.id.spinnerWonBy);
		spinnerWonBy.setAdapter(adapterWonBy);
		TextView team1Header = (TextView)view.findViewById(R.id.textEndMatchTeam1);
		// The headers need at least two teams. Index 0 labels the inning 1 fields and index 1
		// labels the inning 2 fields, matching the battingTeamID values sent in the inning
		// summaries.
		team1Header.setText(app.getTeams().get(0).getName());
		TextView team2Header = (TextView)view.findViewById(R.id.textEndMatchTeam2);
		team2Header.setText(app.getTeams().get(1).getName());
		
		//initializing the listener for the done button
		Button buttonAbruptMatchEndDone = (Button)view.findViewById(R.id.buttonAbruptMatchEndDone);
		buttonAbruptMatchEndDone.setOnClickListener(this);
		
		//initializing the back button
		setupBackButtonListener(view);
		
		return view;
	}
	
	//this method is triggered on clicking the done button
		@Override
		public void onClick(View v) {
			// Only the done button is handled; any other view id does nothing.
			switch(v.getId()) {
			 case R.id.buttonAbruptMatchEndDone:
				 onUpload();
				 break;
			 default:
				 break;
			}
		}
		
		/**
		 * A null part ends the upload quietly here, and the method that returned null is expected
		 * to have shown its own message. getMetadataFO must run before getInningSummaryFO, because
		 * it calls getMatchResultFO, which stores the selected status in matchStatus for the
		 * inning validation.
		 */
		public void onUpload() {
			JSONArray inningSummaries;
			JSONObject result = new JSONObject();
					
			//creating all the foundation objects required
			JSONArray ballDetailsFO = getBallDetailsFO();
			if (ballDetailsFO == null) {
				return;
			}
			JSONObject matchFormatFO = getMatchFormatFO();
			if (matchFormatFO == null) {
				return;
			}
			JSONObject metadataFO = getMetadataFO();
			if (metadataFO == null) {
				return;
			}
			inningSummaries = getInningSummaryFO();
			if (inningSummaries == null) {
				return;
			}
			
			// Any failure while assembling the four parts shows a Toast and cancels the upload.
			try {
				result.put("scorecardBalls", ballDetailsFO);
				result.put("scorecardMetaData",  metadataFO);
				result.put("inningSummaries", inningSummaries);
				result.put("matchFormat", matchFormatFO);
			} catch (Exception e) {
				Toast.makeText(this.getActivity().getApplicationContext(),"Something went wrong while constructing scorecard data to upload. Please try again",
				Toast.LENGTH_LONG).show();
				return;
			}
			// The server receives the whole scorecard as a single JSON string.
			uploadScorecardOnServer(result.toString());	
		}
		
		//this method returns a JSON array representing the inning summaries. Note this is a NULLABLE object,
		//null is returned when validation or construction fails
		public JSONArray getInningSummaryFO() {
			JSONArray inningSummaries = null;
			
			//both innings must be complete for decisive, drawn or tied matches
			if (
					((matchStatus == MatchResult.Decisive) ||
					(matchStatus == MatchResult.Draw) ||
					(matchStatus == MatchResult.Tie)) &&
					(validateInningDataComplete(true) == false)
			   ) { 
				return null;
			}
		
			// An abandoned match may leave an inning blank but not half filled. A status other
			// than Decisive, Draw, Tie or Abandoned skips validation entirely.
			if ((matchStatus == MatchResult.Abandoned) && (validateInningDataComplete(false) == false)) {
					return null;
			}
		
			// Element 0 holds inning 1 and element 1 holds inning 2.
			inningSummaries = new JSONArray();
					
			//reading the inning 1 totals from the UI
			EditText textTeam1Run = (EditText)getView().findViewById(R.id.textTeam1Run);
			// Runs and overs stay null when their box is blank, while wickets default to 0. With
			// org.json, putting a null value removes the key, so a blank inning is sent as only
			// battingTeamID and wickets 0.
			Integer team1Run = null;
			if ((textTeam1Run.getText() != null) &&
					(textTeam1Run.getText().toString().equals("") == false)) {
				team1Run = Integer.valueOf(textTeam1Run.getText().toString());
			}
						
			EditText textTeam1Overs = (EditText)getView().findViewById(R.id.textTeam1Overs);
			Float team1Overs = null;
			if ((textTeam1Overs.getText() != null) &&
				(textTeam1Overs.getText().toString().equals("") == false)) {
					// Overs are parsed as a float, so "19.4" becomes 19.4.
					team1Overs = Float.valueOf(textTeam1Overs.getText().toString());
			}
						
			EditText textTeam1Wickets = (EditText)getView().findViewById(R.id.textTeam1Wickets);
			Integer team1Wickets = 0;
			if ((textTeam1Wickets.getText() != null) &&
				(textTeam1Wickets.getText().toString().equals("") == false)) {
					team1Wickets = Integer.valueOf(textTeam1Wickets.getText().toString());
			}
					
			//inning 1 summary
			try {
				JSONObject inning1 = new JSONObject();
				// Team index 0 is always recorded as batting in inning 1.
				inning1.put("battingTeamID", app.getTeams().get(0).getId());
				inning1.put("runs", team1Run);
				inning1.put("overs", team1Overs);
				inning1.put("wickets", team1Wickets);
				inningSummaries.put(inning1);
			} catch (Exception e) {
				Toast.makeText(this.getActivity().getApplicationContext(),"Something went wrong while constructing inning 1 data to upload. Please try again",
				Toast.LENGTH_LONG).show();
				return null;
			}
					
			//reading the inning 2 totals from the UI
			EditText textTeam2Run = (EditText)getView().findViewById(R.id.textTeam2Run);
			Integer team2Run = null;
			if ((textTeam2Run.getText() != null) &&
					(textTeam2Run.getText().toString().equals("") == false)) {
				team2Run = Integer.valueOf(textTeam2Run.getText().toString());
			}
						
			EditText textTeam2Overs = (EditText)getView().findViewById(R.id.textTeam2Overs);
			Float team2Overs = null;
			if ((textTeam2Overs.getText() != null) &&
				(textTeam2Overs.getText().toString().equals("") == false)) {
					team2Overs = Float.valueOf(textTeam2Overs.getText().toString());
			}
						
			EditText textTeam2Wickets = (EditText)getView().findViewById(R.id.textTeam2Wickets);
			Integer team2Wickets = 0;
			if ((textTeam2Wickets.getText() != null) &&
				(textTeam2Wickets.getText().toString().equals("") == false)) {
					team2Wickets = Integer.valueOf(textTeam2Wickets.getText().toString());
			}
					
			//inning 2 summary
			try {
				JSONObject inning2 = new JSONObject();
				// Team index 1 is always recorded as batting in inning 2.
				inning2.put("battingTeamID", app.getTeams().get(1).getId());
				inning2.put("runs", team2Run);
				inning2.put("overs", team2Overs);
				inning2.put("wickets", team2Wickets);
				inningSummaries.put(inning2);
			} catch (Exception e) {
				Toast.makeText(this.getActivity().getApplicationContext(),"Something went wrong while constructing inning 2 data to upload. Please try again",
				Toast.LENGTH_LONG).show();
				return null;
			}
			
			return inningSummaries;
		}
		
		//this method returns the JSON object representing scoring sheet metadata
		//this method ONLY RETURNS match and toss result information. CALLER has to add inning summary to the json after calling this method
		//returns null on error
		public JSONObject getMetadataFO() {
			//constructing the metadata from toss and match result details
			JSONObject scorecardMetadata = new JSONObject();
			try {
				// Both results are built before the null check, so each can show its own error
				// message. Calling getMatchResultFO also updates matchStatus as a side effect.
				JSONObject tossResultFO = getTossResultFO();
				JSONObject matchResultFO = getMatchResultFO();
				
				//getTossResultFO handled the message throwing. All we need to check if we got toss result or not
				if ((tossResultFO == null) || (matchResultFO == null)) {
					return null;
				}
				
				//first put toss result and then match result to JSON
				scorecardMetadata.put("tossResult", tossResultFO);
				scorecardMetadata.put("matchResult", matchResultFO);
			} catch (Exception e) {
				Toast.makeText(this.getActivity().getApplicationContext(),"Something went wrong while constructing metadata to upload. Please try again",
							   Toast.LENGTH_LONG).show();
				return null;
			}
			return scorecardMetadata;
		}
			
		public JSONObject getMatchResultFO() {
			//checking the match winner/loser
			Spinner spinnerWinnerTeam = (Spinner)getView().findViewById(R.id.spinnerWinnerTeam);
			// The winner id is read for every status, including Abandoned, Draw and Tie, and it is
			// always sent.
			String winnerTeamId = app.getTeams().get(spinnerWinnerTeam.getSelectedItemPosition()).getId();
			Spinner spinnerMatchStatus = (Spinner)getView().findViewById(R.id.spinnerMatchStatus);
			// Storing the status in the field is what lets getInningSummaryFO later choose how
			// strictly to validate.
			matchStatus = (MatchResult)spinnerMatchStatus.getSelectedItem();
			int result = ((MatchResult)spinnerMatchStatus.getSelectedItem()).getIntValue();
			Spinner spinnerWonBy = (Spinner)getView().findViewById(R.id.spinnerWonBy);
			// This local variable hides the field of the same name and holds only the selected
			// label, such as "Wickets".
			String wonBy = (String)spinnerWonBy.getSelectedItem();
			EditText textBoxResultValue = (EditText)getView().findViewById(R.id.textBoxWonBy);
			Integer resultValue = null;
			if ((textBoxResultValue.getText() != null) &&
					(textBoxResultValue.getText().toString().equals("") == false)) {
				resultValue = Integer.valueOf(textBoxResultValue.getText().toString());
			}
			JSONObject matchResultFO = null;
			
			// The margin must be blank for Abandoned, Draw and Tie, and it must be filled for
			// Decisive.
			if ((matchStatus == MatchResult.Abandoned) || (matchStatus == MatchResult.Draw) || (matchStatus == MatchResult.Tie)) {
				if (resultValue != null) {
					Toast.makeText(this.getActivity().getApplicationContext(),String.format("Margin should be left empty for %s match", matchStatus.name()),
					Toast.LENGTH_LONG).show();
					return null;
				}
			} else if ((matchStatus == MatchResult.Decisive) && (resultValue == null)) {
					Toast.makeText(this.getActivity().getApplicationContext(),String.format("Margin must be specified for %s match", matchStatus.name()), 
					Toast.LENGTH_LONG).show();
					return null;
			}
			
			// Example: a Decisive result with margin "25" and "Runs" selected gives teamId, the
			// status's int value, matchResultType "runs" and resultvalue 25. For a Draw, the blank
			// margin means resultvalue is null, so the key is dropped.
			matchResultFO = new JSONObject();
			try {
				matchResultFO.put("teamId", winnerTeamId);
				matchResultFO.put("matchResult", result);
				matchResultFO.put("matchResultType", wonBy.toLowerCase());
				matchResultFO.put("resultvalue", resultValue);
			} catch (Exception e) {
				Toast.makeText(this.getActivity().getApplicationContext(),"Something went wrong while constructing Result data to upload. Please try again",
				Toast.LENGTH_LONG).show();
				return null;
			}
			return matchResultFO;
		}
		
		/**
		 * Returns false after showing a Toast. When dataMust is true, all six inning boxes must be
		 * filled. When it is false, each inning must be either fully filled or fully blank.
		 */
		public boolean validateInningDataComplete(boolean dataMust) {
			EditText textTeam1Run = (EditText)getView().findViewById(R.id.textTeam1Run);
			EditText textTeam1Overs = (EditText)getView().findViewById(R.id.textTeam1Overs);
			EditText textTeam1Wickets = (EditText)getView().findViewById(R.id.textTeam1Wickets);
			
			if (dataMust) {
				if ((textTeam1Run.getText().toString().equals("") == true) ||
					(textTeam1Overs.getText().toString().equals("") == true) ||
					(textTeam1Wickets.getText().toString().equals("") == true)) {
					Toast.makeText(this.getActivity().getApplicationContext(),"Inning 1 data not complete",
				    Toast.LENGTH_LONG).show();
				    return false;
				}
			} else if (
					((textTeam1Run.getText().toString().equals("") == false) ||
					(textTeam1Overs.getText().toString().equals("") == false) ||
					(textTeam1Wickets.getText().toString().equals("") == false))
					&&
					((textTeam1Run.getText().toString().equals("") == true) ||
					(textTeam1Overs.getText().toString().equals("") == true) ||
					(textTeam1Wickets.getText().toString().equals("") == true))) {
					// Reached when some but not all of the three boxes are filled, for example
					// runs "120", overs blank and wickets "5".
					Toast.makeText(this.getActivity().getApplicationContext(),"Inning 1 data must be either completely filled or completely left empty ",
				    Toast.LENGTH_LONG).show();
				    return false;
			}
					
			// Inning 2 is checked only after inning 1 passes, so the user sees at most one message
			// per attempt.
			EditText textTeam2Run = (EditText)getView().findViewById(R.id.textTeam2Run);
			EditText textTeam2Overs = (EditText)getView().findViewById(R.id.textTeam2Overs);
			EditText textTeam2Wickets = (EditText)getView().findViewById(R.id.textTeam2Wickets);
			
			if (dataMust) {
				if ((textTeam2Run.getText().toString().equals("") == true) ||
					(textTeam2Overs.getText().toString().equals("") == true) ||
					(textTeam2Wickets.getText().toString().equals("") == true)) {
					Toast.makeText(this.getActivity().getApplicationContext(),"Inning 2 data not complete",
				    Toast.LENGTH_LONG).show();
				    return false;
				}
			} else if (
					((textTeam2Run.getText().toString().equals("") == false) ||
					(textTeam2Overs.getText().toString().equals("") == false) ||
					(textTeam2Wickets.getText().toString().equals("") == false))
					&&
					((textTeam2Run.getText().toString().equals("") == true) ||
					(textTeam2Overs.getText().toString().equals("") == true) ||
					(textTeam2Wickets.getText().toString().equals("") == true))) {
					Toast.makeText(this.getActivity().getApplicationContext(),"Inning 2 data must be either completely filled or completely left empty",
				    Toast.LENGTH_LONG).show();
				    return false;
			}
			// Passing here only means the boxes are filled or empty as required; the numbers
			// themselves are parsed later in getInningSummaryFO.
			return true;
		}
	}
