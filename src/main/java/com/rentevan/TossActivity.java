/*
 * Screen where the scorer records the toss and the match settings before play starts. It pre-fills
 * the overs and player boxes from the application's match and lists the application's teams in a
 * spinner. On confirm it validates both numbers, then writes the settings, the toss winner and the
 * batting and bowling order into the shared CricFiApplication state. It then creates or updates
 * the match row through CricFiDBHandler and opens OpeningPlayersActivity.
 */
package com.rentevan;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.rentevan.db.CricFiDBHandler;
import com.rentevan.db.DBMatch;
import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.Team;

public class TossActivity extends CricFiBaseActivity {

	protected ProgressDialog progress;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_toss);
		populateUIElements();
		setupActionBar();
		this.progress = new ProgressDialog(this);
	}
	
	 /**
	  * The base class handles back first, and then the scorer screen is started again.
	  */
	 @Override
	 public void onBackPressed()
	 {
		super.onBackPressed();
		Intent scorerScreenIntent= new Intent(TossActivity.this,ScorerActivity.class);
		startActivity(scorerScreenIntent);
	 }

	private void setupActionBar() {
		ViewGroup v = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar_main_menu, null);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(v);
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		getMenuInflater().inflate(R.menu.actionbar, menu);
		return true;
	}

	/**
	 * The spinner adapter wraps app.getTeams() directly, so a spinner position is also an index
	 * into that same list; onTossResultConfirm relies on this.
	 */
	private void populateUIElements() {
		CricFiApplication app = (CricFiApplication) getApplication();
		ArrayAdapter<Team> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, app.getTeams());
		Spinner spinner = (Spinner) findViewById(R.id.spinnerTossWonBY);
		spinner.setAdapter(adapter);

		EditText textboxOversPerInning = (EditText) findViewById(R.id.textboxOversPerInning);
		textboxOversPerInning.setText(String.valueOf(app.getMatch().getOversPerInning()));

		EditText textboxPlayersPerSide = (EditText) findViewById(R.id.textboxPlayersPerSide);
		textboxPlayersPerSide.setText(String.valueOf(app.getMatch().getPlayersPerSide()));
	}

	/**
	 * Bound to the confirm control. Each check that fails shows a toast and returns without
	 * changing any state. Nothing is stored until both the players-per-side and the overs checks
	 * pass.
	 */
	public void onTossResultConfirm( View view ) {
		CricFiApplication app = (CricFiApplication) getApplication();

		EditText textboxPlayersPerSide = (EditText) findViewById(R.id.textboxPlayersPerSide);
		byte playersPerSide;
		try {
			// Byte.parseByte rejects empty text and any value outside -128 to 127, so an entry
			// such as "200" lands in the catch rather than in the range checks.
			playersPerSide = Byte.parseByte(textboxPlayersPerSide.getText().toString());
		} catch (NumberFormatException e) {
			Toast.makeText(getApplicationContext(), "Maximum players per side allowed is 14", Toast.LENGTH_LONG).show();
            return;
		}
        
		// Checks run in this order: the minimum of 2, then each team's squad size, then the cap of
		// 14. For example, 15 with two squads of 16 passes both squad checks and is stopped by the
		// cap.
		if (playersPerSide < 2) {
			Toast.makeText(getApplicationContext(), "A match must have atleast 2 players", Toast.LENGTH_LONG).show();
		} else if (playersPerSide > (app.getTeams().get(0)).getPlayers().size()) {
			Toast.makeText(getApplicationContext(), (app.getTeams().get(0)).getName() + " has less players than player per side selected", Toast.LENGTH_LONG).show();
		} else if (playersPerSide > (app.getTeams().get(1)).getPlayers().size()) {
			Toast.makeText(getApplicationContext(), (app.getTeams().get(1)).getName() + " has less players than player per side selected", Toast.LENGTH_LONG).show();
		} else if (playersPerSide > 14) {
			Toast.makeText(getApplicationContext(), "Maximum players per side allowed is 14", Toast.LENGTH_LONG).show();
		} else {
			EditText textboxOversPerInning = (EditText) findViewById(R.id.textboxOversPerInning);
			Byte oversPerInning = 0;
			try {
				oversPerInning = Byte.parseByte(textboxOversPerInning.getText().toString());
			} catch (NumberFormatException e) {
				Toast.makeText(getApplicationContext(), "Maximum overs per inning allowed is 50", Toast.LENGTH_LONG).show();
	            return;
			}
	        
			// The boxed Byte unboxes for these comparisons, so the accepted range is 1 to 50.
			if (oversPerInning > 50) {
				Toast.makeText(getApplicationContext(), "Maximum overs per inning allowed is 50", Toast.LENGTH_LONG).show();
			} else if (oversPerInning <= 0) {
				Toast.makeText(getApplicationContext(), "A match must have more than 0 overs per innings", Toast.LENGTH_LONG).show();
			} else {
				// The application's match object is updated only here, after every check has
				// passed.
				app.getMatch().setPlayersPerSide(playersPerSide);
				app.getMatch().setOversPerInning(oversPerInning);

				Spinner spinnerTossWon = (Spinner) findViewById(R.id.spinnerTossWonBY);
				int tossWonOptionIndex = spinnerTossWon.getSelectedItemPosition();
				// The losing team's index is taken as the other of positions 0 and 1. For example,
				// selecting position 1 makes team 0 the loser.
				int tossLoseOptionIndex = (tossWonOptionIndex == 0) ? 1 : 0;
				app.setTossWinningTeam(app.getTeams().get(tossWonOptionIndex));

				RadioGroup tossChoiceRadioGroup = (RadioGroup) findViewById(R.id.radioTossDecidedTo);
				int choice = tossChoiceRadioGroup.getCheckedRadioButtonId();
				View selectedRadioButton = tossChoiceRadioGroup.findViewById(choice);
				// The position of the checked button decides batting. Index 0 means the toss
				// winner bats first, and any other index takes the else branch.
				int idx = tossChoiceRadioGroup.indexOfChild(selectedRadioButton);

				if (idx == 0) {
					// Both first batting and current batting is taken from
					// Toss Winning team
					app.setFirstBattingTeam(app.getTeams().get(tossWonOptionIndex));
					app.setSecondBattingTeam(app.getTeams().get(tossLoseOptionIndex));

					app.setCurrentBattingTeam(app.getTeams().get(tossWonOptionIndex));
					app.setCurrentBowlingTeam(app.getTeams().get(tossLoseOptionIndex));
				} else {
					// Both first batting and current batting is taken from
					// Toss Losing team
					app.setSecondBattingTeam(app.getTeams().get(tossWonOptionIndex));
					app.setFirstBattingTeam(app.getTeams().get(tossLoseOptionIndex));

					app.setCurrentBattingTeam(app.getTeams().get(tossLoseOptionIndex));
					app.setCurrentBowlingTeam(app.getTeams().get(tossWonOptionIndex));
				}

				// A fresh DBMatch is filled only with the match id, the toss and batting team ids,
				// and the two settings, all taken from the values just set.
				DBMatch matchFromUI = new DBMatch();
				matchFromUI.setMatchId(app.getMatch().getId());

				matchFromUI.setTossWinningTeamId(app.getTossWinningTeam().getId());
				matchFromUI.setFirstBattingTeamId(app.getFirstBattingTeam().getId());
				matchFromUI.setSecondBattingTeamId(app.getSecondBattingTeam().getId());

				matchFromUI.setOversPerInning(oversPerInning);
				matchFromUI.setPlayersPerSide(playersPerSide);
				CricFiDBHandler DBHandler = CricFiDBHandler.getInstance(getApplicationContext());
				DBMatch matchFromDB = DBHandler.getMatch(app.getMatch().getId());
				// The existing row is looked up by match id, so confirming again for the same
				// match goes to updateMatch instead of createMatch.
				if (matchFromDB != null) {
					DBHandler.updateMatch(matchFromUI);
				} else {
					DBHandler.createMatch(matchFromUI);
				}

				Intent i = new Intent(TossActivity.this, OpeningPlayersActivity.class);
				startActivity(i);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// Logout is handled here, and the item is still passed to the base class.
		if (item.getItemId() == R.id.action_logout) {
			onLogoutClick();
		}
		return super.onOptionsItemSelected(item);
	}

}
