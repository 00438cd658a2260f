/*
 * Hands scoring of the current match to another person. The spinner lists the application's
 * possible scorers. Confirm rejects the logged-in user's own id, asks for agreement, then posts
 * the new scorer id and a JSON scorecard to the match's setScorer path. On success the match's
 * balls and match record are removed from the local database and ScheduledMatchActivity opens; on
 * failure a toast shows the server's answer or a fallback message. Building the scorecard returns
 * null at any step that fails, and that stops the upload before any request is sent.
 */
package com.rentevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.rentevan.db.CricFiDBHandler;
import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.CricFiJsonHttpResponseHandler;
import com.rentevan.impl.CricFiRestClient;
import com.rentevan.impl.Entity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ScoringEngineChangeScorerFragment extends
		ScoringEngineFragmentBase implements View.OnClickListener {
	
	/**
	 * The adapter is built over this list, so a spinner position indexes straight back into it in
	 * onScorerConfirm.
	 */
	private List<Entity> possibleScorers = new ArrayList<Entity>();
	private String matchId;
	/**
	 * Shown in the request's onStart and dismissed in its success and failure callbacks.
	 */
	protected ProgressDialog progress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (CricFiApplication) getActivity().getApplication();
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.scoring_engine_change_scorer_fragment, container, false);
        
		// Read once when the view is built; setScorerOnServer uses it to build the request path.
		matchId = app.getMatch().getId();
		possibleScorers = app.getPossibleScorers();
		
		progress = new ProgressDialog(getActivity());	
		populateSpinner(view);
		
		Button buttonScorerConfirm = (Button) view.findViewById(R.id.buttonScorerConfirm);
		buttonScorerConfirm.setOnClickListener(this);
        
		setupBackButtonListener(view);
		
		return view;
	}
	
	private void populateSpinner(View view) {
		ArrayAdapter<Entity> adapter = new ArrayAdapter<Entity>(
				getActivity(), android.R.layout.simple_spinner_item, possibleScorers);
		Spinner spinner = (Spinner) view.findViewById(R.id.spinnerPlayersForScoring);
		spinner.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.buttonScorerConfirm:	
			onScorerConfirm(getView());
			break;
		}
	}

	public void onScorerConfirm(View view) {

		Spinner spinnerScorer = (Spinner) view.findViewById(R.id.spinnerPlayersForScoring);
		final String scorerId = possibleScorers.get(spinnerScorer.getSelectedItemPosition()).getId();
		
		// Choosing yourself is refused before any dialog or request.
		if (app.getLoggedInUserId().equals(scorerId)) {
			Toast.makeText(getActivity().getApplicationContext(), "You are already scoring the match",
					Toast.LENGTH_LONG).show();
			return;
		}
        
        new AlertDialog.Builder(getActivity())
        .setTitle("Confirm Scorer")
        .setMessage("Once a person is set as scorer only he/she can score the match or change scorer")
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	setScorerOnServer(scorerId);
            }
        })
        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            // Cancelling does nothing, so the current scorer stays.
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .setIcon(android.R.drawable.ic_dialog_alert)
         .show();
	}
	
	public void setScorerOnServer(String scorerId) {
		// The request is sent as a POST, and a "method" parameter of "PUT" goes with it.
		String url = "matches/"+matchId+"/setScorer";
		RequestParams params = new RequestParams();
		String detailScorecard = getDetailScorecard();
		// A null scorecard means a step could not be built, so the request is not sent.
		if (detailScorecard == null) {
			Toast.makeText(getActivity().getApplicationContext(), "Scorecard can not be constructed. Try again later.",
					Toast.LENGTH_LONG).show();
			return;
		}
		
		params.put("scorerId", scorerId);
		params.put("detailScorecard", detailScorecard);
		params.put("method", "PUT");
		
		CricFiRestClient.post(getActivity().getApplicationContext(), url, params, new CricFiJsonHttpResponseHandler() {
			@Override 
			public void onStart() {
				// Connectivity is checked when the request starts: offline, it is cancelled with a
				// toast; online, the progress dialog is shown.
				ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Activity.CONNECTIVITY_SERVICE);
				boolean isConnected = UIUtils.isOnline(connMgr);
				if (!isConnected) {
					CricFiRestClient.cancelRequest(getActivity().getApplicationContext());
					Toast.makeText(getActivity().getApplicationContext(), "Device not connected to Internet",
							Toast.LENGTH_LONG).show();
				}
				else {
					UIUtils.setupProgressBar(progress);
					progress.show();
				}
			}
			@Override 
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// A fragment that was detached meanwhile (the screen turned or closed) has no
				// activity to go on from.
				if (getActivity() == null) return;
				
				//scoring has moved to another user, so drop the local copy of this match
				CricFiDBHandler.getInstance(getActivity().getApplicationContext()).deleteBalls(app.getMatch().getId());
				CricFiDBHandler.getInstance(getActivity().getApplicationContext()).deleteMatch(app.getMatch().getId());
				
				progress.dismiss();
				Toast.makeText(getActivity().getApplicationContext(), "Scorer successfully updated",
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent(getActivity(), ScheduledMatchActivity.class);
				// showAll is the inverse of the application's in-progress flag.
				intent.putExtra("showAll", !app.isPossiblyInProgress());
				startActivity(intent);
			}
			
			@Override 
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (getActivity() == null) return;
				progress.dismiss();
				// A failure without a JSON answer (no network, a page that is not JSON) has no
				// errorResponse to show.
				Toast.makeText(getActivity().getApplicationContext(), errorResponse != null ? errorResponse.toString() : "Unable to update the scorer. Try again.", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Produces an object with scorecardBalls, scorecardMetaData and matchFormat. It returns null
	 * when the match format or the metadata is null, or when adding them throws, and the toast
	 * tells the user why.
	 */
	public String getDetailScorecard() {
		
		JSONObject result = new JSONObject();
		JSONArray ballDetailsFO = getBallDetailsFO();
		JSONObject matchFormatFO = getMatchFormatFO();
		
		if (matchFormatFO != null) {
			JSONObject metadataFO = getMetadataFO();

			if (metadataFO != null) {
				try {
					result.put("scorecardBalls", ballDetailsFO);
					result.put("scorecardMetaData", metadataFO);
					result.put("matchFormat", matchFormatFO);
				} catch (Exception e) {
					Toast.makeText(getActivity().getApplicationContext(), "Something went wrong while constructing scorecard " +
							"data to upload. Please try again", Toast.LENGTH_LONG).show();
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
		
		return result.toString();
	}
	
	/**
	 * Wraps the toss result under tossResult. It returns null when there is no toss result or when
	 * building it throws; only the thrown case shows a toast.
	 */
	public JSONObject getMetadataFO() {
		
		JSONObject scorecardMetadata = new JSONObject();

		try {
			JSONObject tossResultFO = getTossResultFO();
			if (tossResultFO != null) {
				scorecardMetadata.put("tossResult", tossResultFO);
				scorecardMetadata.put("matchResult", null);
			} else {
				return null;
			}
		} catch (Exception e) {
			Toast.makeText(getActivity().getApplicationContext(), "Something went wrong while constructing metadata " +
					"to upload. Please try again", Toast.LENGTH_LONG).show();
			return null;
		}
		return scorecardMetadata;
	}
}
