/*
 * Records one delivery or other scoring entry of a cricket innings: the teams and players
 * involved, how the runs split between batsman, bowler and extras, and any wicket. The
 * constructors that take a CricFiApplication copy the match, teams, players and next ball number
 * from that shared state, then split the given team runs through the three calculate methods.
 * saveToDB writes the ball through the database handler and, only when the write succeeds,
 * advances the application's inning and over counters. Because ballId is read from the inning
 * count, building two balls without saving in between gives both the same ballId unless other code
 * moves that count. getJSON and fromJSON round-trip the fields through a flat JSON object, using
 * integer codes for the enums and 1/0 for the boolean flags.
 */
package com.rentevan.impl;

import android.content.Context;

import com.rentevan.db.CricFiDBHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class BallDetail {
    int ballId;
    String matchId;
    String battingTeamId;
    String bowlingTeamId;
    String strikerId;
    String bowlerId;
    String runnerId;
    byte batsmanRun = 0;
    boolean isFour = false;
    boolean isSix = false;
    byte bowlerRun =0;
    ExtraType extraType = ExtraType.None;
    byte extraRun = 0;
    /**
     * Stored by the constructors and setTeamRun, but getTeamRun ignores it and rebuilds the total
     * from batsmanRun plus extraRun.
     */
    byte teamRun;
    WicketType wicketType = WicketType.None;
    String outBatsmanId;
    String fielderId1;
    String fielderId2;


    public BallDetail() {

    }

    /**
     * ballId is one past the application's current inning ball count. The dismissal fields start
     * null, and runs, extras and wicket keep their field defaults.
     */
    public BallDetail(CricFiApplication application) {
        this();
        this.ballId = application.getTotalBallsInInning() + 1;
        this.matchId = application.getMatch().getId();
        this.battingTeamId = application.getCurrentBattingTeam().getId();
        this.bowlingTeamId = application.getCurrentBowlingTeam().getId();
        this.strikerId = application.getStriker().getId();
        this.runnerId = application.getRunner().getId();
        this.bowlerId = application.getBowler().getId();
        this.outBatsmanId = null;
        this.fielderId1 = null;
        this.fielderId2 = null;
    }

    /**
     * isFour and isSix are kept only when the batsman's share is exactly 4 or 6. For example, a
     * NoBall with a wicket flag and teamRun 5 gives batsmanRun 4, so a true isFour is kept, while
     * a Wide of 4 gives batsmanRun 0 and drops it.
     */
    public BallDetail(CricFiApplication application, byte teamRun, ExtraType extraType,
                      boolean isFour, boolean isSix, boolean isBatsmanWicketFalling) {
        this(application);
        this.teamRun = teamRun;
        this.extraType = extraType;
        this.extraRun = calculateExtraRun(teamRun, extraType, isBatsmanWicketFalling);
        this.batsmanRun = calculateBatsmanRun(teamRun, extraType, isBatsmanWicketFalling);
        this.isFour = (this.batsmanRun == 4) && isFour;
        this.isSix = (this.batsmanRun == 6) && isSix;
        this.bowlerRun = calculateBowlerRun(teamRun, extraType);
    }
    /**
     * Unlike the non-wicket constructor, isFour and isSix here follow the batsman's run count
     * alone. Any batsmanRun of 4 marks a four even with no flag passed.
     */
    public BallDetail(CricFiApplication application, byte teamRun, WicketType wicketType,
                      ExtraType extraType,
                      boolean isBatsmanWicketFalling, String outBatsmanId,
                      String fielderId1, String fielderId2) {
        this(application);
        this.teamRun = teamRun;
        this.extraType = extraType;
        this.extraRun = calculateExtraRun(teamRun, extraType, isBatsmanWicketFalling);
        this.batsmanRun = calculateBatsmanRun(teamRun, extraType, isBatsmanWicketFalling);

        this.isFour = (this.batsmanRun == 4);
        this.isSix = (this.batsmanRun == 6) ;
        this.bowlerRun = calculateBowlerRun(teamRun, extraType);
        this.wicketType = wicketType;

        this.outBatsmanId = outBatsmanId;
        this.fielderId1 = fielderId1;
        this.fielderId2 = fielderId2;
    }

    /**
     * Without an extra, the batsman gets every team run. Bye, Wide, LegBye, Penalty and EndInning
     * give the batsman nothing. A NoBall gives nothing unless isBatsmanWicketFalling is set, in
     * which case one run is kept back for the no-ball, so teamRun 3 gives 2.
     */
    public byte calculateBatsmanRun(byte teamRun, ExtraType extraType, boolean isBatsmanWicketFalling) {
        byte runs = teamRun;
        if (extraType != ExtraType.None) {
            if (extraType == ExtraType.Bye || extraType == ExtraType.Wide
                    || extraType == ExtraType.LegBye || extraType == ExtraType.Penalty
                    || extraType == ExtraType.EndInning) {
                runs = 0;
            } else if (extraType == ExtraType.NoBall && isBatsmanWicketFalling) {
                runs = (byte) (runs - 1);
            } else {
                runs = 0;
            }

        }
        return runs;
    }

    /**
     * Wides and no-balls are charged to the bowler in full, as are ordinary runs. Only Bye,
     * LegBye, Penalty and EndInning give the bowler 0.
     */
    public byte calculateBowlerRun(byte teamRun, ExtraType extraType) {
        byte runs = teamRun;
        if (extraType == ExtraType.Bye || extraType == ExtraType.LegBye
                || extraType == ExtraType.Penalty || extraType == ExtraType.EndInning) {
            runs = 0;
        }
        return runs;
    }

    /**
     * None and EndInning produce no extras. Every other type puts all team runs into extras,
     * except a NoBall with isBatsmanWicketFalling, which gives exactly 1. This matches
     * calculateBatsmanRun, so the two always add back to teamRun except for EndInning, which gives
     * 0 + 0.
     */
    public byte calculateExtraRun(byte teamRun, ExtraType extraType, boolean isBatsmanWicketFalling) {
        byte runs = 0;
        if (extraType != ExtraType.None && extraType != ExtraType.EndInning) {
            runs = teamRun;
            if (extraType == ExtraType.Bye || extraType == ExtraType.Wide
                    || extraType == ExtraType.LegBye || extraType == ExtraType.Penalty) {
                runs = teamRun;
            } else if (extraType == ExtraType.NoBall && isBatsmanWicketFalling) {
                runs = 1;
            }
        }
        return runs;
    }



    /**
     * Non-balls and wides are not counted as balls faced. No-balls still count.
     */
    public boolean doesCurrentBallCountForBatsman() {
        return !isNonBall() && (getExtraType() != ExtraType.Wide);
    }
    /**
     * Stricter than the batsman rule: no-balls are also left out, so only legal deliveries add to
     * the bowler's balls.
     */
    public boolean doesCurrentBallCountForBowler() {
        return !isNonBall() && (getExtraType() != ExtraType.NoBall
                && getExtraType() != ExtraType.Wide);
    }

    /**
     * Only bowled, caught, LBW, hit wicket and stumped are credited to the bowler. Any other
     * WicketType still falls to the team through doesCurrentWicketCountForTeam.
     */
    public boolean doesCurrentWicketCountForBowler() {
       return (getWicketType() == WicketType.Bowled || getWicketType() == WicketType.CatchOut
                || getWicketType() == WicketType.LBW || getWicketType() == WicketType.HitWicket
                || wicketType == WicketType.Stumped);
    }

    /**
     * Every wicket except RetiredHurt counts against the team, including TimeOut, even though
     * isNonBall treats TimeOut as no delivery.
     */
    public boolean doesCurrentWicketCountForTeam() {
       return (getWicketType() != WicketType.None && getWicketType() != WicketType.RetiredHurt);
    }

    /**
     * These entries are saved as balls but are not deliveries. saveToDB adds them to the over's
     * non-ball count instead of its ball count.
     */
    public boolean isNonBall() {
        return (getExtraType() == ExtraType.Penalty || getWicketType() == WicketType.RetiredHurt || getExtraType() == ExtraType.EndInning ||
                getWicketType() == WicketType.TimeOut);
    }

    /**
     * Uses the recomputed total, batsman plus extras, and removes the one-run penalty of a wide or
     * no-ball before testing parity. Example: a Wide with teamRun 2 gives 2 - 1 = 1, which is odd,
     * so the striker swaps. A plain 2 gives even, so there is no swap. Penalty and EndInning never
     * swap.
     */
    public boolean switchStriker() {
        byte runs = getTeamRun();
        boolean isStrikerSwapped = false;
        if (getExtraType() == ExtraType.Penalty || getExtraType() == ExtraType.EndInning) {
            isStrikerSwapped = false;
        } else {
            if (getExtraType() == ExtraType.Wide || getExtraType() == ExtraType.NoBall) {
                runs--;
            }
            isStrikerSwapped = (runs % 2 == 1);
        }
        return isStrikerSwapped;
    }

    /**
     * Counters move only after a successful insert, with -1 taken as failure, so a failed save
     * leaves the next ballId unchanged. The inning count rises for every saved entry, but each
     * over counter rises only for its own kind.
     */
    public long saveToDB(Context context, CricFiApplication application) {
                CricFiDBHandler dbHandler = CricFiDBHandler.getInstance(context);
                long rowId = dbHandler.createBall(this);
                if (rowId != -1) {
                    application.setTotalBallsInInning(application.getTotalBallsInInning() + 1);
                    if (isNonBall()) {
                        application.setTotalNonBallsInCurrentOver(
                                application.getTotalNonBallsInCurrentOver() + 1);
                    } else {
                        application.setTotalBallsInCurrentOver(
                                application.getTotalBallsInCurrentOver() + 1);
                    }
                }
        return rowId;
    }

    /**
     * The key "matchid" is all lowercase, and fromJSON reads the same spelling. With org.json,
     * putting a null value removes the key, so null dismissal ids are simply absent. fromJSON maps
     * that absence back to null.
     */
    public JSONObject getJSON() throws JSONException{
        JSONObject obj = new JSONObject();
        obj.put("ballId", this.ballId);
        obj.put("matchid", this.matchId);
        obj.put("battingTeamId", this.battingTeamId);
        obj.put("bowlingTeamId", this.bowlingTeamId);
        obj.put("strikerId", this.strikerId);
        obj.put("runnerId", this.runnerId);
        obj.put("bowlerId", this.bowlerId);

        obj.put("batsmanRun", this.batsmanRun);
        obj.put("isFour", this.isFour ? 1 : 0);
        obj.put("isSix", this.isSix ? 1 : 0);
        obj.put("bowlerRun", this.bowlerRun);

        obj.put("extraType", this.extraType.getIntValue());
        obj.put("extraRun", this.extraRun);
        obj.put("wicketType", this.wicketType.getIntValue());

        obj.put("outBatsmanId", this.outBatsmanId);
        obj.put("fielderId1", this.fielderId1);
        obj.put("fielderId2", this.fielderId2);
        return obj;
    }



    /**
     * Keys are read in order. The first missing or mistyped required key throws, the catch below
     * swallows it, and every later field keeps its default. The teamRun field is not restored, so
     * getTeamRun's recomputation supplies the total. Run values are cast to byte, keeping only the
     * low 8 bits of out-of-range ints.
     */
    public static BallDetail fromJSON(JSONObject jsonobj) {
        BallDetail ball = new BallDetail();
        try {
            ball.setBallId(jsonobj.getInt("ballId"));
            ball.setMatchId(jsonobj.getString("matchid"));
            ball.setBattingTeamId(jsonobj.getString("battingTeamId"));
            ball.setBowlingTeamId(jsonobj.getString("bowlingTeamId"));
            ball.setStrikerId(jsonobj.getString("strikerId"));
            ball.setRunnerId(jsonobj.getString("runnerId"));
            ball.setBowlerId(jsonobj.getString("bowlerId"));

            ball.setBatsmanRun((byte) jsonobj.getInt("batsmanRun"));
            ball.setFour(jsonobj.getInt("isFour") == 1);
            ball.setSix(jsonobj.getInt("isSix") == 1);
            ball.setBowlerRun((byte) jsonobj.getInt("bowlerRun"));

            ball.setExtraType(ExtraType.fromInt(jsonobj.getInt("extraType")));
            ball.setExtraRun((byte) jsonobj.getInt("extraRun"));
            ball.setWicketType(WicketType.fromInt(jsonobj.getInt("wicketType")));

            if (jsonobj.has("outBatsmanId")) {
                ball.setOutBatsmanId(jsonobj.getString("outBatsmanId"));
            } else{
                ball.setOutBatsmanId(null);
            }

            if (jsonobj.has("fielderId1")) {
                ball.setFielderId1(jsonobj.getString("fielderId1"));
            } else {
                ball.setFielderId1(null);
            }

            if (jsonobj.has("fielderId2")) {
                ball.setFielderId2(jsonobj.getString("fielderId2"));
            } else {
                ball.setFielderId2(null);
            }
        } catch(JSONException e) {
            // A partially filled ball is returned when a field is missing
        }
        return ball;
    }

    public int getBallId() {
        return ballId;
    }

    public void setBallId(int ballId) {
        this.ballId = ballId;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public String getBattingTeamId() {
        return battingTeamId;
    }

    public void setBattingTeamId(String battingTeamId) {
        this.battingTeamId = battingTeamId;
    }

    public String getBowlingTeamId() {
        return bowlingTeamId;
    }

    public void setBowlingTeamId(String bowlingTeamId) {
        this.bowlingTeamId = bowlingTeamId;
    }

    public String getStrikerId() {
        return strikerId;
    }

    public void setStrikerId(String strikerId) {
        this.strikerId = strikerId;
    }

    public String getRunnerId() {
        return runnerId;
    }

    public void setRunnerId(String runnerId) {
        this.runnerId = runnerId;
    }

    public String getBowlerId() {
        return bowlerId;
    }

    public void setBowlerId(String bowlerId) {
        this.bowlerId = bowlerId;
    }

    public byte getBatsmanRun() {
        return batsmanRun;
    }

    public void setBatsmanRun(byte batsmanRun) {
        this.batsmanRun = batsmanRun;
    }

    public boolean isFour() {
        return isFour;
    }

    public void setFour(boolean isFour) {
        this.isFour = isFour;
    }

    public boolean isSix() {
        return isSix;
    }

    public void setSix(boolean isSix) {
        this.isSix = isSix;
    }

    public byte getBowlerRun() {
        return bowlerRun;
    }

    public void setBowlerRun(byte bowlerRun) {
        this.bowlerRun = bowlerRun;
    }

    public ExtraType getExtraType() {
        return extraType;
    }

    public void setExtraType(ExtraType extraType) {
        this.extraType = extraType;
    }

    public byte getExtraRun() {
        return extraRun;
    }

    public void setExtraRun(byte extraRun) {
        this.extraRun = extraRun;
    }

    /**
     * Derived rather than stored. For example, a NoBall with a wicket flag and teamRun 3 gives 2 +
     * 1 = 3, and EndInning gives 0 + 0 = 0 whatever teamRun was passed.
     */
    public byte getTeamRun() {
        return (byte) (batsmanRun + extraRun);
    }

    /**
     * Changes only the stored field. It has no effect on getTeamRun, switchStriker or the JSON
     * output.
     */
    public void setTeamRun(byte teamRun) {
        this.teamRun = teamRun;
    }

    public WicketType getWicketType() {
        return wicketType;
    }

    public void setWicketType(WicketType wicketType) {
        this.wicketType = wicketType;
    }

    public String getOutBatsmanId() {
        return outBatsmanId;
    }

    public void setOutBatsmanId(String outBatsmanId) {
        this.outBatsmanId = outBatsmanId;
    }

    public String getFielderId1() {
        return fielderId1;
    }

    public void setFielderId1(String fielderId1) {
        this.fielderId1 = fielderId1;
    }

    public String getFielderId2() {
        return fielderId2;
    }

    public void setFielderId2(String fielderId2) {
        this.fielderId2 = fielderId2;
    }
}
