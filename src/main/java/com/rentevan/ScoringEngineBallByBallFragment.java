/*
 * Runs the ball-by-ball scoring screen. Every button sends its click to onClick, which either
 * records a delivery or arms an extra, opens the wicket screen or no-ball dialog, or undoes the
 * last ball. A recorded delivery becomes a BallDetail that is saved to the database and then
 * applied to the application's score state, the player and team panels and the this-over strip.
 * extraType is the state shared between clicks: tapping Wide, Bye or LegBye arms it and restyles
 * the run buttons, and the next saved run or a second extra tap disarms it. After each saved ball,
 * checkAndSwitchView decides whether the innings or match is over, a new batsman is needed or an
 * over is complete, and replaces this fragment with the matching screen.
 */
package com.rentevan;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevan.db.CricFiDBHandler;
import com.rentevan.impl.BallDetail;
import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.ExtraType;
import com.rentevan.impl.WicketType;

import java.util.List;

public class ScoringEngineBallByBallFragment extends ScoringEngineFragmentBase implements View.OnClickListener {
	
	/**
	 * The striker and runner panels swap references when strike changes, so strikerUI always names
	 * the panel that shows the asterisk.
	 */
	BatsmanUIElements strikerUI = null;
	BatsmanUIElements runnerUI = null;
	BowlerUIElements bowlerUI = null;
	TeamUIElements teamUI = null;
	
	/**
	 * The last recorded delivery. It is seeded from the application in onCreate and replaced by
	 * each saved run, and it drives the strike swap and the this-over strip.
	 */
	BallDetail currentBallDetail;
	/**
	 * The extra armed for the next run click. None means a plain delivery.
	 */
	ExtraType extraType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		app = (CricFiApplication) getActivity().getApplication();
		currentBallDetail = app.peekLastBall();
		extraType = ExtraType.None;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// When the application asks for a switch, the end-of-innings, new-batsman and end-of-over
		// checks run before the view is built, so a state already reached moves straight on to the
		// next screen.
		if (app.isSwitchScoringEngineView()) {
			checkAndSwitchView();
		}
		
		View view = inflater.inflate(R.layout.scoring_engine_ballbyball_fragment_new, container, false);
		
		// The panel objects must exist before initializeUIElements calls update on them.
		initializeUIGroup(view);
		
		initializeUIElements(view);
		
		setButtonListeners(view);
		
		setupBackButtonListener(view);
		
