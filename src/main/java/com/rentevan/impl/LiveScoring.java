/*
 * Sends the current scoreboard to the portal. update reads the striker, runner and bowler, the
 * current batting and bowling teams and the match from the application, and puts their figures
 * into one JSONObject under the key constants below. It sends that object as the string form field
 * liveScore, with a method field of PUT, by POST to matches/<match id>/liveScore. The striker,
 * runner, bowler, both current teams and the match must all be set, because a null one throws
 * NullPointerException, which the JSONException catch does not stop. If the request fails, the
 * user sees a toast; a successful answer is ignored.
 */
package com.rentevan.impl;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pushes the current score to the portal, which hands it out to the live lists. The keys are the
 * ones LiveScoreActivity reads back.
 */
public class LiveScoring {

	/**
	 * The key strings themselves are what the reader matches on, so changing one here means
	 * changing it where the score is read back.
	 */
	public static final String STRIKER_NAME = "strikerName";
	public static final String STRIKER_BALLS = "strikerBalls";
	public static final String STRIKER_RUNS = "strikerRuns";
	public static final String STRIKER_FOURS = "strikerFours";
	public static final String STRIKER_SIXES = "strikerSixes";
	public static final String RUNNER_NAME = "runnerName";
	public static final String RUNNER_BALLS = "runnerBalls";
	public static final String RUNNER_RUNS = "runnerRuns";
	public static final String RUNNER_FOURS = "runnerFours";
	public static final String RUNNER_SIXES = "runnerSixes";
	public static final String BOWLER_NAME = "bowlerName";
	public static final String BOWLER_BALLS = "bowlerBalls";
	public static final String BOWLER_WICKETS = "bowlerWickets";
	public static final String BOWLER_RUNS = "bowlerRuns";
	public static final String BATTING_TEAM_NAME = "battingTeamName";
	public static final String BATTING_TEAM_BALLS = "battingTeamBalls";
	public static final String BATTING_TEAM_RUNS = "battingTeamRuns";
	public static final String BATTING_TEAM_WICKETS = "battingTeamWickets";
	public static final String BOWLING_TEAM_NAME = "bowlingTeamName";
	public static final String BOWLING_TEAM_BALLS = "bowlingTeamBalls";
	public static final String BOWLING_TEAM_RUNS = "bowlingTeamRuns";
	public static final String BOWLING_TEAM_WICKETS = "bowlingTeamWickets";

	public static void update(Activity activity, CricFiApplication app) {
		// Both toasts and the request use the application context, so the callback, which may run
		// after the activity is gone, does not hold the activity.
		final Context context = activity.getApplicationContext();
		JSONObject liveScore = new JSONObject();
		try {
			Player striker = app.getStriker();
			// The short and byte figures widen to JSONObject.put(String, int), so they go out as
			// plain JSON integers.
			liveScore.put(STRIKER_NAME, striker.getName());
			liveScore.put(STRIKER_BALLS, striker.getBallfaced());
			liveScore.put(STRIKER_RUNS, striker.getRunScored());
			liveScore.put(STRIKER_FOURS, striker.getFourHit());
			liveScore.put(STRIKER_SIXES, striker.getSixHit());

			Player runner = app.getRunner();
			liveScore.put(RUNNER_NAME, runner.getName());
			liveScore.put(RUNNER_BALLS, runner.getBallfaced());
			liveScore.put(RUNNER_RUNS, runner.getRunScored());
			liveScore.put(RUNNER_FOURS, runner.getFourHit());
			liveScore.put(RUNNER_SIXES, runner.getSixHit());

			Player bowler = app.getBowler();
			liveScore.put(BOWLER_NAME, bowler.getName());
			liveScore.put(BOWLER_BALLS, bowler.getBallBowled());
			liveScore.put(BOWLER_WICKETS, bowler.getWicketTaken());
			liveScore.put(BOWLER_RUNS, bowler.getRunGiven());

			Team battingTeam = app.getCurrentBattingTeam();
			liveScore.put(BATTING_TEAM_NAME, battingTeam.getName());
			liveScore.put(BATTING_TEAM_BALLS, battingTeam.getBalls());
			liveScore.put(BATTING_TEAM_RUNS, battingTeam.getRuns());
			liveScore.put(BATTING_TEAM_WICKETS, battingTeam.getWickets());

			Team bowlingTeam = app.getCurrentBowlingTeam();
			liveScore.put(BOWLING_TEAM_NAME, bowlingTeam.getName());
			liveScore.put(BOWLING_TEAM_BALLS, bowlingTeam.getBalls());
			liveScore.put(BOWLING_TEAM_RUNS, bowlingTeam.getRuns());
			liveScore.put(BOWLING_TEAM_WICKETS, bowlingTeam.getWickets());
		} catch (JSONException e) {
			// If the object cannot be built, the user sees a toast and no request is sent.
			Toast.makeText(context, "Live score can not be constructed", Toast.LENGTH_LONG).show();
			return;
		}

		RequestParams params = new RequestParams();
		params.put("liveScore", liveScore.toString());
		// The request itself is a POST; PUT travels only as this form field.
		params.put("method", "PUT");
		// For match id m1 the relative URL is "matches/m1/liveScore"; CricFiRestClient puts it
		// behind the portal base URL.
		CricFiRestClient.post(context, "matches/" + app.getMatch().getId() + "/liveScore", params,
				new JsonHttpResponseHandler() {
					// Only failure is handled here; the other callbacks keep the default behaviour
					// of JsonHttpResponseHandler.
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						Toast.makeText(context, "Live score could not be updated on server",
								Toast.LENGTH_LONG).show();
					}
				});
	}
}
