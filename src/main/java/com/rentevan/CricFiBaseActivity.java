/*
 * Base activity whose public handlers drive the app's navigation: logging out, opening the match
 * lists, and swapping scoring sub-screens. Most handlers replace whatever sits in
 * R.id.fragment_container with a new fragment and add that swap to the back stack, so the Back key
 * returns to the previous scoring screen. A subclass therefore needs a layout that contains that
 * container. Shared CricFiApplication state carries data between screens, such as the in-progress
 * flag set before a match list opens and the ball record written when an inning ends.
 */
package com.rentevan;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Toast;

import com.rentevan.impl.BallDetail;
import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.CricFiRestClient;
import com.rentevan.impl.ExtraType;

public class CricFiBaseActivity extends ActionBarActivity{
	
	/**
	 * Clearing the REST client's cookie store drops the stored session before the main screen is
	 * started.
	 */
	public void onLogoutClick(){
		CricFiRestClient.getCoookieStore().clear();
		
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
	
	public void onPenaltyClick() {
		Fragment fragment = new ScoringEnginePenaltyFragment();
		android.app.FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	
	/**
	 * This handler and onScheduledMatchIcon start the same activity. They differ only in the
	 * showAll extra and the possiblyInProgress flag set on the application just before starting
	 * it.
	 */
	public void onScoreNowIcon(View view){
		CricFiApplication app = (CricFiApplication)getApplication();
		app.setPossiblyInProgress(true);

		Intent intent = new Intent(this, ScheduledMatchActivity.class);
		intent.putExtra("showAll", false);
		startActivity(intent);
	}
	
	public void onScheduledMatchIcon(View view){
		CricFiApplication app = (CricFiApplication)getApplication();
		app.setPossiblyInProgress(false);

		Intent intent = new Intent(this, ScheduledMatchActivity.class);
		intent.putExtra("showAll", true);
		startActivity(intent);
	}
	
	/**
	 * caseType reaches the fragment as its "case" argument in a Bundle. Arguments are kept when
	 * the system recreates a fragment, which a constructor parameter would not be.
	 */
	public void onRetiredHurtClick(String caseType){

		Bundle bundle = new Bundle();
		bundle.putString("case", caseType);
		
		Fragment fragment = new ScoringEngineRetiredHurtFragment();
		fragment.setArguments(bundle);
		
		android.app.FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	
	public void onEndMatch() {

		Fragment fragment = new ScoringEngineAbruptMatchEndFragment();
		android.app.FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	
	public void onChangeScorer() {
		
		Fragment fragment = new ScoringEngineChangeScorerFragment();
		android.app.FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	
	/**
	 * Passing null as the tag shows the dialog without a tag, so it cannot later be looked up with
	 * findFragmentByTag.
	 */
	public void onResetScoring() {
		DialogFragment newFragment = ResetScoringDialogFragment.newInstance();		
    	FragmentTransaction ft = getFragmentManager().beginTransaction();
        newFragment.show(ft, null);		
	}	
	
	/**
	 * Asks for confirmation first. Only the positive button records anything, and the negative
	 * button just closes the dialog.
	 */
	public void onEndInningClick(){
		new AlertDialog.Builder(this)
	    .setTitle("End Inning")
	    .setMessage("This will end the innings and match abruptly. Are you sure? ")
	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	
	    		// Records the inning end as a BallDetail of type EndInning, with 0 and false for
	    		// the remaining arguments.
	    		BallDetail currentBallDetail = new BallDetail((CricFiApplication)getApplication(), (byte)0, ExtraType.EndInning, false, false, false);

	    		long ballid = currentBallDetail.saveToDB(getApplicationContext(), (CricFiApplication)getApplication());
	    		
	    		// saveToDB reports failure with -1. In that case the in-memory state is left as it
	    		// was and the user can tap again. On success the application objects are updated
	    		// from the saved ball, and the view-switch flag is set before the ball-by-ball
	    		// fragment replaces the current one.
	    		if (ballid == -1) {
	    			Toast.makeText(getApplicationContext(),	"Balls details can not be saved to db. Try again",Toast.LENGTH_LONG).show();
	    		}
	    		else{
	    			((CricFiApplication)getApplication()).updateObjects(currentBallDetail);
	    			((CricFiApplication)getApplication()).setSwitchScoringEngineView(true);
	    			
	    			Fragment fragment = new ScoringEngineBallByBallFragment();
					android.app.FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction.replace(R.id.fragment_container, fragment);
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
	    		}

	        }
	     })
	    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        }
	     })
	    .setIcon(android.R.drawable.ic_dialog_alert)
	     .show();		
	}
}
