/*
 * Loads the logged-in user's upcoming matches from the server and shows them as a list. Each JSON
 * entry becomes a ScheduledMatch in the shared scheduledMatches list, which is also handed to the
 * hosting ScheduledMatchActivity. When the activity is not in show-all mode, the list is cut down
 * to matches the user scores. onActivityCreated creates the progress dialog before starting the
 * fetch, because the response handler shows and dismisses it. Each row either starts the scoring
 * flow through fetchMatchInfoAndConstructObjects or opens LiveScoreActivity for a match that
 * already has a scorer.
 */
package com.rentevan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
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

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduledMatchAllFragment extends ScheduledMatchFragmentBase {

	/**
	 * Sent unchanged as the limit parameter of the upcoming-matches request; as a public non-final
	 * static it can be reassigned from anywhere.
	 */
	public static String INFINITE_LIMIT = "5000";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for populateListView, which compares each match's scorer id with this application's
		// logged-in user id.
		app = ((CricFiApplication) getActivity().getApplication());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.scheduled_match_all_fragment, container,
				false);
		setupHeader(view);
		setupBackButtonListener(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dialog must exist before the fetch starts, since the handler's onStart configures
		// and shows it and both outcomes dismiss it.
		progress = new ProgressDialog(this.getActivity());
		fetchScheduledMatchesList();
	}
	
	/**
	 * Fetches the upcoming matches of the current user and shows them in the list.
	 */
	public void fetchScheduledMatchesList() {
		String userId = ((CricFiApplication) getActivity().getApplication())
				.getLoggedInUserId();

		// The request path is users/<logged-in id>; the regions and infoLevel values are passed as
		// they stand.
		String requestURL = "users/" + userId;
		RequestParams params = new RequestParams();
		params.put("regions", "[30]");
		params.put("infoLevel", "basic");
		params.put("limit", INFINITE_LIMIT);
		
		CricFiRestClient.get(getActivity().getApplicationContext(), requestURL, params,
				new CricFiJsonHttpResponseHandler() {

					@Override
					public void onStart() {
						// When offline, the request is cancelled and only a toast appears, so the
						// progress dialog is never shown; otherwise it stays up until onSuccess or
						// onFailure dismisses it.
						ConnectivityManager conmgr = (ConnectivityManager) getActivity()
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						boolean isOnline = UIUtils.isOnline(conmgr);
						if (!isOnline) {
							CricFiRestClient.cancelRequest(getActivity().getApplicationContext());
							Toast.makeText(getActivity()
									.getApplicationContext(),
									"Device not connected to Internet",
									Toast.LENGTH_LONG).show();
						} else {
							UIUtils.setupProgressBar(progress);
							progress.show();
						}
					}

					@Override
					public void onSuccess(int statusCode,
							Header[] headers,
							JSONObject response) {
						// A fragment that was detached meanwhile (the screen turned or closed) has
						// no activity to show the answer on.
						if (getActivity() == null) return;
						progress.dismiss();
						// Clearing first stops a repeated fetch from appending duplicates. The
						// activity's list is reset to null, so an empty or unparsable response
						// leaves it unset rather than holding an earlier result.
						scheduledMatches.clear();
						((ScheduledMatchActivity) getActivity()).setScheduledMatches(null);
						JSONArray upcomingMatches;
						try {
							
							upcomingMatches = response
									.getJSONArray("upcomingMatches");
							// With an empty array, the toast is shown and no adapter is set, so
							// the list view stays as it was.
							if (upcomingMatches.length() == 0) {
								Toast.makeText(getActivity()
										.getApplicationContext(),
										"You have no upcoming matches",
										Toast.LENGTH_LONG).show();
								return;
							}
							
							// For Each of these matches
							for (int i = 0; i < upcomingMatches.length(); i++) {
								JSONObject upcomingMatch = upcomingMatches
										.getJSONObject(i);
								// Location is ground and city joined by a comma, e.g. "Oval" and
								// "London" give "Oval, London". A missing key throws
								// JSONException, which skips the rest of the loop and the
								// hand-over to the activity and shows the error toast.
								ScheduledMatch scheduledMatch = ScheduledMatch
										.buildScheduledMathcObject(
												upcomingMatch
														.getString("matchId"),
												upcomingMatch
														.getString("matchTitle"),
												upcomingMatch
														.getString("tournamentName"),
												upcomingMatch
														.getString("matchGround")
														+ ", "
														+ upcomingMatch
																.getString("matchCity"),
												upcomingMatch
														.getString("matchBeginDate"),
												upcomingMatch
														.getString("scorerId"),
												upcomingMatch
														.getString("scorerName"),
												upcomingMatch
														.getString("liveScore")
												);
								scheduledMatches.add(scheduledMatch);
							}
							
							((ScheduledMatchActivity) getActivity()).setScheduledMatches(scheduledMatches);

							// Everything went perfectly fine!
							populateListView();

						} catch (JSONException e) {
							Toast.makeText(
									getActivity()
											.getApplicationContext(),
									"An error occured. Please try again", Toast.LENGTH_LONG)
									.show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable e, JSONObject errorResponse) {
						// Dropped without effect if the fragment lost its activity; otherwise the
						// dialog is closed and a failure toast shown.
						if (getActivity() == null) return;
						progress.dismiss();
						Toast.makeText(
								getActivity().getApplicationContext(),
								"Unable to fetch your scheduled matches!",
								Toast.LENGTH_LONG).show();
					};

				});
	}
	
	private void populateListView() {
		
		// In score-now mode, only matches whose scorer id equals the logged-in user's id are kept.
		if (!((ScheduledMatchActivity) getActivity()).isShowAll()) {
			// Keep only the matches scored by the current user
			Iterator<ScheduledMatch> iter = scheduledMatches.iterator();
			
			while (iter.hasNext()) {
				ScheduledMatch match = iter.next();
				if (!match.getScorerId().equals(app.getLoggedInUserId())) {
					// Removing through the iterator avoids a ConcurrentModificationException while
					// looping over the same list.
					iter.remove();
				}
			}
			
			// If filtering removed every match, a toast explains it and no adapter is installed.
			if(scheduledMatches.isEmpty()) {
				Toast.makeText(
						getActivity().getApplicationContext(),
						"You are not scoring any match",
						Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		ArrayAdapter<ScheduledMatch> adapter = new ScheduledMatchListViewAdapter();
		setListAdapter(adapter);
	}
	
	
	private class ScheduledMatchListViewAdapter extends
			ArrayAdapter<ScheduledMatch> {
		/**
		 * Backed by the shared scheduledMatches list, so the row count follows whatever fetch and
		 * filtering left in it.
		 */
		public ScheduledMatchListViewAdapter() {
			super(getActivity(), R.layout.scheduled_match_list_view,
					scheduledMatches);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ScheduledMatch currentMatch = scheduledMatches
					.get(position);
			
			// The scorer layout is used only in show-all mode for a match whose scorer is set.
			// Otherwise the plain layout with a Play button is used.
			boolean showScorerName = false;
			if (((ScheduledMatchActivity) getActivity()).isShowAll()
					&& currentMatch.isScorerSet()) {
				showScorerName = true;
			}

			Button playButton;
			TextView textScorer;
			// convertView is not reused; every call inflates a fresh row, and the plain layout is
			// replaced when the scorer layout applies.
			View itemView = getActivity().getLayoutInflater().inflate(
					R.layout.scheduled_match_list_view, parent, false);
			if (showScorerName) {
				itemView = getActivity().getLayoutInflater()
						.inflate(R.layout.scheduled_match_list_view_scorer,
								parent, false);
			}

			TextView textMatch = (TextView) itemView
					.findViewById(R.id.textMatch);
			textMatch.setText(currentMatch.getMatchTitle());

			TextView textTournament = (TextView) itemView
					.findViewById(R.id.textTournament);
			textTournament.setText(currentMatch.getTournamentName());

			TextView textLocation = (TextView) itemView
					.findViewById(R.id.textLocation);
			textLocation.setText(currentMatch.getLocation());

			TextView textDate = (TextView) itemView.findViewById(R.id.textDate);
			textDate.setText(currentMatch.getDate());

			if (!showScorerName) {
				playButton = (Button) itemView.findViewById(R.id.buttonPlay);
				playButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// matchId is the base class field that fetchMatchInfoAndConstructObjects
						// builds its request path from, so it must be set before the call.
						matchId = currentMatch.getMatchId();
						fetchMatchInfoAndConstructObjects();
					}
				});
			} else {
				textScorer = (TextView) itemView.findViewById(R.id.textScorer);
				textScorer.setText("Scorer: " + currentMatch.getScorerName());
				
				Button liveButton = (Button) itemView
						.findViewById(R.id.buttonLive);
				liveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The live screen receives the match id and the liveScore string taken
						// from the upcoming-match JSON.
						Intent intent = new Intent(getActivity(), LiveScoreActivity.class);
						intent.putExtra("matchId", currentMatch.getMatchId());
						intent.putExtra("liveScore", currentMatch.getLiveScore());
						startActivity(intent);
					}
				});
			}

			return (itemView);
		}
	}
}
