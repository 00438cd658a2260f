/*
 * Holds the state shared by the scheduled-match list screens and the flow that loads one chosen
 * match and sends the user to the right scoring screen. fetchMatchInfoAndConstructObjects requests
 * matches/<matchId>, builds teams, players, possible scorers and the detail scorecard, stores them
 * on the CricFiApplication, then calls redirectToAppropriateActivity. That method chooses the
 * scorer, toss, opening-players or scoring-engine screen. The choice rests on the application's
 * in-progress flag, the local database and the server scorecard, and saved balls are replayed into
 * the application first. matchId and progress must be set before a fetch; detailScorecard is
 * filled by the fetch and read during the redirect.
 */
package com.rentevan;

import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevan.db.CricFiDBHandler;
import com.rentevan.db.DBMatch;
import com.rentevan.impl.BallDetail;
import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.CricFiJsonHttpResponseHandler;
import com.rentevan.impl.CricFiRestClient;
import com.rentevan.impl.Entity;
import com.rentevan.impl.Match;
import com.rentevan.impl.Player;
import com.rentevan.impl.ScheduledMatch;
import com.rentevan.impl.Team;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduledMatchFragmentBase extends ListFragment {
	
	/**
	 * Filled by subclasses and read by their adapters; the same list instance is kept for the
	 * fragment's lifetime.
	 */
	protected List<ScheduledMatch> scheduledMatches = new ArrayList<ScheduledMatch>();
	protected ProgressDialog progress;
	protected String matchId;
	protected CricFiApplication app;
	/**
	 * Scorecard parsed from the last match response, or null when the response had none; read by
	 * getDBMatchObjectFromJSONResponse and getBallsFromJSON.
	 */
	JSONObject detailScorecard;
	
	public void setupHeader(View view) {
		TextView textHeader = (TextView) view.findViewById(R.id.textScheduledHeader);
		if (((ScheduledMatchActivity) getActivity()).isShowAll()) {
			textHeader.setText("Scheduled");
		} else {
			textHeader.setText("Score Now");
		}
	}
	
	public void setupBackButtonListener(View view) {
		// The root view must be focusable and focused to receive key events, including Back.
		view.setFocusableInTouchMode(true);
		view.requestFocus();

		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					// Back on key-down opens HomeActivity and consumes the event; the key-up and
					// all other keys return false and get default handling.
					case KeyEvent.KEYCODE_BACK:
						Intent intent = new Intent(getActivity(),
								HomeActivity.class);
						startActivity(intent);
						return true;
					}
				}
				return false;
			}
		});
	}
	
	public void fetchMatchInfoAndConstructObjects() {
		RequestParams params = new RequestParams();
		// The regions and infoLevel values are sent as they stand with the matches/<matchId>
		// request.
		params.put("regions", "[10,12,16,21,22]");
		params.put("infoLevel", "basic");

		CricFiRestClient.get(getActivity().getApplicationContext(), "matches/"
				+ matchId, params, new CricFiJsonHttpResponseHandler() {

			@Override
			public void onStart() {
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
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// A fragment that was detached meanwhile (the screen turned or closed) has no
				// activity to show the answer on.
				if (getActivity() == null) return;

				List<Entity> possibleScorers = new ArrayList<Entity>();
				try {
					List<Team> teams = new ArrayList<Team>();
					// Teams are indexed by id so the team keys of playingUsers and the ids in
					// saved balls can be resolved to Team objects.
					Map<String, Team> teamIdToTeamMap = new HashMap<String, Team>();

					// Get the list of teams and their details
					Team team;
					JSONArray teamsJSON = response.getJSONArray("teams");
					for (int i = 0; i < teamsJSON.length(); i++) {
						JSONObject teamJSON = teamsJSON.getJSONObject(i);
						team = new Team(teamJSON.getString("teamId"),
								teamJSON.getString("teamName"));
						teams.add(team);
						teamIdToTeamMap.put(team.getId(), team);
					}

					// Get playing teams' players
					Map<String, Player> playerIdToPlayerMap = new HashMap<String, Player>();
					Map<String, String> playerIdToTeamIdMapForCommonPlayers = new HashMap<String, String>();

					List<Player> players;
					JSONObject playingUsers = response
							.getJSONObject("playingUsers");
					// playingUsers is an object keyed by team id; each value is an object keyed by
					// player id holding that player's details.
					Iterator<?> keysPlayingUsers = playingUsers.keys();

					String teamId;
					Player player;
					while (keysPlayingUsers.hasNext()) {
						teamId = (String) keysPlayingUsers.next();

						players = new ArrayList<Player>();

						// A team whose entry is not a JSON object still gets a player list, but an
						// empty one.
						if (playingUsers.get(teamId) instanceof JSONObject) {
							JSONObject playerSet = (JSONObject) playingUsers
									.get(teamId);
							Iterator<?> keysTeamPlayers = playerSet.keys();

							while (keysTeamPlayers.hasNext()) {
								String playerId = (String) keysTeamPlayers.next();
								// A player listed under two teams shares one Player object across
								// both lists and is recorded with an empty value, e.g. "p7" in
								// teams A and B gives one Player, two list entries and {"p7": ""}.
								if (playerIdToPlayerMap
										.containsKey(playerId)) {
									player = playerIdToPlayerMap.get(playerId);

									// The player appears in more than one team
									playerIdToTeamIdMapForCommonPlayers.put(
											playerId, "");
								} else {
									JSONObject playerDetails = (JSONObject) playerSet
											.get(playerId);
									player = new Player(
											playerDetails
													.getString("userId"),
											playerDetails
													.getString("firstName")
													+ " "
													+ playerDetails
													.getString("lastName"));
									playerIdToPlayerMap.put(playerId, player);
								}
								players.add(player);
							}

						}

						// The list replaces the players of the Team built above with the same id.
						teamIdToTeamMap.get(teamId).setPlayers(players);
					}

					// Possible Scorers
					JSONArray possibleScorersJSONArray = response
							.getJSONArray("possibleScorers");
					JSONObject possibleScorerJSON;
					for (int i = 0; i < possibleScorersJSONArray.length(); i++) {
						possibleScorerJSON = possibleScorersJSONArray
								.getJSONObject(i);

						// Possible scorers are separate Player objects and are not added to
						// playerIdToPlayerMap.
						player = new Player(
								possibleScorerJSON
										.getString("userId"),
								possibleScorerJSON
										.getString("firstName")
										+ " "
										+ possibleScorerJSON
												.getString("lastName"));
						possibleScorers.add(player);
					}
					
					// The scorecard arrives as a string holding JSON and is parsed again. A null
					// or missing value resets the field, so a scorecard from a previously chosen
					// match is never reused.
					if (!response.isNull("detailScorecard")) {
						String detailScorecardString = response
								.getString("detailScorecard");
						detailScorecard = new JSONObject(
								detailScorecardString);
					} else {
						detailScorecard = null;
					}
					
					
					// Cool! no exception takes place. So, let's return with
					// proper data.
					String matchTitle = teams.get(0).getName() + " vs "
							+ teams.get(1).getName();
					Match match = new Match(matchId, matchTitle);
					JSONObject matchFormat = response.getJSONObject("format");
					// Format values are narrowed to byte, as the Match setters take them.
					match.setOversPerInning((byte) matchFormat.getInt("oversPerInning"));
					match.setPlayersPerSide((byte) matchFormat.getInt("playersPerSide"));

					CricFiApplication myApplication = (CricFiApplication) getActivity()
							.getApplication();
					// Everything is stored on the application before the redirect, which reads
					// teams, player maps and match back from it.
					myApplication.setMatch(match);
					myApplication.setTeams(teams);
					myApplication.setTeamIdToTeamMap(teamIdToTeamMap);
					myApplication.setPlayerIdToPlayerMap(playerIdToPlayerMap);
					myApplication.setPossibleScorers(possibleScorers);
					myApplication
							.setPlayerIdToTeamIdMapForCommonPlayers(playerIdToTeamIdMapForCommonPlayers);

					progress.dismiss();

					// Navigate to the screen matching the state of the match.
					redirectToAppropriateActivity();
				} catch (JSONException e) {
					// On a parse error the dialog is closed and the exception text is appended to
					// the toast; nothing is stored and no navigation happens.
					progress.dismiss();
					Toast.makeText(
									getActivity()
											.getApplicationContext(),
									"Exception while fetching match details"+e,
									Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e,
					JSONObject errorResponse) {
				if (getActivity() == null) return;
				progress.dismiss();
				Toast.makeText(getActivity()
						.getApplicationContext(), "Unable to fetch match details!",
						Toast.LENGTH_LONG).show();
			};

		});
	}
	
	/**
	 * Call this function after the match, teams and players have been set on
	 * the application. This will take the user to the page where he can
	 * continue scoring.
	 */
	public void redirectToAppropriateActivity() {

		CricFiApplication app = ((CricFiApplication) getActivity()
				.getApplication());

		// A match not flagged as possibly in progress goes straight to ScorerActivity, without
		// touching the database or scorecard.
		if (!app.isPossiblyInProgress()) {
			Intent intent = new Intent(getActivity(), ScorerActivity.class);
			startActivity(intent);
			return;
		}

		CricFiDBHandler db = CricFiDBHandler
				.getInstance(getActivity().getApplicationContext());
		DBMatch dbMatch = null;
		List<BallDetail> balls = null;

		DBMatch dbMatchFromDB = db.getMatch(matchId);
		List<BallDetail> ballsFromDB = db.getBallsOfMatch(matchId);
		DBMatch dbMatchFromJSON = getDBMatchObjectFromJSONResponse();
		JSONArray ballsFromJSON = getBallsFromJSON();

		// The local database takes precedence. The server scorecard is used only when no local
		// match exists, and with neither source dbMatch stays null and the toss screen follows.
		if (dbMatchFromDB == null && dbMatchFromJSON == null) {
			// Do nothing
		}
		// Resuming a match in this device
		else if (dbMatchFromDB != null) {
			dbMatch = dbMatchFromDB;
			balls = ballsFromDB;
		}
		// Resuming a match in another device
		else if (dbMatchFromDB == null && dbMatchFromJSON != null) {

			// The server copy is imported: the match row is created, then each ball is saved. A
			// ball that fails to parse stops the import, keeping the balls saved before it. Both
			// are then re-read from the database.
			db.createMatch(dbMatchFromJSON);

			if (ballsFromJSON != null) {
				BallDetail ballDetail = null;
				try {
					for (int i = 0; i < ballsFromJSON.length(); i++) {
						JSONObject ballFromJSON = ballsFromJSON
								.getJSONObject(i);
						ballDetail = BallDetail.fromJSON(ballFromJSON);
						// Both match and balls are saved here
						ballDetail.saveToDB(
								getActivity().getApplicationContext(), app);
					}
				} catch (JSONException e) {
					// Stop importing at the first ball that cannot be parsed
				}
			}

			// Refresh the objects to get the balls and match
			dbMatch = db.getMatch(matchId);
			balls = db.getBallsOfMatch(matchId);
		}

		if (dbMatch == null) {
			// Allow user to take the toss and start off
			Intent intent = new Intent(getActivity(), TossActivity.class);
			startActivity(intent);
			return;
		}

		// Cool, let's update the CricFiApplication object
		app.setTossWinningTeam(app.getTeamIdToTeamMap().get(
				dbMatch.getTossWinningTeamId()));
		app.setFirstBattingTeam(app.getTeamIdToTeamMap().get(
				dbMatch.getFirstBattingTeamId()));
		app.setSecondBattingTeam(app.getTeamIdToTeamMap().get(
				dbMatch.getSecondBattingTeamId()));

		// Also update the match object, and it's format
		app.getMatch().setOversPerInning(dbMatch.getOversPerInning());
		app.getMatch().setPlayersPerSide(dbMatch.getPlayersPerSide());

		// A toss with no balls yet means the first batting team bats and the second bowls, and the
		// user picks the openers.
		if (balls == null || balls.size() == 0) {
			// Only the toss was done. Use the default batting and bowling
			// teams and let the user pick the opening players.
			app.setCurrentBattingTeam(app.getFirstBattingTeam());
			app.setCurrentBowlingTeam(app.getSecondBattingTeam());

			Intent intent = new Intent(getActivity(),
					OpeningPlayersActivity.class);
			startActivity(intent);
			return;
		}

		// Start from the first ball, and update other objects in the
		// application.
		for (BallDetail ball : balls) {
			// Balls are replayed in stored order so the application's running totals match the
			// saved match.
			app.updateObjects(ball);
		}

		// Get values of the last ball, and extract details, and show up in
		// scoring engine
		BallDetail lastBall = balls.get(balls.size() - 1);

		// The last ball decides the current batting and bowling teams, striker, runner and bowler.
		app.setCurrentBattingTeam(app.getTeamIdToTeamMap().get(
				lastBall.getBattingTeamId()));
		app.setCurrentBowlingTeam(app.getTeamIdToTeamMap().get(
				lastBall.getBowlingTeamId()));

		app.setStriker(app.getPlayerIdToPlayerMap().get(
				lastBall.getStrikerId()));
		app.setRunner(app.getPlayerIdToPlayerMap().get(lastBall.getRunnerId()));
		app.setBowler(app.getPlayerIdToPlayerMap().get(lastBall.getBowlerId()));

		// Update the strike based on the last ball
		app.updateStriker(lastBall);

		// Determine number of balls, non balls in this over
		int totalBallsInCurrentOver;
		int totalNonBallsInCurrentOver;

		// Legal balls of the batting team modulo 6 give the position in the over. The backward
		// walk stops once that many counting balls are passed. E.g. 14 balls gives 2: ball,
		// non-ball, ball, then the next counting ball reaches -1, giving 2 balls and 1 non-ball.
		// At 12 balls the first counting ball breaks at once, giving 0 and 0.
		int currentBallInThisOver = app.getCurrentBattingTeam().getBalls() % 6;
		totalBallsInCurrentOver = totalNonBallsInCurrentOver = 0;

		// Go backwards, to get the last "balls.." first
		for (int i = balls.size() - 1; i >= 0; i--) {
			BallDetail ball = balls.get(i);

			if (ball.doesCurrentBallCountForBowler())
				currentBallInThisOver--;

			if (currentBallInThisOver == -1)
				break;

			if (ball.isNonBall())
				totalNonBallsInCurrentOver++;
			else
				totalBallsInCurrentOver++;
		}
		// Number of total balls in current inning
		app.setTotalBallsInInning(balls.size());
		app.setTotalBallsInCurrentOver(totalBallsInCurrentOver);
		app.setTotalNonBallsInCurrentOver(totalNonBallsInCurrentOver);
		// Flag set on the application before the scoring engine starts.
		app.setSwitchScoringEngineView(true);

		// Take him to the scoring engine
		Intent intent = new Intent(getActivity(), ScoringEngineActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * Builds a DBMatch from the server scorecard, or returns null when the scorecard is absent, a
	 * required key is missing or parsing throws JSONException.
	 */
	private DBMatch getDBMatchObjectFromJSONResponse() {
		if (detailScorecard == null) {
			return null;
		}

		DBMatch dbMatch;
		try {
			JSONObject scorecardMetaData = detailScorecard
					.getJSONObject("scorecardMetaData");
			JSONObject tossDetails = scorecardMetaData
					.getJSONObject("tossResult");
			JSONObject format = detailScorecard
					.getJSONObject("matchFormat");

			if (tossDetails == null || format == null) {

				return null;
			}

			dbMatch = new DBMatch();

			// Set match ID
			dbMatch.setMatchId(matchId);

			// Toss winning team
			if (!tossDetails.has("teamId"))
				return null;
			String tossWinningTeamId = tossDetails
					.getString("teamId");
			String nonTossWinningTeamId = null;
			// The other team is the last one in the application's team list whose id differs from
			// the toss winner; with two teams that is the opponent.
			for (Team team : app.getTeams()) {
				if (!team.getId().equals(tossWinningTeamId)) {
					nonTossWinningTeamId = team.getId();
				}
			}

			dbMatch.setTossWinningTeamId(tossWinningTeamId);

			if (!tossDetails.has("tossResult"))
				return null;

			String tossResult = tossDetails.getString("tossResult");
			// "Bat" makes the toss winner bat first; any other value makes it bat second.
			if (tossResult.equals("Bat")) {
				dbMatch.setFirstBattingTeamId(tossWinningTeamId);
				dbMatch.setSecondBattingTeamId(nonTossWinningTeamId);
			} else {
				dbMatch.setFirstBattingTeamId(nonTossWinningTeamId);
				dbMatch.setSecondBattingTeamId(tossWinningTeamId);
			}

			// format
			if (!format.has("oversPerInning")
					|| !format.has("playersPerSide"))
				return null;

			// Values are read as strings and parsed by Byte.valueOf, so they must be decimal
			// numbers between -128 and 127.
			dbMatch.setOversPerInning(Byte.valueOf(format
					.getString("oversPerInning")));
			dbMatch.setPlayersPerSide(Byte.valueOf(format
					.getString("playersPerSide")));

		} catch (JSONException e) {
			return null;
		}
		return dbMatch;
	}

	/**
	 * Returns the scorecardBalls array, or null when there is no scorecard, the key is absent or
	 * the value is not an array.
	 */
	private JSONArray getBallsFromJSON() {
		JSONArray balls = null;
		try {
			if (detailScorecard != null
					&& detailScorecard.has("scorecardBalls")) {
				balls = detailScorecard
						.getJSONArray("scorecardBalls");
			}
		} catch (JSONException e) {
			// Do nothing!
		}
		return balls;
	}
}
