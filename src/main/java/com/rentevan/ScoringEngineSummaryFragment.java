/*
 * Builds an innings scorecard screen: the players who batted and who bowled, the batting side's
 * totals and extras, and two buttons that switch between the first and second innings.
 * onCreateView takes the current batting and bowling teams from app and rebuilds both player
 * lists. It fills the team text views and highlights the button of the innings on show. An inning
 * click sets the two team fields to the first or second batting team and repeats the same refresh.
 * The adapters wrap the same list objects that the update methods clear and refill, so notifying
 * them redraws the lists.
 */
package com.rentevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.Player;
import com.rentevan.impl.Team;
import com.rentevan.impl.WicketType;

import java.util.ArrayList;
import java.util.List;

public class ScoringEngineSummaryFragment extends ScoringEngineFragmentBase implements View.OnClickListener {
	
	/**
	 * Created in onCreateView before any list update, because the update methods call
	 * notifyDataSetChanged on them.
	 */
	SummaryBattingListViewAdapter battingAdapter;
	SummaryBowlingListViewAdapter bowlingAdapter;
	/**
	 * Handed to the adapter's constructor and only ever cleared and refilled, never reassigned, so
	 * the adapter keeps showing its current contents.
	 */
	private List<Player> battingPlayers = new ArrayList<Player>();
	private List<Player> bowlingPlayers = new ArrayList<Player>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in the field app, which onCreateView and the update methods read; the fragment
		// lifecycle runs onCreate before onCreateView.
		app = (CricFiApplication) getActivity().getApplication();
		
	}
	
	/**
	 * Teams of the innings being shown. After an inning click these can differ from app's current
	 * batting and bowling teams.
	 */
	private Team battingTeam;
	private Team bowlingTeam;
	
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The adapters must exist and both team fields must be set before the update calls below,
		// which read them.
		View view = inflater.inflate(R.layout.scoring_engine_summary_fragment, container, false);
		
		battingAdapter = new SummaryBattingListViewAdapter();
		ListView battingListView = (ListView) view.findViewById(R.id.listViewBatting);
		battingListView.setAdapter(battingAdapter);
		
		bowlingAdapter = new SummaryBowlingListViewAdapter();
		ListView bowlingListView = (ListView) view.findViewById(R.id.listViewBowling);
		bowlingListView.setAdapter(bowlingAdapter);

		
		battingTeam = app.getCurrentBattingTeam();
		bowlingTeam = app.getCurrentBowlingTeam();
		
		updateBattingPlayers(battingTeam);
		updateBowlingPlayers(bowlingTeam);
		
		updateBattingTeamDetails(view);
		updateBattingTeamExtras(view);
		updateBowlingTeamDetails(view);
		
		// Identity comparison: innings 1 if the team now batting is the one that batted first,
		// otherwise innings 2.
		updateInningButton(view, app.getCurrentBattingTeam() == app.getFirstBattingTeam() ? 1:2);
		
		setupButtonListener(view);
		setupBackButtonListener(view);
		
		return view;
	}
	
	
	/**
	 * Both inning buttons send clicks to this fragment's onClick, which tells them apart by view
	 * id.
	 */
	public void setupButtonListener(View view){
		Button buttonInning1 = (Button) view.findViewById(R.id.buttonInning1);
		buttonInning1.setOnClickListener(this);
		Button buttonInning2 = (Button) view.findViewById(R.id.buttonInning2);
		buttonInning2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.buttonInning1:
			onInningClick(1);
			break;
		case R.id.buttonInning2:
			onInningClick(2);
			break;
		}
		
	}

	/**
	 * For any number other than 1 or 2 the teams stay as they were, the views are still refreshed,
	 * and updateInningButton changes nothing.
	 */
	public void onInningClick(int inningNumber){
		switch(inningNumber){
		case 1:
			battingTeam = app.getFirstBattingTeam();
			bowlingTeam = app.getSecondBattingTeam();
			break;
		case 2:
			battingTeam = app.getSecondBattingTeam();
			bowlingTeam = app.getFirstBattingTeam();
			break;
		}
		
		updateBattingPlayers(battingTeam);
		updateBowlingPlayers(bowlingTeam);
		
		// getView() returns the root view inflated in onCreateView, so the same text views are
		// rewritten in place.
		updateBattingTeamDetails(getView());
		updateBattingTeamExtras(getView());
		updateBowlingTeamDetails(getView());
		
		updateInningButton(getView(), inningNumber);
	}
	
	/**
	 * The chosen button gets the highlight drawable and the other gets the plain one. Any other
	 * number leaves both backgrounds unchanged.
	 */
	public void updateInningButton(View view, int inningNumber){
		Button buttonInning1 = (Button) view.findViewById(R.id.buttonInning1);
		Button buttonInning2 = (Button) view.findViewById(R.id.buttonInning2);
		
		switch(inningNumber){
		case 1:
			buttonInning1.setBackgroundResource(R.drawable.cricfi_extra_button_highlight);
			buttonInning2.setBackgroundResource(R.drawable.cricfi_button);
			break;
		case 2:
			buttonInning2.setBackgroundResource(R.drawable.cricfi_extra_button_highlight);
			buttonInning1.setBackgroundResource(R.drawable.cricfi_button);
		}
	}
	
	/**
	 * The parameter shadows the field of the same name, so the lists follow the argument while the
	 * text updates read the field.
	 */
	public void updateBattingPlayers(Team battingTeam){
		battingPlayers.clear();
		
		// keep players with batting activity, except common players assigned to another team
		for(final Player player : battingTeam.getPlayers()){
			// A common player counts for another team when the map has a non-empty team id for
			// them that differs from this team's id. For example, a player mapped to team B is
			// dropped from team A's list even if they faced balls.
			if(
					(
							(player.getBallfaced() > 0 || player.getRunScored() > 0 || player.getOutType() != WicketType.None) 
					)
					&& 
					!(
							app.getPlayerIdToTeamIdMapForCommonPlayers().containsKey(player.getId())
							&& 
							!app.getPlayerIdToTeamIdMapForCommonPlayers().get(player.getId()).equals("")
							&&
							!app.getPlayerIdToTeamIdMapForCommonPlayers().get(player.getId()).equals(battingTeam.getId())
					)
			)
			{
				battingPlayers.add(player);
			}
		}
		
		//if you are currently batting then append your striker and runner to batting player list if they are not in there
		if(battingTeam == app.getCurrentBattingTeam()){
			boolean striker = false;
			for(Player player : battingPlayers){
				if(player.getId().equals(app.getStriker().getId())){
					striker = true;
					break;
				}
			}
			if(striker == false){
				battingPlayers.add(app.getStriker());
			}
			
			boolean runner = false;
			for(Player player : battingPlayers){
				if(player.getId().equals(app.getRunner().getId())){
					runner = true;
					break;
				}
			}
			if(runner == false){
				battingPlayers.add(app.getRunner());
			}
		}
		
		// Redraws the batting list from the refilled battingPlayers.
		battingAdapter.notifyDataSetChanged();
	}
	
	public void updateBowlingPlayers(final Team bowlingTeam){
		bowlingPlayers.clear();		
		// keep players with bowling activity, except common players assigned to another team
		for(Player player : bowlingTeam.getPlayers()){
			if(
					(
							(player.getBallBowled() > 0 || player.getRunGiven() > 0 || player.getExtraGiven() > 0 || player.getWicketTaken() > 0) 
					)
					&& 
					!(
							app.getPlayerIdToTeamIdMapForCommonPlayers().containsKey(player.getId())
							&& 
							!app.getPlayerIdToTeamIdMapForCommonPlayers().get(player.getId()).equals("")
							&&
							!app.getPlayerIdToTeamIdMapForCommonPlayers().get(player.getId()).equals(bowlingTeam.getId())
					)
			)
			{
				bowlingPlayers.add(player);
			}
		}
		
		//if you are the bowling team and currently bowling, add your bowler if not already in
		if(bowlingTeam == app.getCurrentBowlingTeam()){
			boolean bowler = false;
			for(Player player : bowlingPlayers){
				if(player.getId().equals(app.getBowler().getId())){
					bowler = true;
					break;
				}
			}
			if(bowler == false){
				bowlingPlayers.add(app.getBowler());
			}
		}
		
		bowlingAdapter.notifyDataSetChanged();
	}	
	
	/**
	 * Reads the battingTeam field, not a parameter, so the field must already hold the innings
	 * being shown. The run rate uses the same per-over formula as bowler economy.
	 */
	public void updateBattingTeamDetails(View view){
		TextView battingRuns = (TextView) view.findViewById(R.id.textSummaryRunValue);
		battingRuns.setText(String.valueOf(battingTeam.getRuns()));
		
		TextView battingWickets = (TextView) view.findViewById(R.id.textSummaryWicketsValue);
		battingWickets.setText(String.valueOf(battingTeam.getWickets()));
		
		TextView battingOvers = (TextView) view.findViewById(R.id.textSummaryOversValue);
		battingOvers.setText(convertBallsToOversString(battingTeam.getBalls()));
		
		TextView battingRunRate = (TextView) view.findViewById(R.id.textSummaryRunRateValue);
		battingRunRate.setText(getEconString(battingTeam.getRuns(), battingTeam.getBalls()));
		
		TextView battingTeamName = (TextView) view.findViewById(R.id.textSummaryBatting);
		battingTeamName.setText(battingTeam.getName());
	}
	
	public void updateBattingTeamExtras(View view){
		// Produces text such as "Wd: 3   NB: 1   Bye: 0   LB: 2   Penalty: 0" from the shown
		// batting team's extra counts.
		String extraString = "Wd: " + battingTeam.getWides() + "   NB: " + battingTeam.getNoballs() + "   Bye: " + battingTeam.getByes() + "   LB: " + battingTeam.getLegbyes() + "   Penalty: " + battingTeam.getPenalty();
		
		TextView battingExtras = (TextView) view.findViewById(R.id.textExtraDetails);
		battingExtras.setText(extraString);
	}
	
	/**
	 * Only the bowling team's name is shown; the bowling figures are in the list below.
	 */
	public void updateBowlingTeamDetails(View view){		
		TextView bowlingTeamName = (TextView) view.findViewById(R.id.textSummaryBowling);
		bowlingTeamName.setText(bowlingTeam.getName());
	}	
	
	/**
	 * Runs per six-ball over, truncated down to one decimal place; "NA" when no balls were bowled,
	 * which avoids dividing by zero. Example: 25 runs off 14 balls gives 2.333 overs, 10.714 per
	 * over, floor(107.14)/10 = 10.7. String.valueOf prints whole values as, for example, "6.0".
	 */
	private String getEconString(int runs, int balls) {
		
		String s;
		if(balls == 0) {
			s = "NA";
		}
		else {
			double overs = balls / 6.0;
			
			double econ = runs/ overs;
			
			double truncatedEcon = Math.floor(econ*10) / 10;
			
			s= String.valueOf(truncatedEcon);
		}
		return s; 
		
	
	}
	
	/**
	 * Runs per 100 balls, truncated to one decimal; "0" with no balls faced. The product runs*100
	 * is computed in int before the division. Example: 13 runs off 9 balls gives 144.44,
	 * floor(1444.4)/10 = 144.4.
	 */
	private String getSRString(int runs, int balls) {
		String s;
		if(balls == 0) {
			s= "0";
		}
		else {
		
			double SR = (runs*100) / (double) balls;
			double truncatedSR = Math.floor(SR*10) / 10;
			
			s = String.valueOf(truncatedSR);
		}
		return s;
	}
	
	
	/**
	 * Cricket overs notation with whole overs and leftover balls. Example: 14 balls gives 2 overs
	 * and 2 balls, so "2.2".
	 */
	private String convertBallsToOversString(int balls) {
		int overs = balls/6;
		int ball = balls % 6;
		
		return overs + "." + ball;
		
	}
	
	/**
	 * Rows come from the battingPlayers list passed to the superclass. getView reads that list
	 * directly by position.
	 */
	private class SummaryBattingListViewAdapter extends ArrayAdapter<Player>{
		
		public SummaryBattingListViewAdapter() {
			super(getActivity(), R.layout.scoring_engine_summary_batting_list_view, battingPlayers);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
					
			final Player player = battingPlayers.get(position);
			
			View itemView = convertView;
			// Reuses a recycled row when the ListView supplies one and inflates a new row only
			// when convertView is null.
			if(itemView == null) {
				itemView = getActivity().getLayoutInflater().
						inflate(R.layout.scoring_engine_summary_batting_list_view, parent, false);
			}
			
			TextView textBatsmanName = (TextView) itemView.findViewById(R.id.textBatsmanNameValue);
			textBatsmanName.setText(player.getName());
			
			TextView textBatsmanRuns = (TextView) itemView.findViewById(R.id.textBatsmanRunsValue);
			textBatsmanRuns.setText(String.valueOf(player.getRunScored()));
			
			TextView textBatsmanBowls = (TextView) itemView.findViewById(R.id.textBatsmanBowlsValue);
			textBatsmanBowls.setText(String.valueOf(player.getBallfaced()));
			
			TextView textBatsman4s = (TextView) itemView.findViewById(R.id.textBatsman4sValue);
			textBatsman4s.setText(String.valueOf(player.getFourHit()));
			
			TextView textBatsman6s = (TextView) itemView.findViewById(R.id.textBatsman6sValue);
			textBatsman6s.setText(String.valueOf(player.getSixHit()));
			
			TextView textBatsmanSR = (TextView) itemView.findViewById(R.id.textBatsmanSRValue);
			textBatsmanSR.setText(getSRString(player.getRunScored(), player.getBallfaced()));
			
			return itemView;
		}
		
	}
	
	/**
	 * Same pattern as the batting adapter, backed by bowlingPlayers. Overs and economy come from
	 * the balls bowled through the shared helpers.
	 */
	private class SummaryBowlingListViewAdapter extends ArrayAdapter<Player>{
		
		public SummaryBowlingListViewAdapter() {
			super(getActivity(), R.layout.scoring_engine_summary_bowling_list_view, bowlingPlayers);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Player player = bowlingPlayers.get(position);
			
			View itemView = convertView;
			if(itemView == null) {
				itemView = getActivity().getLayoutInflater().
						inflate(R.layout.scoring_engine_summary_bowling_list_view, parent, false);
			}
			
			TextView textBowlerName = (TextView) itemView.findViewById(R.id.textBowlerNameValue);
			textBowlerName.setText(player.getName());
			
			TextView textBowlerOvers = (TextView) itemView.findViewById(R.id.textBowlerOversValue);
			textBowlerOvers.setText(convertBallsToOversString(player.getBallBowled()));
			
			TextView textBowlerMaiden = (TextView) itemView.findViewById(R.id.textBowlersMaidenValue);
			textBowlerMaiden.setText(String.valueOf(0));
			
			TextView textBowlerRuns = (TextView) itemView.findViewById(R.id.textBowlerRunsValue);
			textBowlerRuns.setText(String.valueOf(player.getRunGiven()));
			
			TextView textBowlerWickets = (TextView) itemView.findViewById(R.id.textBowlerWicketsValue);
			textBowlerWickets.setText(String.valueOf(player.getWicketTaken()));
			
			TextView textBowlerEco = (TextView) itemView.findViewById(R.id.textBowlerEcoValue);
			textBowlerEco.setText(getEconString(player.getRunGiven(), player.getBallBowled()));

			return itemView;
		}
	}
}
