package com.rentevan;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.Player;

/** This class handles the functionality of capturing the details of opening players for the match.  
 * <ul>
 * <li>This assumes that two teams are already selected by this point in time.</li> 
 * <li>It also assumes the {@link CricFiApplication} has the reference of the match and there are two teams associated with it.</li>
 * </ul>
 * */
public class OpeningPlayersActivity extends CricFiBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opening_players);

		populateUIElements();
		setupActionBar();
	}

	/**
	 * In the first inning, back never leaves this screen: it opens the toss screen only while no
	 * ball has been bowled, and otherwise does nothing. Only in the second inning does back behave
	 * as usual.
	 */
	@Override
	public void onBackPressed() {
		CricFiApplication app = (CricFiApplication) getApplication();
		// Reference comparison: this is true only when the current batting team is the same object
		// as the first batting team.
		if (app.getCurrentBattingTeam() == app.getFirstBattingTeam()) {
			if (app.getCurrentBattingTeam().getBalls() == 0) {
				// If first inning is not started then allow user to change toss
				Intent intent = new Intent(this, TossActivity.class);
				startActivity(intent);
			}
			// prevent changing of opening batsmen of the first inning from this screen
		} else {
			super.onBackPressed();
		}
	}
	
	private void setupActionBar() {
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.action_bar_main_menu, null);
		ActionBar actionBar = getActionBar(); 
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
	}

	/** Populates the UI Components */
	private void populateUIElements() {
		CricFiApplication app = (CricFiApplication) getApplication();

		// Set the heading for batting and bowling team
		// TODO If match is just started then current batting team is 
		// the one which has won the toss. Else the currently playing team will chase. 
		TextView textTeam1 = (TextView) findViewById(R.id.textTeam1);
		textTeam1.setText(app.getCurrentBattingTeam().getName());

		TextView textTeam2 = (TextView) findViewById(R.id.textTeam2);
		textTeam2.setText(app.getCurrentBowlingTeam().getName());

		// Add players from the batting team for selecting the opening batsman
		// TODO - Player selection needs to be improved using some custom list
		ArrayAdapter<Player> adapterStriker = new ArrayAdapter<Player>(this,
				android.R.layout.simple_spinner_item, app
						.getCurrentBattingTeam().getPlayers());

		Spinner spinnerStriker = (Spinner) findViewById(R.id.spinnerStriker);
		spinnerStriker.setAdapter(adapterStriker);

		// By default select the player, if it is already specified in the application
		// object.
		if (app.getStriker() != null) {
			// The index into getPlayers() is used as the spinner position, because the adapter was
			// built from that same list. If no player has the stored id, the spinner keeps its
			// default selection.
			int positionOfStrikerAlreadySelected = 0;
			boolean matchingItemFound = false;
			for (Player player : app.getCurrentBattingTeam().getPlayers()) {
				if (app.getStriker().getId().equals(player.getId())) {
					matchingItemFound = true;
					break;
				}
				positionOfStrikerAlreadySelected++;
			}
			if (matchingItemFound)
				spinnerStriker.setSelection(positionOfStrikerAlreadySelected);
		}

		// Add players from the batting team for selecting the opening batsman
		ArrayAdapter<Player> adapterRunner = new ArrayAdapter<Player>(this,
				android.R.layout.simple_spinner_item, app
						.getCurrentBattingTeam().getPlayers());

		Spinner spinnerRunner = (Spinner) findViewById(R.id.spinnerRunner);
		spinnerRunner.setAdapter(adapterRunner);

		// By default select the player, if it is already specified in the application
		// object.
		if (app.getRunner() != null) {
			int positionOfRunnerAlreadySelected = 0;
			boolean matchingItemFound = false;
			for (Player player : app.getCurrentBattingTeam().getPlayers()) {
				if (app.getRunner().getId().equals(player.getId())) {
					matchingItemFound = true;
					break;
				}
				positionOfRunnerAlreadySelected++;
			}
			if (matchingItemFound)
				spinnerRunner.setSelection(positionOfRunnerAlreadySelected);
		}

		// Add players from the bowling team for selecting the initial bowler
		ArrayAdapter<Player> adapterBowler = new ArrayAdapter<Player>(this,
				android.R.layout.simple_spinner_item, app
						.getCurrentBowlingTeam().getPlayers());

		Spinner spinnerBowler = (Spinner) findViewById(R.id.spinnerBowler);
		spinnerBowler.setAdapter(adapterBowler);

		// By default select the player, if it is already specified in the application
		// object.
		if (app.getBowler() != null) {
			int positionOfBowlerAlreadySelected = 0;
			boolean matchingItemFound = false;
			for (Player player : app.getCurrentBowlingTeam().getPlayers()) {
				if (app.getBowler().getId().equals(player.getId())) {
					matchingItemFound = true;
					break;
				}
				positionOfBowlerAlreadySelected++;
			}
			if (matchingItemFound)
				spinnerBowler.setSelection(positionOfBowlerAlreadySelected);
		}

	}

	/** This method is called when user clicks on "Start Match" button */
	public void onStartMatch (View view) throws Exception {
		CricFiApplication app = (CricFiApplication) getApplication();
		
		Spinner spinnerStriker = (Spinner) findViewById(R.id.spinnerStriker);
		// Selected positions map back into the same player lists the adapters were built from, so
		// the spinner position and the list index always line up.
		Player striker = app.getCurrentBattingTeam().getPlayers()
				.get(spinnerStriker.getSelectedItemPosition());

		Spinner spinnerRunner = (Spinner) findViewById(R.id.spinnerRunner);
		Player runner = app.getCurrentBattingTeam().getPlayers()
				.get(spinnerRunner.getSelectedItemPosition());

		Spinner spinnerBowler = (Spinner) findViewById(R.id.spinnerBowler);
		Player bowler = app.getCurrentBowlingTeam().getPlayers()
				.get(spinnerBowler.getSelectedItemPosition());

		// Do validation. - Opening batsmen should not be same person 
		if (striker == runner) {
			Toast.makeText(getApplicationContext(),
					"Striker and runner can not be the same player",
					Toast.LENGTH_LONG).show();
		}
		// Opening batsman should not be the bowler 
		else if (striker == bowler) {
			Toast.makeText(getApplicationContext(),
					"Striker and bowler can not be the same player",
					Toast.LENGTH_LONG).show();
		}
		else if (runner == bowler) {
			Toast.makeText(getApplicationContext(),
					"Runner and bowler can not be the same player",
					Toast.LENGTH_LONG).show();
		}
		// user can not select opening batsman who has played for both the teams
		else if (app.getPlayerIdToTeamIdMapForCommonPlayers().containsKey(striker.getId())
				&& ! app.getPlayerIdToTeamIdMapForCommonPlayers().get(striker.getId()).equals("")
				&& !app.getPlayerIdToTeamIdMapForCommonPlayers().get(striker.getId()).equals(app.getCurrentBattingTeam().getId())) {
			Toast.makeText(getApplicationContext(),
					"Striker can not play for both teams in the same match",
					Toast.LENGTH_LONG).show();
		}
		else if (app.getPlayerIdToTeamIdMapForCommonPlayers().containsKey(runner.getId())
				&& ! app.getPlayerIdToTeamIdMapForCommonPlayers().get(runner.getId()).equals("")
				&& !app.getPlayerIdToTeamIdMapForCommonPlayers().get(runner.getId()).equals(app.getCurrentBattingTeam().getId())) {
			Toast.makeText(getApplicationContext(),
					"Runner can not play for both teams in the same match",
					Toast.LENGTH_LONG).show();
		}
		// user can not select opening bowler who has played for both the teams
		else if (app.getPlayerIdToTeamIdMapForCommonPlayers().containsKey(bowler.getId())
				&& ! app.getPlayerIdToTeamIdMapForCommonPlayers().get(bowler.getId()).equals("")
				&& !app.getPlayerIdToTeamIdMapForCommonPlayers().get(bowler.getId()).equals(app.getCurrentBowlingTeam().getId())) {
			Toast.makeText(getApplicationContext(),
					"Bowler can not play for both teams in the same match",
					Toast.LENGTH_LONG).show();
		}
		else {
			// Opening pair is different on 2nd inning. 
			// So whenever this activity is loaded i.e. either in 1st inning or 2nd, 
			// other values are default.
			app.setRunner(runner);
			app.setStriker(striker);
			app.setBowler(bowler);
			app.setTotalBallsInCurrentOver(0);
			app.setTotalNonBallsInCurrentOver(0);
			app.clearLastSixBalls();
			app.setSwitchScoringEngineView(false);
			
			Intent intent = new Intent(this, ScoringEngineActivity.class);
			startActivity(intent);
			
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The event is still passed to super after logout, whatever the item.
		if (item.getItemId() == R.id.action_logout) {
			onLogoutClick();
		}
		return super.onOptionsItemSelected(item);
	}

}