		return view;
	}

    public void initializeUIGroup(View view) {
        strikerUI = new BatsmanUIElements(view, true);
        runnerUI = new BatsmanUIElements(view, false);
        bowlerUI = new BowlerUIElements(view);
        teamUI = new TeamUIElements(view);
    }
	public void initializeUIElements(View view) {
		strikerUI.update(app.getStriker(), true);
		runnerUI.update(app.getRunner(), true);
		bowlerUI.update(app.getBowler(), true);
		teamUI.update(app.getCurrentBattingTeam());

		// At this point strikerUI is still the panel built with true, so the asterisk starts on
		// the striker's side.
		strikerUI.enableAsterik();
		runnerUI.disableAsterik();
		
		initializeThisOverUI(view);
	}

    public void initializeThisOverUI(View view) {
        if (app.getTotalBallsInCurrentOver() > 0) {
            CricFiDBHandler db = CricFiDBHandler.getInstance(getActivity().getApplicationContext());
            // The range reaches back over the legal balls and the non-balls of the current over.
            // For example, with 14 balls in the innings, 2 in this over and 1 non-ball, it fetches
            // balls 12 to 14. Non-balls widen the start of the range but are skipped when drawing.
            List<BallDetail> balls = db.getBallsInRange(app.getMatch().getId(), app.getTotalBallsInInning()+1-app.getTotalBallsInCurrentOver()
                    -app.getTotalNonBallsInCurrentOver(), app.getTotalBallsInInning());

            TextView scrollText = (TextView) view.findViewById(R.id.textScroll);
            // The strip's existing text is kept and each ball is appended after three spaces.
            String scrollTextString = scrollText.getText().toString();
            for(BallDetail ball : balls) {
                if (ball.isNonBall()) {
                    continue;
                }
                String ballDisplayString = UIUtils.getBallDisplayString(ball);
                scrollTextString += "   " + ballDisplayString;
                scrollText.setText(scrollTextString);
            }
            scrollText.setText(scrollTextString);
        }
    }

	/**
	 * countTowardsBatsman is false in every call from this file. On a save status of -1 nothing
	 * else changes, so the same click can be retried. On success the score state is updated before
	 * the panels are redrawn, strike is settled before the panels swap, and the screen check runs
	 * last so it sees the new totals.
	 */
	public void onClickRun(int run, boolean countTowardsBatsman, boolean isFour, boolean isSix) {
        currentBallDetail = new BallDetail(app, (byte)run, extraType, isFour, isSix, countTowardsBatsman);
		long status = currentBallDetail.saveToDB(getActivity().getApplicationContext(), (CricFiApplication)getActivity().getApplication());
        if (status == -1) {
            Toast.makeText(getActivity().getApplicationContext(), "Balls details can not be saved to db. Try again", Toast.LENGTH_LONG).show();
        } else {
            app.updateObjects(currentBallDetail);
            updateUI(false);
            app.updateStriker(currentBallDetail);
            updateStrikerUI();
            resetControlsForNextBall();
            checkAndSwitchView();
        }
	}

    /**
     * This is a toggle that allows only one extra at a time. With Wide armed, tapping Bye only
     * clears Wide and leaves extraType at None; a second tap is needed to arm Bye.
     */
    public void onClickExtra(ExtraType extraType) {
        if (this.extraType == ExtraType.None) {
            switchButtonsStyleForExtra(R.drawable.cricfi_extra_button_highlight, extraType);
            this.extraType = extraType;
        } else {
            resetExtraButtons();
        }
    }

    public void resetExtraButtons() {
        if (extraType != ExtraType.None) {
            switchButtonsStyleForExtra(R.drawable.cricfi_button, extraType);
            extraType = ExtraType.None;
        }
    }

	/**
	 * Any armed extra is cleared before leaving. The back-stack entry lets Back return to this
	 * screen.
	 */
	public void onClickWicket() {
        resetExtraButtons();
		Fragment wicketFragment = new ScoringEngineWicketFragment();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, wicketFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

    public void onClickNoBall() {
        resetExtraButtons();
        DialogFragment dialogFrag = NoBallDialogFragment.newInstance();
        // The dialog is given this fragment as its target, with request code 0, so it can reach
        // back to it.
        dialogFrag.setTargetFragment(this, 0);
        dialogFrag.show(getFragmentManager().beginTransaction(), null);
    }

	/**
	 * The parameter is not read; the strip is always passed on to updateThisOverUI.
	 */
	public void updateUI(boolean skipUpdatingThisOverUI) {
		strikerUI.update(app.getStriker(), true);
		runnerUI.update(app.getRunner(), true);
		bowlerUI.update(app.getBowler(), true);
		teamUI.update(app.getCurrentBattingTeam());
		updateThisOverUI();
	}
	
	private void updateStrikerUI() {
		// The panel references are swapped instead of rewriting their contents, and the asterisk
		// follows the striker.
		if (currentBallDetail.switchStriker()) {
			BatsmanUIElements tempUI = strikerUI;
			strikerUI = runnerUI;
			runnerUI = tempUI;
			strikerUI.enableAsterik();
			runnerUI.disableAsterik();
		}
	}
	
	private void updateThisOverUI() {
        // Non-balls are left out of the this-over strip, the same as in initializeThisOverUI.
        if (currentBallDetail.isNonBall()) {
            return;
        }
		TextView scrollText = (TextView) getActivity().findViewById(R.id.textScroll);
		String scrollTextString = (String) scrollText.getText();
		String ballDisplayString = UIUtils.getBallDisplayString(currentBallDetail);
		scrollTextString += "   " + ballDisplayString;
		scrollText.setText(scrollTextString);
	}
	
	private void resetControlsForNextBall() {
        // The run buttons are restyled for the extra that was just used before it is cleared; with
        // None, only the run buttons are repainted.
        switchButtonsStyleForExtra(R.drawable.cricfi_button, extraType);
        extraType = ExtraType.None;
	}
	
	/**
	 * In the first innings the innings ends at playersPerSide-1 wickets (10 with 11 a side), at
	 * oversPerInning*6 balls (120 for 20 overs), or on an EndInning marker. The chasing side also
	 * ends the match by passing the first side's runs. Each of these branches returns, so only one
	 * screen replaces this one.
	 */
	private void checkAndSwitchView() {

		BallDetail lastBall = app.peekLastBall();
		//check for inning over
		if (app.getFirstBattingTeam() == app.getCurrentBattingTeam()) {
			if (app.getCurrentBattingTeam().getWickets() == app.getMatch().getPlayersPerSide()-1 || 
				app.getCurrentBattingTeam().getBalls() == app.getMatch().getOversPerInning()*6 ||
				((lastBall != null) && lastBall.getExtraType() == ExtraType.EndInning)) {
				Fragment inningOverFragment = new ScoringEngineInningOverFragment();
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment_container, inningOverFragment);
				transaction.addToBackStack(null);
				transaction.commit();
				return;
			} 
		} else { //check for match over
			
			if (app.getCurrentBattingTeam().getRuns() > app.getFirstBattingTeam().getRuns() || 
				app.getCurrentBattingTeam().getWickets() == app.getMatch().getPlayersPerSide()-1 || 
				app.getCurrentBattingTeam().getBalls() == app.getMatch().getOversPerInning()*6 ||
				((lastBall != null) && lastBall.getExtraType() == ExtraType.EndInning)) {
				Fragment matchOverFragment = new ScoringEngineMatchOverFragment();
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment_container, matchOverFragment);
				transaction.addToBackStack(null);
				transaction.commit();
				return;
			}
		}
		
		//check for new batsman
		if ((lastBall != null) && (lastBall.getWicketType() != WicketType.None) && (lastBall.getOutBatsmanId().equals(app.getStriker().getId()) || lastBall.getOutBatsmanId().equals(app.getRunner().getId()))) {
			Fragment nextBatsmanFragment = new ScoringEngineNextBatsmanFragment();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_container, nextBatsmanFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		} else if (app.getCurrentBattingTeam().getBalls() != 0 && app.getCurrentBattingTeam().getBalls()%6 == 0 && lastBall.doesCurrentBallCountForBowler()
				&& (lastBall == null || lastBall.getBowlerId().equals(app.getBowler().getId()))) {
			Fragment nextOverFragment = new ScoringEngineNextOverFragment();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_container, nextOverFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

    private void switchButtonsStyleForExtra(int drawableType, ExtraType extraType) {
        View view = getView();
        // Button 0 is left out for Bye and LegBye because tapping 0 with those armed only disarms
        // them (see onClick).
        if (extraType != ExtraType.Bye && extraType != ExtraType.LegBye) {
            Button button0 = (Button) view.findViewById(R.id.button0);
            button0.setBackgroundResource(drawableType);
        }
        Button button1 = (Button) view.findViewById(R.id.button1);
        button1.setBackgroundResource(drawableType);

        Button button2 = (Button) view.findViewById(R.id.button2);
        button2.setBackgroundResource(drawableType);

        Button button3 = (Button) view.findViewById(R.id.button3);
        button3.setBackgroundResource(drawableType);

        Button button4 = (Button) view.findViewById(R.id.button4);
        button4.setBackgroundResource(drawableType);

        Button button5 = (Button) view.findViewById(R.id.button5);
        button5.setBackgroundResource(drawableType);

        Button button6 = (Button) view.findViewById(R.id.button6);
        button6.setBackgroundResource(drawableType);

        Button button7 = (Button) view.findViewById(R.id.button7);
        button7.setBackgroundResource(drawableType);

        Button buttonWide = null;
        Button buttonBye = null;
        Button buttonLegBye = null;
        // Besides the run buttons, only the armed extra's own button changes; None changes nothing
        // further.
        switch (extraType) {
            case Wide:
                buttonWide = (Button) view.findViewById(R.id.buttonWide);
                buttonWide.setBackgroundResource(drawableType);
                break;
            case Bye:
                buttonBye = (Button) view.findViewById(R.id.buttonBye);
                buttonBye.setBackgroundResource(drawableType);
                break;
            case LegBye:
                buttonLegBye = (Button) view.findViewById(R.id.buttonLegBye);
                buttonLegBye.setBackgroundResource(drawableType);
                break;
            default:
                break;
        }
    }

    @Override
	public void onClick(View v) {
		int extraRun = 0;
		// A wide adds one run to the value tapped: Wide armed and button 2 records 3 runs. The
		// four and six flags follow the button, not the total.
		if (extraType == ExtraType.Wide) {
			extraRun = 1;
		}
        switch(v.getId()) {
            case R.id.button0:
                // A bye or leg-bye of zero records nothing and just disarms the extra.
                if (extraType == ExtraType.Bye || extraType == ExtraType.LegBye) {
                    resetExtraButtons();
                } else {
                    onClickRun(0 + extraRun, false, false, false);
                }
                break;
            case R.id.button1:
                onClickRun(1 + extraRun, false, false, false);
                break;
            case R.id.button2:
                onClickRun(2 + extraRun, false, false, false);
                break;
            case R.id.button3:
                onClickRun(3 + extraRun, false, false, false);
                break;
            case R.id.button4:
                onClickRun(4 + extraRun, false, true, false);
                break;
            case R.id.button5:
                onClickRun(5 + extraRun, false, false, false);
                break;
            case R.id.button6:
                onClickRun(6 + extraRun, false, false, true);
                break;
            case R.id.button7:
                onClickRun(7 + extraRun, false, false, false);
                break;
            case R.id.buttonWicket:
                onClickWicket();
                break;
            case R.id.buttonWide:
                onClickExtra(ExtraType.Wide);
                break;
            case R.id.buttonBye:
                onClickExtra(ExtraType.Bye);
                break;
            case R.id.buttonLegBye:
                onClickExtra(ExtraType.LegBye);
                break;
            case R.id.buttonNoBall:
                onClickNoBall();
                break;
            case R.id.buttonBackspace:
                onUndoLastBall();
                break;
        }
	}
	
	public void setButtonListeners(View view) {
		
		//all buttons share this fragment as listener; onClick dispatches on the view id
		Button button0 = (Button) view.findViewById(R.id.button0);
		button0.setOnClickListener(this);
		Button button1 = (Button) view.findViewById(R.id.button1);
		button1.setOnClickListener(this);
		Button button2 = (Button) view.findViewById(R.id.button2);
		button2.setOnClickListener(this);
		Button button3 = (Button) view.findViewById(R.id.button3);
		button3.setOnClickListener(this);
		Button button4 = (Button) view.findViewById(R.id.button4);
		button4.setOnClickListener(this);
		Button button5 = (Button) view.findViewById(R.id.button5);
		button5.setOnClickListener(this);
		Button button6 = (Button) view.findViewById(R.id.button6);
		button6.setOnClickListener(this);
		Button button7 = (Button) view.findViewById(R.id.button7);
		button7.setOnClickListener(this);
		Button buttonWicket = (Button) view.findViewById(R.id.buttonWicket);
		buttonWicket.setOnClickListener(this);
		Button buttonWide = (Button) view.findViewById(R.id.buttonWide);
		buttonWide.setOnClickListener(this);
        Button buttonBye = (Button) view.findViewById(R.id.buttonBye);
        buttonBye.setOnClickListener(this);
        Button buttonLegBye = (Button) view.findViewById(R.id.buttonLegBye);
        buttonLegBye.setOnClickListener(this);
		Button buttonNoBall = (Button) view.findViewById(R.id.buttonNoBall);
		buttonNoBall.setOnClickListener(this);
		Button buttonUndo = (Button) view.findViewById(R.id.buttonBackspace);
		buttonUndo.setOnClickListener(this);
	}

    /**
     * These expose the armed extra to code outside this fragment. setExtraType does not restyle
     * any buttons.
     */
    public ExtraType getExtraType() {
        return extraType;
    }

    public void setExtraType(ExtraType extraType) {
        this.extraType = extraType;
    }
}
