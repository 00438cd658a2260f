/*
 * Base for the scoring-engine screens. It holds the shared scoring state and progress dialog,
 * which subclasses assign in onCreate, and provides the flows they reuse. Undo deletes the last
 * ball from the local database and then rebuilds every total, the current players and the
 * current-over counters by replaying the balls that remain. The JSON builders turn stored match,
 * toss and ball data into pieces of the upload; each returns null after a toast so the caller can
 * stop. The back-key handler picks a destination by subclass, and the upload clears local rows
 * only when the server reports success.
 */
package com.rentevan;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.rentevan.db.CricFiDBHandler;
import com.rentevan.impl.BallDetail;
import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.CricFiJsonHttpResponseHandler;
import com.rentevan.impl.CricFiRestClient;
import com.rentevan.impl.ExtraType;
import com.rentevan.impl.Player;
import com.rentevan.impl.Team;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoringEngineFragmentBase extends Fragment {

	/**
	 * Shared scoring state. Subclasses must assign it in onCreate before any method here runs,
	 * because all of them except showEditScorecardLaterDialog read it.
	 */
	protected CricFiApplication app;
	/**
	 * Shown while the upload runs. uploadScorecardOnServer needs a subclass to have created it
	 * first, as ScoringEngineMatchOverFragment does.
	 */
	protected ProgressDialog progress;

	public void onUndoLastBall() {
		final BallDetail lastBall = app.peekLastBall();
		// A null last ball means nothing has been recorded, so only a toast is shown. Otherwise
		// nothing is changed until the user confirms.
		if (lastBall == null) {
			Toast.makeText(getActivity().getApplicationContext(),
					"There are no balls to undo", Toast.LENGTH_LONG).show();
		} else {
			new AlertDialog.Builder(getActivity())
					.setTitle("Undo Last Ball")
					.setMessage("This will delete the last ball details. Are you sure?")
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									undoLastBall(lastBall);
									// Setting this flag and then launching ScoringEngineActivity
									// is the same pair of steps the back-key handler uses to
									// return to the main scoring view.
									app.setSwitchScoringEngineView(true);
									Intent intent = new Intent(getActivity(),
											ScoringEngineActivity.class);
									startActivity(intent);
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// do nothing
								}
							}).setIcon(android.R.drawable.ic_dialog_alert)
					.show();
		}
	}
	
	/**
	 * Only informs the user. Both buttons just close the dialog and change nothing.
	 */
	public void showEditScorecardLaterDialog() {
		new AlertDialog.Builder(getActivity())
		.setTitle("Edit Scorecard Later")
		.setMessage("Scorecard must be updated on the website. After a week, the current scorecard won't be editable.")
		.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// do nothing
					}
				})
		.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// do nothing
					}
				}).setIcon(android.R.drawable.ic_dialog_alert)
		.show();
	}

	/**
	 * Rather than subtracting the ball's effect, this deletes the row and recomputes all state
	 * from scratch: it resets, replays every remaining ball in list order, and restores teams and
	 * players from the new last ball. If the delete affects no row, the state is left as it was
	 * and a toast asks the user to retry.
	 */
	public void undoLastBall(BallDetail lastBallToDelete) {

		CricFiDBHandler db = CricFiDBHandler.getInstance(getActivity()
				.getApplicationContext());

		// Delete the last ball. Toast an error in case if delete wasn't
		// successful.
		long rowsAffected = db.deleteBall(app.getMatch().getId(),
				lastBallToDelete.getBallId());
		if (rowsAffected < 1) {
			Toast.makeText(getActivity().getApplicationContext(),
					"Last ball can not be deleted. Try again",
					Toast.LENGTH_LONG).show();
		} else {
			// Reset objects to their initial values.
			app.resetObjects();

			// The last element is treated as the latest ball and the list is replayed
			// cumulatively, so its order must match bowling order.
			List<BallDetail> balls = db.getBallsOfMatch(app.getMatch().getId());
			// Counters for the over in progress. They stay zero when no balls remain.
			int totalValidBallsInThisOver = 0;
			int totalNonBallsInThisOver = 0;
			if (balls != null && balls.size() != 0) {
				for (BallDetail ball : balls) {
					app.updateObjects(ball);
				}
				BallDetail lastBall = balls.get(balls.size() - 1);
				app.setCurrentBattingTeam(app.getTeamIdToTeamMap().get(
						lastBall.getBattingTeamId()));
				app.setCurrentBowlingTeam(app.getTeamIdToTeamMap().get(
						lastBall.getBowlingTeamId()));

				app.setStriker(app.getPlayerIdToPlayerMap().get(
						lastBall.getStrikerId()));
				app.setRunner(app.getPlayerIdToPlayerMap().get(
						lastBall.getRunnerId()));
				app.setBowler(app.getPlayerIdToPlayerMap().get(
						lastBall.getBowlerId()));

				app.updateStriker(lastBall);

				// Counted balls already bowled in the unfinished over: the batting team's ball
				// count modulo 6. For example, 14 balls gives 2.
				int totalValidBallsInCurentOver = app.getCurrentBattingTeam()
						.getBalls() % 6;
				// Walks backwards: each ball that counts for the bowler uses up one slot, and the
				// walk stops at the counted ball that closed the previous over (slots reach -1).
				// Example: with 2 slots and, from the end, counted, counted, uncounted, counted
				// balls, the slots go 2→1→0, stay 0, then reach -1. Three balls are therefore
				// tallied into the valid or non-ball counter according to isNonBall. With 0 slots,
				// only trailing uncounted balls are tallied.
				for (int i = balls.size() - 1; i >= 0; --i) {
					BallDetail ball = balls.get(i);
					if (ball.doesCurrentBallCountForBowler()) {
						--totalValidBallsInCurentOver;
					}
					if (totalValidBallsInCurentOver == -1) {
						break;
					}
					if (ball.isNonBall()) {
						++totalNonBallsInThisOver;
					} else {
						++totalValidBallsInThisOver;
					}
				}
			}
			// This is the size of the whole list from getBallsOfMatch, including balls that do not
			// count for the bowler.
			app.setTotalBallsInInning(balls.size());
			app.setTotalBallsInCurrentOver(totalValidBallsInThisOver);
			app.setTotalNonBallsInCurrentOver(totalNonBallsInThisOver);
		}
	}

	/**
	 * Builds the format part of the upload from the match settings. If anything throws, it shows a
	 * toast and returns null, which callers take as a signal to abort.
	 */
	public JSONObject getMatchFormatFO() {
		JSONObject matchFO = new JSONObject();

		try {
			matchFO.put("playersPerSide",
					app.getMatch().getPlayersPerSide());
			matchFO.put("oversPerInning", app
					.getMatch().getOversPerInning());
		} catch (Exception e) {
			Toast.makeText(
					getActivity().getApplicationContext(),
					"Something went wrong while constructing format data to upload. Please try again",
					Toast.LENGTH_LONG).show();
			matchFO = null;
		}
		return matchFO;
	}

	public JSONObject getTossResultFO() {
		// The choice is derived rather than stored: "Bat" when the toss winner also batted first,
		// otherwise "Bowl".
		String teamId = app.getTossWinningTeam().getId();
		String tossResult;
		if (teamId.equals(app.getFirstBattingTeam().getId()))
			tossResult = "Bat";
		else
			tossResult = "Bowl";
		JSONObject tossFO = new JSONObject();

		try {
			tossFO.put("teamId", teamId);
			tossFO.put("tossResult", tossResult);
		} catch (Exception e) {
			Toast.makeText(
					getActivity().getApplicationContext(),
					"Something went wrong while constructing Toss data to upload. Please try again",
					Toast.LENGTH_LONG).show();
			tossFO = null;
		}
		return tossFO;
	}

	/**
	 * Serialises every stored ball of the match in list order. A single failing ball discards the
	 * whole array and returns null, so a partial ball list is never returned.
	 */
	public JSONArray getBallDetailsFO() {

		CricFiDBHandler db = CricFiDBHandler.getInstance(getActivity()
				.getApplicationContext());
		List<BallDetail> balls = db.getBallsOfMatch(app.getMatch().getId());
		JSONArray ballsFO = new JSONArray();
		for (BallDetail ball : balls) {
			try {
				ballsFO.put(ball.getJSON());
			} catch (JSONException e) {
				Toast.makeText(
						getActivity().getApplicationContext(),
						"Something went wrong while constructing Balls data to upload. Please try again",
						Toast.LENGTH_LONG).show();
				return null;
			}
		}
		return ballsFO;
	}

	// Functionality for back button in Android devices
	public void setupBackButtonListener(View view) {
		// The view has to be focusable in touch mode and focused for the key listener below to
		// receive the back key.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of BACK is consumed (returns true). Every other key or action
				// returns false and is passed on.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					if (ScoringEngineFragmentBase.this instanceof ScoringEngineRetiredHurtFragment ||
							ScoringEngineFragmentBase.this instanceof ScoringEngineChangeScorerFragment ||
							ScoringEngineFragmentBase.this instanceof ScoringEnginePenaltyFragment || 
							ScoringEngineFragmentBase.this instanceof ScoringEngineWicketFragment ||
							ScoringEngineFragmentBase.this instanceof ScoringEngineAbruptMatchEndFragment) {
						// Go back to Main Scoring View when screen switched
						// from ScoringEngineFragment.
						app.setSwitchScoringEngineView(true);
						Intent intent = new Intent(getActivity(),
								ScoringEngineActivity.class);
						startActivity(intent);
					} else if(ScoringEngineFragmentBase.this instanceof ScoringEngineNextBatsmanFragment) {
						// Undoes the last ball, then reopens the wicket screen with that ball's
						// dismissal details as arguments. The ball is read before the undo so its
						// fields are still available to copy.
						BallDetail lastBall = app.peekLastBall();
						undoLastBall(lastBall);
						
						Bundle args = new Bundle();
						args.putString("outBatsmanId", lastBall.getOutBatsmanId());
						args.putString("outType", lastBall.getWicketType().getValue());
						if(lastBall.getFielderId1() != null) {
							args.putString("fielderId1", lastBall.getFielderId1());
						}
						if(lastBall.getFielderId2() != null) {
							args.putString("fielderId2", lastBall.getFielderId2());
						}
						
						if(lastBall.getExtraType() != ExtraType.None) {
							args.putString("extraType", lastBall.getExtraType().getValue());
							// The ball's batsman-run value is passed as the extra run, and only
							// when it is positive, together with extraCount set to true.
							int extraRun = lastBall.getBatsmanRun();
							if(extraRun > 0) {
								args.putString("extraRun", String.valueOf(extraRun));
								args.putBoolean("extraCount", true);
							}
						}
						
						Fragment wicketfragment = new ScoringEngineWicketFragment();
						wicketfragment.setArguments(args);
						FragmentTransaction fragmentTransaction = getFragmentManager()
								.beginTransaction();
						fragmentTransaction.replace(R.id.fragment_container,
								wicketfragment);
						// Added to the back stack so this replace can be popped again.
						fragmentTransaction.addToBackStack(null);
						fragmentTransaction.commit();
						
					} else {
						// Asks before exiting once scoring has begun: in the second innings, when
						// the current team has counted balls, or when anything is recorded in the
						// current over. Otherwise it goes straight back to OpeningPlayersActivity
						// without asking.
						if (app.getCurrentBattingTeam() == app
								.getSecondBattingTeam()
								|| app.getCurrentBattingTeam().getBalls() > 0
								|| app.getTotalBallsInCurrentOver() > 0
								|| app.getTotalNonBallsInCurrentOver() > 0) {
							new AlertDialog.Builder(getActivity())
									.setTitle("Exit Scoring")
									.setMessage(
											"This will exit scoring. All your data is saved. You can resume scoring anytime. ")
									.setPositiveButton(android.R.string.yes,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent intent = new Intent(
															getActivity(),
															ScheduledMatchActivity.class);
													// showAll is true when the match is not flagged as
													// possibly in progress.
													intent.putExtra(
															"showAll",
															!app.isPossiblyInProgress());
													startActivity(intent);
												}
											})
									.setNegativeButton(android.R.string.no,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// do nothing
												}
											})
									.setIcon(
											android.R.drawable.ic_dialog_alert)
									.show();
						} else {
							Intent intent = new Intent(getActivity(),
									OpeningPlayersActivity.class);
							startActivity(intent);
						}
					}
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * Sends the scorecard as a form POST to matches/<match id>/detailScorecard with a method
	 * parameter of PUT. Local rows are deleted only in onSuccess, so after a failure or
	 * cancellation the data is still there to upload again.
	 */
	public void uploadScorecardOnServer(String fullScorecard) {
		
		String url = "matches/" + app.getMatch().getId()
				+ "/detailScorecard";
		RequestParams postParams = new RequestParams();
		postParams.put("detailScorecard", fullScorecard);
		postParams.put("method", "PUT");

		CricFiRestClient.post(getActivity().getApplicationContext(), url,
				postParams, new CricFiJsonHttpResponseHandler() {

					@Override
					public void onStart() {
						// Check Internet connectivity
						ConnectivityManager cm = (ConnectivityManager) getActivity()
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						// When offline, the request is cancelled and a toast is shown instead of
						// the progress dialog.
						if (!UIUtils.isOnline(cm)) {
							CricFiRestClient
									.cancelRequest(getActivity()
											.getApplicationContext());
							Toast.makeText(
									getActivity().getApplicationContext(),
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
						// A fragment that was detached meanwhile (the screen turned or closed)
						// has no activity to go on from; the local rows stay for another upload.
						if (getActivity() == null) return;
						progress.dismiss();

						// Removes the match's balls and then the match row itself, so this
						// scorecard is no longer stored locally.
						CricFiDBHandler
								.getInstance(
										getActivity().getApplicationContext())
								.deleteBalls(app.getMatch().getId());
						CricFiDBHandler
								.getInstance(
										getActivity().getApplicationContext())
								.deleteMatch(app.getMatch().getId());
						Toast.makeText(getActivity().getApplicationContext(),
								"Scorecard successfully updated on server",
								Toast.LENGTH_LONG).show();

						Intent intent = new Intent(getActivity(),
								ScheduledMatchActivity.class);
						intent.putExtra("showAll",
								!app.isPossiblyInProgress());
						startActivity(intent);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						// Same guard as in onSuccess. On failure the local rows are kept, so the
						// user can simply retry.
						if (getActivity() == null) return;
						progress.dismiss();
						Toast.makeText(getActivity().getApplicationContext(),
								"Unable to update the scorecard on server. Try again.",
								Toast.LENGTH_LONG).show();
					}

				});

	}
}
