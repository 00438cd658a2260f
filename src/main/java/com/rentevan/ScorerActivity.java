package com.rentevan;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.CricFiJsonHttpResponseHandler;
import com.rentevan.impl.CricFiRestClient;
import com.rentevan.impl.Entity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Used to set scorer for the match.
 */
public class ScorerActivity extends CricFiBaseActivity {

	CricFiApplication app;
	private List<Entity> possibleScorers = new ArrayList<Entity>();
	protected ProgressDialog progress;
	private String matchId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scorer);
		
		app = (CricFiApplication) this.getApplication();
		
		// Store flavour objects
		matchId = app.getMatch().getId();
		// This list is the one the spinner wraps, and onScorerConfirm indexes it by spinner
		// position, so both must stay the same list.
		possibleScorers = app.getPossibleScorers();
		
		progress = new ProgressDialog(this);
		
		populateSpinner();
		setupActionBar();
	}
	
	@Override
	public void onBackPressed() {
		// To ensure back arrow goes directly to the scheduled match activity
		Intent intent = new Intent(this, ScheduledMatchActivity.class);
		
		// If an in-progress match is selected, then show only matches user's scoring.
		intent.putExtra("showAll", !app.isPossiblyInProgress());
		
	    // super.onBackPressed is not called, so this activity is not finished here.
	    startActivity(intent);
	}
	
	private void populateSpinner() {
		ArrayAdapter<Entity> adapter = new ArrayAdapter<Entity>(this, android.R.layout.simple_spinner_item, possibleScorers);
        Spinner spinner = (Spinner) findViewById(R.id.spinnerPlayersForScoring);
        spinner.setAdapter(adapter);
	}
	
	private void setupActionBar() {
		ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar_main_menu, null);
		ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(layout);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.actionbar, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if (item.getItemId() == R.id.action_logout) {
	    	onLogoutClick();
	    }
	    return super.onOptionsItemSelected(item);
	}	
	
	public void onScorerConfirm(View view) {
		Spinner spinnerScorer = (Spinner) findViewById(R.id.spinnerPlayersForScoring);
    	// The scorer is read when the button is pressed, before the dialog opens, and the dialog
    	// callback uses that captured id.
    	final String scorerId = possibleScorers.get(spinnerScorer.getSelectedItemPosition()).getId();
		
		// Show dialog for confirmation
		new AlertDialog.Builder(this)
	    .setTitle("Confirm Scorer")
	    .setMessage("Once a person is set as scorer only he/she can score the match or change scorer")
	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { 
	            setScorerOnServer(scorerId);
	        }
	     })
	    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { 
	            // Do nothing
	        }
	     })
	     .setIcon(android.R.drawable.ic_dialog_alert)
	     .show();
	}
	
	/**
	 * The request is a POST carrying a "method" field of "PUT". For example, matchId "42" gives
	 * the path "matches/42/setScorer".
	 */
	public void setScorerOnServer(final String scorerId) {
		
		String url = "matches/" + matchId + "/setScorer";
		
		RequestParams params = new RequestParams();
		params.put("scorerId", scorerId);
		params.put("method", "PUT");
		
		CricFiRestClient.post(getApplicationContext(), url, params, new CricFiJsonHttpResponseHandler() {
		    @Override
		    public void onStart() {
		        // Connectivity is checked as the request starts. When offline, the request is
		        // cancelled and the progress dialog is never shown.
		        if (!UIUtils.isOnline((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
		        	CricFiRestClient.cancelRequest(getApplicationContext());
		        	Toast.makeText(getApplicationContext(), "Device not connected to Internet", Toast.LENGTH_LONG).show();
		        } 
		        else {
		        	UIUtils.setupProgressBar(progress);
		        	progress.show();
		        }
		    }
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		        progress.dismiss(); // Hide progress dialog
		        
		        // Only a user who set themself as scorer goes on to the toss. Otherwise the match
		        // list reopens, showing only the user's matches when the match may be in progress.
		        if (app.getLoggedInUserId().equals(scorerId)) {
		        	// If current scorer is current user, then go to toss screen.
		        	Intent intent = new Intent(ScorerActivity.this, TossActivity.class);
		        	startActivity(intent); // Go to coin toss
		        }
		        else {
		        	// If current scorer is NOT current user, then go back to match list screen.
		        	Toast.makeText(getApplicationContext(), "Scorer successfully updated", Toast.LENGTH_LONG).show();
		        	Intent intent = new Intent(ScorerActivity.this, ScheduledMatchActivity.class);
		        	// If an in-progress match is selected, then show only matches user's scoring.
					intent.putExtra("showAll", !app.isPossiblyInProgress());
		        	startActivity(intent); // Go back to match list
		        }
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		        // Hide progress dialog
		        progress.dismiss();

		        // A failure without a JSON answer (no network, a page that is not JSON) has no
		        // errorResponse to show.
		        Toast.makeText(getApplicationContext(), errorResponse != null ? errorResponse.toString() : "Unable to update the scorer. Try again.", Toast.LENGTH_LONG).show();
		    }
		});
	}
}
