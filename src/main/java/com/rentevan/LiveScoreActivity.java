/*
 * Shows a live cricket score passed in as a JSON string extra. onCreate reads the extra, and
 * constructObjects parses it into two batting Players, one bowling Player and two Teams, all held
 * in list fields. Three inner ArrayAdapters render those lists into the batting, bowling and team
 * ListViews. The adapters are built over the same lists, so constructObjects must run before they
 * are created and set. Text for overs, strike rate and economy or run rate comes from shared
 * helper methods that work from ball counts.
 */
package com.rentevan;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevan.impl.LiveScoring;
import com.rentevan.impl.Player;
import com.rentevan.impl.Team;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveScoreActivity extends CricFiBaseActivity {

	/**
	 * Parsed form of liveScore, set only in constructObjects.
	 */
	private JSONObject liveScoreJSON;
	/**
	 * These three lists back the three adapters; constructObjects fills them once, and each
	 * getView also reads them directly by index.
	 */
	private List<Player> battingPlayers = new ArrayList<Player>();
	private List<Player> bowlingPlayers = new ArrayList<Player>();
	private List<Team> teams = new ArrayList<Team>();
	LiveBattingListViewAdapter battingAdapter;
	LiveBowlingListViewAdapter bowlingAdapter;
	LiveTeamListViewAdapter teamAdapter;

	private String matchId;
	private String liveScore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_score);
		matchId = getIntent().getStringExtra("matchId");
		liveScore = getIntent().getStringExtra("liveScore");

		// With no extra only a toast is shown, and neither the adapters nor the custom action bar
		// are set up, so the ListViews are left without adapters.
		if(liveScore == null){
			Toast.makeText(getApplicationContext(),
					"Live score currently not available. Try again in sometime.", Toast.LENGTH_LONG)
					.show();			
		}else{
			// Parsing comes before the adapters are built so their backing lists already hold
			// entries; if parsing fails partway, the adapters still show whatever was added before
			// the failing key.
			constructObjects();
			
			battingAdapter = new LiveBattingListViewAdapter();
			ListView battingListView = (ListView) findViewById(R.id.listViewBatting);
			battingListView.setAdapter(battingAdapter);
			
			bowlingAdapter = new LiveBowlingListViewAdapter();
			ListView bowlingListView = (ListView) findViewById(R.id.listViewBowling);
			bowlingListView.setAdapter(bowlingAdapter);
	
			teamAdapter = new LiveTeamListViewAdapter();
			ListView teamListView = (ListView) findViewById(R.id.listViewTeam);
			teamListView.setAdapter(teamAdapter);

			setupActionBar();
		}
	}

	private void constructObjects() {
		try {
			// Every getString or getInt below throws JSONException when its key is missing or not
			// convertible, which jumps to the catch and leaves the later objects unbuilt.
			liveScoreJSON = new JSONObject(liveScore);

			Player striker = new Player("random1",
					liveScoreJSON.getString(LiveScoring.STRIKER_NAME));
			// Values are narrowed by casting to short or byte, so out-of-range integers wrap
			// rather than fail; for example, 200 as a byte becomes -56.
			striker.setBallfaced((short) liveScoreJSON
					.getInt(LiveScoring.STRIKER_BALLS));
			striker.setRunScored((short) liveScoreJSON.getInt(LiveScoring.STRIKER_RUNS));
			striker.setFourHit((byte) liveScoreJSON.getInt(LiveScoring.STRIKER_FOURS));
			striker.setSixHit((byte) liveScoreJSON.getInt(LiveScoring.STRIKER_SIXES));
			// The striker is added first, so it is row 0 of the batting list and the runner is row
			// 1.
			battingPlayers.add(striker);

			Player runner = new Player("random2",
					liveScoreJSON.getString(LiveScoring.RUNNER_NAME));
			runner.setBallfaced((short) liveScoreJSON
					.getInt(LiveScoring.RUNNER_BALLS));
			runner.setRunScored((short) liveScoreJSON.getInt(LiveScoring.RUNNER_RUNS));
			runner.setFourHit((byte) liveScoreJSON.getInt(LiveScoring.RUNNER_FOURS));
			runner.setSixHit((byte) liveScoreJSON.getInt(LiveScoring.RUNNER_SIXES));
			battingPlayers.add(runner);

			Player bowler = new Player("random3",
					liveScoreJSON.getString(LiveScoring.BOWLER_NAME));
			bowler.setBallBowled((short) liveScoreJSON
					.getInt(LiveScoring.BOWLER_BALLS));
			bowler.setWicketTaken((byte) liveScoreJSON
					.getInt(LiveScoring.BOWLER_WICKETS));
			bowler.setRunGiven((short) liveScoreJSON.getInt(LiveScoring.BOWLER_RUNS));
			bowlingPlayers.add(bowler);

			Team battingTeam = new Team("randomTeam4",
					liveScoreJSON.getString(LiveScoring.BATTING_TEAM_NAME));
			battingTeam.setBalls((short) liveScoreJSON
					.getInt(LiveScoring.BATTING_TEAM_BALLS));
			battingTeam.setRuns((short) liveScoreJSON.getInt(LiveScoring.BATTING_TEAM_RUNS));
			battingTeam.setWickets((byte) liveScoreJSON
					.getInt(LiveScoring.BATTING_TEAM_WICKETS));
			teams.add(battingTeam);

			Team bowlingTeam = new Team("randomTeam5",
					liveScoreJSON.getString(LiveScoring.BOWLING_TEAM_NAME));
			bowlingTeam.setBalls((short) liveScoreJSON
					.getInt(LiveScoring.BOWLING_TEAM_BALLS));
			bowlingTeam.setRuns((short) liveScoreJSON.getInt(LiveScoring.BOWLING_TEAM_RUNS));
			bowlingTeam.setWickets((byte) liveScoreJSON
					.getInt(LiveScoring.BOWLING_TEAM_WICKETS));
			teams.add(bowlingTeam);

			// The headers are set only once both teams have parsed, so a parse failure leaves them
			// with their layout text.
			TextView battingHeader = (TextView) findViewById(R.id.textLiveBatting);
			battingHeader.setText("Batting: " + battingTeam.getName());

			TextView bowlingHeader = (TextView) findViewById(R.id.textLiveBowling);
			bowlingHeader.setText("Bowling: " + bowlingTeam.getName());
			
		} catch (JSONException e) {
			// Same message as for a missing extra, so the user sees no difference between the two
			// cases.
			Toast.makeText(getApplicationContext(),
					"Live score currently not available. Try again in sometime.", Toast.LENGTH_LONG)
					.show();	
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the logout item triggers onLogoutClick, but every item, logout included, is still
		// passed to the superclass.
		if (item.getItemId() == R.id.action_logout)
			onLogoutClick();

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Replaces the action bar contents with a custom view inflated without a parent; it is called
	 * only when a live score exists.
	 */
	private void setupActionBar() {
		ViewGroup v = (ViewGroup) getLayoutInflater().inflate(
				R.layout.action_bar_main_menu, null);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(v);
	}
	
	/**
	 * Gives runs per over truncated, not rounded, to one decimal: 10 runs off 7 balls gives 7/6 =
	 * 1.1667 overs and 8.571 per over, then floor(85.71)/10 = 8.5. Zero balls yields "NA" instead
	 * of dividing by zero. It is also used for the team run rate.
	 */
	private String getEconString(int runs, int balls) {

		String s;
		if (balls == 0) {
			s = "NA";
		} else {
			double overs = (balls / 6.0);
			double econ = runs / overs;
			double truncatedEcon = Math.floor(econ * 10) / 10;
			s = String.valueOf(truncatedEcon);
		}

		return s;
	}
	
	/**
	 * Gives runs per hundred balls truncated to one decimal: 7 runs off 3 balls gives 233.33, then
	 * floor(2333.3)/10 = 233.3. Zero balls shows "0".
	 */
	private String getSRString(int runs, int balls) {

		String s;
		if (balls == 0) {
			s = "0";
		} else {
			// runs * 100 is int arithmetic; casting balls to double makes the division floating
			// point so the fraction survives.
			double SR = (runs * 100) / (double) balls;
			double truncatedSR = Math.floor(SR * 10) / 10;
			s = String.valueOf(truncatedSR);
		}

		return s;
	}

	/**
	 * Cricket overs notation, with the balls of the current over after the dot: 14 balls becomes
	 * "2.2" and 12 becomes "2.0".
	 */
	private String convertBallsToOversString(int balls) {
		int overs = balls / 6;
		int ball = balls % 6;

		return overs + "." + ball;

	}

	/**
	 * Binds rows of battingPlayers to the batting summary layout, reusing convertView when one is
	 * given.
	 */
	private class LiveBattingListViewAdapter extends ArrayAdapter<Player> {

		public LiveBattingListViewAdapter() {
			super(LiveScoreActivity.this,
					R.layout.scoring_engine_summary_batting_list_view,
					battingPlayers);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Make sure we have a view to work with (may have been given null)
			View itemView = convertView;
			// Reads the shared list directly rather than calling getItem; both refer to the list
			// passed to super.
			Player currentPlayer = battingPlayers.get(position);

			if (itemView == null) {
				itemView = getLayoutInflater().inflate(
						R.layout.scoring_engine_summary_batting_list_view,
						parent, false);
			}

			TextView textBatsmanName = (TextView) itemView
					.findViewById(R.id.textBatsmanNameValue);
			textBatsmanName.setText(currentPlayer.getName());

			// Find the text view
			TextView textBatsmanRuns = (TextView) itemView
					.findViewById(R.id.textBatsmanRunsValue);
			textBatsmanRuns.setText(String.valueOf(currentPlayer.getRunScored()));

			TextView textBatsmanBowls = (TextView) itemView
					.findViewById(R.id.textBatsmanBowlsValue);
			textBatsmanBowls.setText(String.valueOf(currentPlayer.getBallfaced()));

			TextView textBatsman4s = (TextView) itemView
					.findViewById(R.id.textBatsman4sValue);
			textBatsman4s.setText(String.valueOf(currentPlayer.getFourHit()));

			TextView textBatsman6s = (TextView) itemView
					.findViewById(R.id.textBatsman6sValue);
			textBatsman6s.setText(String.valueOf(currentPlayer.getSixHit()));

			TextView textBatsmanSR = (TextView) itemView
					.findViewById(R.id.textBatsmanSRValue);
			// Strike rate is computed on the fly from runs and balls faced, not read from the
			// JSON.
			textBatsmanSR.setText(getSRString(currentPlayer.getRunScored(),
					currentPlayer.getBallfaced()));

			return itemView;
		}
	}

	/**
	 * Binds the single bowler row to the bowling summary layout.
	 */
	private class LiveBowlingListViewAdapter extends ArrayAdapter<Player> {

		public LiveBowlingListViewAdapter() {
			super(LiveScoreActivity.this,
					R.layout.scoring_engine_summary_bowling_list_view,
					bowlingPlayers);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Make sure we have a view to work with (may have been given null)
			View itemView = convertView;
			Player currentPlayer = bowlingPlayers.get(position);

			if (itemView == null) {
				itemView = getLayoutInflater()
						.inflate(
								R.layout.scoring_engine_summary_bowling_list_view,
								parent, false);
			}

			TextView textBowlerName = (TextView) itemView
					.findViewById(R.id.textBowlerNameValue);
			textBowlerName.setText(currentPlayer.getName());

			// Find the text view
			TextView textBowlerOvers = (TextView) itemView
					.findViewById(R.id.textBowlerOversValue);
			textBowlerOvers
					.setText(convertBallsToOversString(currentPlayer.getBallBowled()));

			TextView textBowlerMaiden = (TextView) itemView
					.findViewById(R.id.textBowlersMaidenValue);
			// Maidens are not parsed from the JSON, so this column always shows 0.
			textBowlerMaiden.setText(String.valueOf(0));

			TextView textBowlerRuns = (TextView) itemView
					.findViewById(R.id.textBowlerRunsValue);
			textBowlerRuns.setText(String.valueOf(currentPlayer.getRunGiven()));

			TextView textBowlerWickets = (TextView) itemView
					.findViewById(R.id.textBowlerWicketsValue);
			textBowlerWickets.setText(String.valueOf(currentPlayer
					.getWicketTaken()));

			TextView textBowlerEco = (TextView) itemView
					.findViewById(R.id.textBowlerEcoValue);
			// Economy comes from runs given and balls bowled, and shows "NA" before the first
			// ball.
			textBowlerEco.setText(getEconString(currentPlayer.getRunGiven(), currentPlayer.getBallBowled()));

			return itemView;
		}
	}

	/**
	 * Binds the batting and bowling teams, in that order, to the team layout.
	 */
	private class LiveTeamListViewAdapter extends ArrayAdapter<Team> {

		public LiveTeamListViewAdapter() {
			super(LiveScoreActivity.this,
					R.layout.live_score_team_list_view, teams);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Make sure we have a view to work with (may have been given null)
			View itemView = convertView;
			Team currentTeam = teams.get(position);

			if (itemView == null) {
				itemView = getLayoutInflater()
						.inflate(
								R.layout.live_score_team_list_view,
								parent, false);
			}

			TextView textTeamName = (TextView) itemView
					.findViewById(R.id.textTeamNameValue);
			textTeamName.setText(currentTeam.getName());

			// Find the text view
			TextView textTeamRuns = (TextView) itemView
					.findViewById(R.id.textTeamRunValue);
			textTeamRuns.setText(String.valueOf(currentTeam.getRuns()));

			TextView textTeamOvers = (TextView) itemView
					.findViewById(R.id.textTeamOversValue);
			// Team overs are derived from the team's ball count with the same notation as bowler
			// overs.
			textTeamOvers.setText(convertBallsToOversString(currentTeam.getBalls()));

			TextView textTeamWickets = (TextView) itemView
					.findViewById(R.id.textTeamWicketsValue);
			textTeamWickets.setText(String.valueOf(currentTeam.getWickets()));

			TextView textTeamRunRate = (TextView) itemView
					.findViewById(R.id.textTeamRunRateValue);
			// Team run rate reuses the economy helper because both are runs per six balls.
			textTeamRunRate.setText(getEconString(currentTeam.getRuns(), currentTeam.getBalls()));

			return itemView;
		}
	}


}
