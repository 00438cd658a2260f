/*
 * Fetches the live matches from the server's "live" endpoint and lists each one with a button that
 * opens its live score. onActivityCreated builds the progress dialog and starts the request. The
 * handler checks connectivity when the request starts. On success it rebuilds the shared
 * scheduledMatches list, hands it to the host activity and installs an adapter over it. The host
 * must be a LiveMatchesListActivity, because the handler casts to it. Back is intercepted so that
 * it opens the main screen.
 */
package com.rentevan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.CricFiJsonHttpResponseHandler;
import com.rentevan.impl.CricFiRestClient;
import com.rentevan.impl.ScheduledMatch;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveMatchesAllFragment extends ScheduledMatchFragmentBase {

	/**
	 * Sent as the limit parameter so the server returns up to 5000 matches, in effect the whole
	 * list.
	 */
	public static String INFINITE_LIMIT = "5000";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stores the application object in the app field inherited from the base fragment.
		app = (CricFiApplication)getActivity().getApplication();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.scheduled_match_all_fragment, container, false);

		setupHeader(view);
		setupBackButtonListener(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dialog must exist before fetchLiveMatchesList runs, because the handler's onStart
		// shows it and both result callbacks dismiss it.
		progress = new ProgressDialog(getActivity());
		fetchLiveMatchesList();
	}
	
	@Override
	public void setupHeader(View view){
		TextView header = (TextView)view.findViewById(R.id.textScheduledHeader);
		header .setText("Live!");				
	}
	
	@Override
	public void setupBackButtonListener(View view){
	    // Key events reach this listener only while the view holds focus. For that reason the view
	    // is made focusable in touch mode and asked for focus first.
	    view.setFocusableInTouchMode(true);
	    view.requestFocus();
	    view.setOnKeyListener(new View.OnKeyListener() {

	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event)
	        {
	        	boolean handled = false;

	            // Only ACTION_DOWN is acted on, so one Back press starts MainActivity once and not
	            // again on ACTION_UP. Returning true marks that event as consumed.
	            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
	        		Intent intent = new Intent(getActivity(), MainActivity.class);
	        		startActivity(intent);
	        		handled=true;
	            }
	            return handled;
	        }
	    });		
	}
	
	public void fetchLiveMatchesList(){
		final String relativeURL = "live";
		RequestParams param = new RequestParams();
		param.put("infoLevel", "basic");
		param.put("limit", INFINITE_LIMIT);
		
		CricFiRestClient.get(getActivity().getApplicationContext(), relativeURL, param, new CricFiJsonHttpResponseHandler(){
	    	

	    	@Override
	    	 public void onStart() {
	    		// When the device is offline, the REST client is asked to cancel requests for the
	    		// application context, and a toast is shown in place of the progress dialog.
	    		ConnectivityManager mgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    		if(!UIUtils.isOnline(mgr)){
	    			CricFiRestClient.cancelRequest(getActivity().getApplicationContext());
	    			Toast.makeText(getActivity().getApplicationContext(), "Device not connected to Internet", Toast.LENGTH_LONG).show();
	    		}
	    		else{
		    		UIUtils.setupProgressBar(progress);
		    		progress.show();
	    		}
	    	}
	    	
			@Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// A fragment that was detached meanwhile (the screen turned or closed) has no
				// activity to show the answer on.
				if (getActivity() == null) return;
				progress.dismiss();

				// Empties the list and clears the activity's reference before parsing, so an empty
				// or malformed response does not leave the previous matches in the activity.
				scheduledMatches.clear();
				((LiveMatchesListActivity)getActivity()).setScheduledMatches(null);

				try {
					JSONArray liveMatchesJson = response.getJSONArray("responses");

					if(liveMatchesJson.length() == 0){
						Toast.makeText(getActivity().getApplicationContext(),
								"No matches are live right now. You can play one!",
								Toast.LENGTH_LONG).show();
					} else {
						// The location joins ground and city; for example, ground "Oval" and city
						// "London" become "Oval, London". getString throws JSONException on a
						// missing key, which stops the loop and shows the error toast. Any matches
						// added before that point stay in scheduledMatches, but they are not
						// handed to the activity.
						for(int i=0; i<liveMatchesJson.length(); i++){
							JSONObject liveMatchJson = liveMatchesJson.getJSONObject(i);
							ScheduledMatch liveMatch = ScheduledMatch.buildScheduledMathcObject(liveMatchJson.getString("matchId"),
									liveMatchJson.getString("matchTitle"),
									liveMatchJson.getString("tournamentName"),
									liveMatchJson.getString("matchGround") + ", " + liveMatchJson.getString("matchCity"),
									liveMatchJson.getString("matchBeginDate"),
									liveMatchJson.getString("scorerId"),
									liveMatchJson.getString("scorerName"),
									liveMatchJson.getString("liveScore"));
							
							scheduledMatches.add(liveMatch);
						}
						
						((LiveMatchesListActivity)getActivity()).setScheduledMatches(scheduledMatches);
						// A new adapter is built on each success, and it wraps the same
						// scheduledMatches list.
						populateListView();

					}
					
				} catch (JSONException e) {
					 Toast.makeText(getActivity().getApplicationContext(), "An error occurred. Please try again", Toast.LENGTH_LONG).show();
				}
		    }
			
		    @Override
		    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		    	// As in onSuccess, a response that arrives after the fragment was detached is
		    	// ignored.
		    	if (getActivity() == null) return;
		    	progress.dismiss();
				 Toast.makeText(getActivity().getApplicationContext(), "We were unable to fetch live matches. Please try again", Toast.LENGTH_LONG).show();
			}

		});
	}
	
	private void populateListView() {
		ArrayAdapter<ScheduledMatch> adapter = new LiveMatchesListViewAdapter();
		setListAdapter(adapter);
	}

	/**
	 * Adapter over the fragment's scheduledMatches list, which supplies both the row count and the
	 * row data.
	 */
	private class LiveMatchesListViewAdapter extends ArrayAdapter<ScheduledMatch> {
		public LiveMatchesListViewAdapter() {
			super(getActivity(), R.layout.scheduled_match_list_view, scheduledMatches);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			
			final ScheduledMatch currentMatch = scheduledMatches.get(position);
			// Each row is inflated fresh from the scheduled_match_list_view_scorer layout and then
			// filled from the match at this position.
			view = getActivity().getLayoutInflater().inflate(R.layout.scheduled_match_list_view_scorer, parent, false);
			TextView matchText = (TextView) view.findViewById(R.id.textMatch);
			matchText.setText(currentMatch.getMatchTitle());

			TextView tournamentText = (TextView) view.findViewById(R.id.textTournament);
			tournamentText.setText(currentMatch.getTournamentName());

			TextView locationText = (TextView) view.findViewById(R.id.textLocation);
			locationText.setText(currentMatch.getLocation());

			TextView dateText = (TextView) view.findViewById(R.id.textDate);
			dateText.setText(currentMatch.getDate());
			
			TextView scorerText = (TextView) view.findViewById(R.id.textScorer);
			scorerText.setText("Scorer: "+currentMatch.getScorerName());
			
			Button buttonLive = (Button) view.findViewById(R.id.buttonLive);			
			
			// currentMatch is final, so each row's listener keeps its own match. The
			// LiveScoreActivity intent carries that match's id and live score string.
			buttonLive.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), LiveScoreActivity.class);
					intent.putExtra("matchId", currentMatch.getMatchId());
					intent.putExtra("liveScore", currentMatch.getLiveScore());

					startActivity(intent);
				}
			});			
			return view;
		}
	}	
}
