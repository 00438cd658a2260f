/*
 * Builds a screen that lists scheduled matches grouped by team, with the team picked from a
 * spinner. onCreate takes the match list from the parent ScheduledMatchActivity, keeps only the
 * logged-in user's matches unless that activity is showing all, then collects the distinct team
 * names and attaches a list adapter. onCreateView then fills the spinner, and each selection
 * refills teamScheduledMatches, the list behind that adapter. A row's Play button stores its match
 * ID in the inherited matchId and starts the inherited fetch.
 */
package com.rentevan;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.ScheduledMatch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ScheduledMatchTeamFragment extends ScheduledMatchFragmentBase {
	
	/**
	 * Set only when matches exist, the same condition under which onCreateView wires the spinner
	 * whose listener calls it.
	 */
	private ArrayAdapter<ScheduledMatch> listViewAdapter;
	
	/**
	 * Backing list of the row adapter; the spinner listener clears and refills it in place, so the
	 * adapter sees the change without being rebuilt.
	 */
	private List<ScheduledMatch> teamScheduledMatches = new ArrayList<ScheduledMatch>();
	/**
	 * Distinct team names, indexed by spinner position.
	 */
	private List<String> teamNames = new ArrayList<String>();
	/**
	 * Written in onCreate and read in onCreateView, so onCreate must run first; it is also false
	 * when the activity gives a null list.
	 */
	boolean areUpcomingMatches = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get app instance
		app = (CricFiApplication) getActivity().getApplication();
		// The Play button's fetch shows and dismisses this dialog.
		progress = new ProgressDialog(getActivity());
		
		// Get all scheduled matches from parent activity
		scheduledMatches = ((ScheduledMatchActivity) getActivity()).getScheduledMatches();
		
		// Filter only those relevant matches which user is scoring
		if (scheduledMatches != null && !((ScheduledMatchActivity)getActivity()).isShowAll()) {
			// The Iterator lets matches be removed during the loop; removing inside a for-each
			// loop would throw ConcurrentModificationException.
			Iterator<ScheduledMatch> iterator = scheduledMatches.iterator();
			while (iterator.hasNext()) {
			  ScheduledMatch match = iterator.next();
			  if (!match.getScorerId().equals(app.getLoggedInUserId())) {
				  iterator.remove();
			  }
			}
		}
		
		// Check if user has any relevant matches
		areUpcomingMatches = scheduledMatches != null && scheduledMatches.size() > 0;
		
		// With no matches, neither the adapter nor the spinner data is set up, and the message
		// depends on whether all matches or only the user's were asked for.
		if (!areUpcomingMatches) { 
			// User has no matches
			if (((ScheduledMatchActivity) getActivity()).isShowAll()) {
				Toast.makeText(getActivity().getApplicationContext(), "You have no upcoming matches", Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(getActivity().getApplicationContext(), "You are not scoring any match", Toast.LENGTH_LONG).show();
			}
		}
		else {
			// User has some matches
			populateTeamNames();
			listViewAdapter = new ScheduledMatchListViewAdapter();
			setListAdapter(listViewAdapter);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView;
        
        fragmentView = inflater.inflate(R.layout.scheduled_match_team_fragment, container, false);
        
        if (areUpcomingMatches) {
        	// User has some matches so populate them
        	populateSpinner(fragmentView);
        }
        setupHeader(fragmentView);
		setupBackButtonListener(fragmentView);
        
		return fragmentView;
    }
	
	public void populateTeamNames() {
		// Each match adds both of its teams, so matches A v B and B v C give A, B, B, C before
		// duplicates are dropped.
		for (ScheduledMatch scheduledMatch : scheduledMatches) {
			teamNames.add(scheduledMatch.getTeamName1());
			teamNames.add(scheduledMatch.getTeamName2());
    	}
		
		// Remove duplicates
		Set<String> hs = new HashSet<String>();
		// Passing the names through a HashSet leaves A, B and C in no fixed order, so the spinner
		// order can differ from the match order.
		hs.addAll(teamNames);
		teamNames.clear();
		teamNames.addAll(hs);
	}
	
	private void populateSpinner(View view) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, teamNames);
        Spinner spinner = (Spinner) view.findViewById(R.id.spinnerTeams);
        
        // The listener is set before the adapter, so the spinner's first selection at position 0
        // already fills the list with that team's matches.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		        // pos indexes teamNames because the spinner adapter wraps that same list.
		        String teamNameSelected = teamNames.get(pos);
		        teamScheduledMatches.clear();
		        for (ScheduledMatch scheduledMatch : scheduledMatches) {
		        	// A match is kept if the chosen team plays on either side.
		        	if (scheduledMatch.getTeamName1().equals(teamNameSelected) || scheduledMatch.getTeamName2().equals(teamNameSelected)) {
		        		teamScheduledMatches.add(scheduledMatch);
		        	}
		        }
		        listViewAdapter.notifyDataSetChanged();
		    	if (teamScheduledMatches.size() == 0) {
		    		Toast.makeText(getActivity().getApplicationContext(), "No macthes for selected team", Toast.LENGTH_LONG).show();
		    	}
		    }

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
        spinner.setAdapter(adapter);
	}
	
	private class ScheduledMatchListViewAdapter extends ArrayAdapter<ScheduledMatch> {
		
		public ScheduledMatchListViewAdapter() {
			super(getActivity(), R.layout.scheduled_match_list_view, teamScheduledMatches);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are read from teamScheduledMatches, the list this adapter was built on, so
			// position follows the filtered list.
			final ScheduledMatch currentMatch = teamScheduledMatches.get(position);
			View itemView;
			//Get current display item
			boolean showScorerName = ((ScheduledMatchActivity)getActivity()).isShowAll() && currentMatch.isScorerSet();
			// The scorer layout replaces the plain one only when all matches are shown and this
			// match already has a scorer.
			itemView = getActivity().getLayoutInflater().inflate(R.layout.scheduled_match_list_view, parent, false);
			if (showScorerName) {
				itemView = getActivity().getLayoutInflater().inflate(R.layout.scheduled_match_list_view_scorer, parent, false);
			}
						
			TextView textMatch = (TextView) itemView.findViewById(R.id.textMatch);
			textMatch.setText(currentMatch.getMatchTitle());
			
			TextView textTournament = (TextView) itemView.findViewById(R.id.textTournament);
			textTournament.setText(currentMatch.getTournamentName());
			
			TextView textLocation = (TextView) itemView.findViewById(R.id.textLocation);
			textLocation.setText(currentMatch.getLocation());
			
			TextView textDate = (TextView) itemView.findViewById(R.id.textDate);
			textDate.setText(currentMatch.getDate());
			
			// Only rows without a scorer name get a Play handler, which covers the user's own
			// matches and any match with no scorer yet.
			if (!showScorerName) {
				// This listener is only for "Play" button
				Button playButton = (Button) itemView.findViewById(R.id.buttonPlay);
				playButton.setOnClickListener(new View.OnClickListener() {
					// currentMatch is final, so this handler keeps the row's match, and its ID
					// goes into the shared matchId field before the fetch starts.
					public void onClick(View v) {
						// Set current match ID selected
						matchId = currentMatch.getMatchId();
						
						// Construct app flavour objects
						fetchMatchInfoAndConstructObjects();
					}
				});
			}
			else {
				// These widgets are only for outside scorer
				TextView textScorer = (TextView) itemView.findViewById(R.id.textScorer);
				textScorer.setText("Scorer: " + currentMatch.getScorerName());
			}
			
			return itemView;
		}
	}
}
