/*
 * Stores cricket matches and their ball-by-ball records in a local SQLite database with two
 * tables: one row per match, and one row per delivery keyed by ball id, match id and batting team
 * id. getInstance hands out one shared helper, and every read and write goes through the single
 * cached connection from getSingletonWritableDatabase. Writes flatten BallDetail and DBMatch beans
 * into ContentValues, and reads walk a Cursor and rebuild beans through constructBallObject and
 * constructDBMatchObject. A version change drops and recreates both tables, so raising
 * DATABASE_VERSION discards all stored data.
 */
package com.rentevan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentevan.impl.BallDetail;
import com.rentevan.impl.ExtraType;
import com.rentevan.impl.WicketType;

import java.util.ArrayList;
import java.util.List;

public final class CricFiDBHandler extends SQLiteOpenHelper {

	/**
	 * Name of the database file that SQLiteOpenHelper opens or creates in the app's private
	 * storage.
	 */
	private static final String DATABASE_NAME = "cricfiDB";

	public static final String TABLE_MATCH_DETAIL = "MatchDetail";
	public static final String TABLE_BALL_DETAIL = "BallDetail";
	public static final String COLUMN_MATCH_ID = "matchid";
	public static final String COLUMN_TOSS_WINNING_ID = "tossWinningTeamId";
	public static final String COLUMN_FIRST_BATTING_TEAM_ID = "firstBattingTeamId";
	public static final String COLUMN_SECOND_BATTING_TEAM_ID = "secondBattingTeamId";
	public static final String COLUMN_OVERS_PER_INNING = "oversPerInning";
	public static final String COLUMN_PLAYERS_PER_SIDE = "playersPerSide";
	
	/**
	 * Same text as COLUMN_MATCH_ID, so the ball-deletion queries below that name COLUMN_MATCH_ID
	 * still match this column in the BallDetail table.
	 */
	public static final String COLUMN_BALL_MATCH_ID = "matchid";
	public static final String COLUMN_BALL_ID = "ballId";
	public static final String COLUMN_BOWLING_TEAM_ID = "bowlingTeamId";
	public static final String COLUMN_BATTING_TEAM_ID = "battingTeamId";
	public static final String COLUMN_STRIKER_ID = "strikerId";
	public static final String COLUMN_RUNNER_ID = "runnerId";
	public static final String COLUMN_BOWLER_ID = "bowlerId";
	public static final String COLUMN_BATSMAN_RUN = "batsmanRun";
	public static final String COLUMN_IS_FOUR = "isFour";
	public static final String COLUMN_IS_SIX = "isSix";
	public static final String COLUMN_BOWLER_RUN = "bowlerRun";
	public static final String COLUMN_EXTRA_TYPE = "extraType";
	public static final String COLUMN_EXTRA_RUN = "extraRun";
	public static final String COLUMN_WICKET_TYPE = "wicketType";
	public static final String COLUMN_OUT_BATSMAN_ID = "outBatsmanId";
	public static final String COLUMN_FIELDER_ID_1 = "fielderId1";
	public static final String COLUMN_FIELDER_ID_2 = "fielderId2";
	
	/**
	 * Shared instance, created on the first getInstance call and kept afterwards.
	 */
	private static CricFiDBHandler handler = null;
	/**
	 * Cached writable connection, reopened lazily by getSingletonWritableDatabase and cleared by
	 * close.
	 */
	private SQLiteDatabase dbWrite = null;

	/**
	 * matchid is the primary key, so inserting a second match with the same id fails and
	 * createMatch returns -1.
	 */
	private static final String CREATE_TABLE_MATCH_DETAILS= "CREATE TABLE " + TABLE_MATCH_DETAIL + "("+ COLUMN_MATCH_ID + " TEXT PRIMARY KEY,"+ COLUMN_TOSS_WINNING_ID + " TEXT, "+ COLUMN_FIRST_BATTING_TEAM_ID + " TEXT, "+ COLUMN_SECOND_BATTING_TEAM_ID+ " TEXT, " + COLUMN_OVERS_PER_INNING + " INTEGER, "+ COLUMN_PLAYERS_PER_SIDE + " INTEGER" + " )" ;
	/**
	 * The composite key lets the same ball number exist once per innings: ball 5 for team A and
	 * ball 5 for team B in one match can coexist, but a second ball 5 for team A fails and
	 * createBall returns -1.
	 */
	private static final String CREATE_TABLE_BALL_DETAIL= "CREATE TABLE " + TABLE_BALL_DETAIL + "("+ COLUMN_BALL_ID + " INTEGER, " + COLUMN_BALL_MATCH_ID + " TEXT, "+ COLUMN_BATTING_TEAM_ID + " TEXT, "
			+ COLUMN_BOWLING_TEAM_ID + " TEXT, " + COLUMN_STRIKER_ID + " TEXT, " + COLUMN_RUNNER_ID + " TEXT, " + COLUMN_BOWLER_ID + " TEXT, "
			+ COLUMN_BATSMAN_RUN + " INTEGER, " + COLUMN_IS_FOUR + " INTEGER, " + COLUMN_IS_SIX + " INTEGER, " + COLUMN_BOWLER_RUN + " INTEGER, "
			+ COLUMN_EXTRA_TYPE + " INTEGER, " + COLUMN_EXTRA_RUN + " INTEGER, " + COLUMN_WICKET_TYPE + " INTEGER, "
			+ COLUMN_OUT_BATSMAN_ID + " TEXT, " + COLUMN_FIELDER_ID_1 + " TEXT, " + COLUMN_FIELDER_ID_2 + " TEXT, "
			+ "PRIMARY KEY (" + COLUMN_BALL_ID + ", " + COLUMN_BALL_MATCH_ID + ", " + COLUMN_BATTING_TEAM_ID + ")" + ")" ;

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which wipes both
	 * tables.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * Only the first context passed in is used to build the helper; later calls return the same
	 * instance whatever context they pass.
	 */
	public static CricFiDBHandler getInstance(Context context) {
		if (handler == null) {
			handler = new CricFiDBHandler(context);
		}
		return handler;
	}

	/**
	 * Private, so getInstance is the only way to obtain a handler.
	 */
	private CricFiDBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet, creating both tables in an empty
		// schema.
		db.execSQL(CREATE_TABLE_MATCH_DETAILS);
		db.execSQL(CREATE_TABLE_BALL_DETAIL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades do not migrate data: both tables are dropped for any version change and then
		// rebuilt by onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MATCH_DETAIL);		
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BALL_DETAIL);

		onCreate(db);
	}

	/**
	 * Returns the new row id, or -1 if the insert fails, for example on a duplicate (ballId,
	 * matchid, battingTeamId). Booleans are stored as 1 or 0 and enums as their int values, so
	 * getExtraType and getWicketType must not return null. teamRun is not stored;
	 * constructBallObject derives it again on read.
	 */
	public long createBall(BallDetail bdBean) {
		SQLiteDatabase db = getSingletonWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_BALL_ID, bdBean.getBallId());
		values.put(COLUMN_BALL_MATCH_ID, bdBean.getMatchId());
		values.put(COLUMN_BATTING_TEAM_ID, bdBean.getBattingTeamId());
		values.put(COLUMN_BOWLING_TEAM_ID, bdBean.getBowlingTeamId());
		values.put(COLUMN_STRIKER_ID, bdBean.getStrikerId());
		values.put(COLUMN_RUNNER_ID, bdBean.getRunnerId());
		values.put(COLUMN_BOWLER_ID, bdBean.getBowlerId());
		values.put(COLUMN_BATSMAN_RUN, bdBean.getBatsmanRun());
		values.put(COLUMN_IS_FOUR, bdBean.isFour() ? 1 : 0);
		values.put(COLUMN_IS_SIX, bdBean.isSix() ? 1 : 0);
		values.put(COLUMN_BOWLER_RUN, bdBean.getBowlerRun());
		values.put(COLUMN_EXTRA_TYPE, bdBean.getExtraType().getIntValue());
		values.put(COLUMN_EXTRA_RUN, bdBean.getExtraRun());
		values.put(COLUMN_WICKET_TYPE, bdBean.getWicketType().getIntValue());
		values.put(COLUMN_OUT_BATSMAN_ID, bdBean.getOutBatsmanId());
		values.put(COLUMN_FIELDER_ID_1, bdBean.getFielderId1());
		values.put(COLUMN_FIELDER_ID_2, bdBean.getFielderId2());

		long row_id = db.insert(TABLE_BALL_DETAIL, null, values);
		return row_id;
	}

	/**
	 * Returns the new row id, or -1 when a match with the same id already exists.
	 */
	public long createMatch(DBMatch mBean) {
		SQLiteDatabase db = getSingletonWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_MATCH_ID, mBean.getMatchId());
		values.put(COLUMN_TOSS_WINNING_ID, mBean.getTossWinningTeamId());
		values.put(COLUMN_FIRST_BATTING_TEAM_ID, mBean.getFirstBattingTeamId());
		values.put(COLUMN_SECOND_BATTING_TEAM_ID, mBean.getSecondBattingTeamId());
		values.put(COLUMN_OVERS_PER_INNING, mBean.getOversPerInning());
		values.put(COLUMN_PLAYERS_PER_SIDE, mBean.getPlayersPerSide());
		long row_id = db.insert(TABLE_MATCH_DETAIL, null, values);
		return row_id;
	}

	/**
	 * The match id itself is not changed; it only selects the row. Returns the number of rows
	 * changed, 0 when no stored match matches. With LIKE, % and _ in the id act as wildcards and
	 * ASCII case is ignored.
	 */
	public long updateMatch(DBMatch mBean) {
		SQLiteDatabase db = getSingletonWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_TOSS_WINNING_ID, mBean.getTossWinningTeamId());
		values.put(COLUMN_FIRST_BATTING_TEAM_ID, mBean.getFirstBattingTeamId());
		values.put(COLUMN_SECOND_BATTING_TEAM_ID, mBean.getSecondBattingTeamId());
		values.put(COLUMN_OVERS_PER_INNING, mBean.getOversPerInning());
		values.put(COLUMN_PLAYERS_PER_SIDE, mBean.getPlayersPerSide());

		long affectedRows = db.update(TABLE_MATCH_DETAIL, values, COLUMN_MATCH_ID + " LIKE ?", new String[] { String.valueOf(mBean.getMatchId()) });
		return affectedRows;
	}

	/**
	 * Removes every ball of the match from ballId onward, across both innings, because the batting
	 * team is not filtered. With ballId 10, include true removes 10, 11 and so on, while false
	 * keeps 10 and removes 11 onward.
	 */
	public long deleteBalls(String matchId,  long ballId, boolean include) {
		SQLiteDatabase db = getSingletonWritableDatabase();
		String whereString = null;
		if(include)
			whereString = COLUMN_MATCH_ID + " LIKE ? AND " + COLUMN_BALL_ID + " >= " + ballId;
		else
			whereString = COLUMN_MATCH_ID + " LIKE ? AND " + COLUMN_BALL_ID + " > " + ballId;

		long affectedRows = db.delete(TABLE_BALL_DETAIL, whereString, new String[] { String.valueOf(matchId) });
		return affectedRows;
	}
	
	/**
	 * Removes the ball with this id in each innings that has one, so up to two rows can go.
	 */
	public long deleteBall(String matchId, long ballId) {
		SQLiteDatabase db = getSingletonWritableDatabase();
		String whereString = COLUMN_MATCH_ID + " LIKE ? AND " + COLUMN_BALL_ID + " = " + ballId;
		long affectedRows = db.delete(TABLE_BALL_DETAIL, whereString, new String[] { String.valueOf(matchId) });
		return affectedRows;
	}

	/**
	 * Clears the match's balls only; deleteMatch leaves this table alone, so removing a match
	 * fully needs both calls.
	 */
	public long deleteBalls(String matchId) {
		SQLiteDatabase db = getSingletonWritableDatabase();
		String whereString = COLUMN_MATCH_ID + " LIKE ?";
		long affectedRows = db.delete(TABLE_BALL_DETAIL, whereString, new String[] { String.valueOf(matchId) });
		return affectedRows;
	}

	/**
	 * Returns the number of match rows removed, 0 if none matched.
	 */
	public long deleteMatch(String matchId) {
		SQLiteDatabase db = getSingletonWritableDatabase();
		String whereString = COLUMN_MATCH_ID + " LIKE ?";
		long affectedRows = db.delete(TABLE_MATCH_DETAIL, whereString, new String[] { String.valueOf(matchId) });
		return affectedRows;
	}

	/**
	 * Returns null when no row matches; if the LIKE pattern hits several rows, only the first is
	 * built. The cursor is closed in finally even if building the object throws.
	 */
	public DBMatch getMatch(String id) {
		SQLiteDatabase db = getSingletonWritableDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_MATCH_DETAIL + " WHERE " + COLUMN_MATCH_ID + " LIKE ?";
		DBMatch match = null;
		Cursor c = null;
		try{
			c = db.rawQuery(selectQuery, new String[] { String.valueOf(id) });
			if (c.moveToFirst()) {
				match = constructDBMatchObject(c);
			}		
		}
		finally{
			if (c != null)
				c.close();
		}
		return match;
	}

	/**
	 * Uses = instead of LIKE, so ids must match exactly, case included; the composite key allows
	 * at most one row.
	 */
	public BallDetail getBall(int ballId, String matchId, String teamId) {
		SQLiteDatabase db = getSingletonWritableDatabase();
		BallDetail ball = null;
		String selectQuery = "SELECT  * FROM " + TABLE_BALL_DETAIL + " WHERE "
				+ COLUMN_BALL_MATCH_ID + " = ? AND "
				+ COLUMN_BATTING_TEAM_ID + " = ? AND "
				+ COLUMN_BALL_ID + " = " + ballId;
		Cursor c = null;
		try{
			c = db.rawQuery(selectQuery, new String[] { matchId, teamId });
			if (c.moveToFirst()) {
				ball = constructBallObject(c);
			}
		}
		finally{
			if (c != null)
				c.close();
		}
		return ball;
	}

	/**
	 * Balls from both innings come back together, sorted only by ballId ascending; the list is
	 * empty, not null, when the match has none.
	 */
	public List<BallDetail> getBallsOfMatch(String matchId) {
		List<BallDetail> balls = new ArrayList<BallDetail>();
		SQLiteDatabase db = getSingletonWritableDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_BALL_DETAIL + 
				" WHERE " + COLUMN_BALL_MATCH_ID + " LIKE ?" +
				" ORDER BY " + COLUMN_BALL_ID;
		Cursor c = null;
		try{
			c = db.rawQuery(selectQuery, new String[] { String.valueOf(matchId) });
			if (c.moveToFirst()) {
				do {
					BallDetail ball = constructBallObject(c);
					balls.add(ball);
				} while (c.moveToNext());
			}
		}
		finally{
			if (c != null)
				c.close();
		}
		return balls;
	}
	
	/**
	 * Both bounds are inclusive: 7 to 12 returns ball ids 7 through 12 from every innings, and a
	 * minimum above the maximum gives an empty list.
	 */
	public List<BallDetail> getBallsInRange(String matchId, int ballIdMin, int ballIdMax) {
		List<BallDetail> balls = new ArrayList<BallDetail>();
		SQLiteDatabase db = getSingletonWritableDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_BALL_DETAIL + 
				" WHERE " + COLUMN_BALL_MATCH_ID + " LIKE ?" +
				" AND " + COLUMN_BALL_ID + " >= " + ballIdMin +
				" AND " + COLUMN_BALL_ID + " <= " + ballIdMax +
				" ORDER BY " + COLUMN_BALL_ID;
		Cursor c = null;
		try{
			c = db.rawQuery(selectQuery, new String[] { String.valueOf(matchId) });
			if (c.moveToFirst()) {
				do {
					BallDetail ball = constructBallObject(c);
					balls.add(ball);
				} while (c.moveToNext());
			}
		}
		finally{
			if (c != null)
				c.close();
		}
		return balls;
	}

	/**
	 * Narrows getBallsOfMatch to one batting team, which is one innings, still sorted by ballId.
	 */
	public List<BallDetail> getBallsOfInning(String matchId, String battingTeamId) {
		List<BallDetail> balls = new ArrayList<BallDetail>();
		SQLiteDatabase db = getSingletonWritableDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_BALL_DETAIL
				+ " WHERE " + COLUMN_BALL_MATCH_ID + " LIKE ?"
				+ " AND " + COLUMN_BATTING_TEAM_ID + " LIKE ?"
				+ " ORDER BY " + COLUMN_BALL_ID;
		Cursor c = null;
		try{
			c = db.rawQuery(selectQuery, new String[] { String.valueOf(matchId), String.valueOf(battingTeamId) });
			if (c.moveToFirst()) {
				do {
					BallDetail ball = constructBallObject(c);
					balls.add(ball);
				} while (c.moveToNext());
			}
		}
		finally{
			if (c != null)
				c.close();
		}
		return balls;
	}

	/**
	 * Columns are looked up by name, so column order in SELECT * does not matter. Run counts are
	 * cast to byte, so stored values outside -128 to 127 wrap. A flag counts as true only when it
	 * is stored exactly as 1.
	 */
	private BallDetail constructBallObject(Cursor c){
		BallDetail ball = new BallDetail();
		ball.setBallId(c.getInt((c.getColumnIndex(COLUMN_BALL_ID))));
		ball.setMatchId(c.getString(c.getColumnIndex(COLUMN_BALL_MATCH_ID)));
		ball.setBattingTeamId(c.getString(c.getColumnIndex(COLUMN_BATTING_TEAM_ID)));
		ball.setBowlingTeamId(c.getString(c.getColumnIndex(COLUMN_BOWLING_TEAM_ID)));
		ball.setStrikerId(c.getString(c.getColumnIndex(COLUMN_STRIKER_ID)));
		ball.setRunnerId(c.getString(c.getColumnIndex(COLUMN_RUNNER_ID)));
		ball.setBowlerId(c.getString(c.getColumnIndex(COLUMN_BOWLER_ID)));
		ball.setBatsmanRun((byte)c.getInt(c.getColumnIndex(COLUMN_BATSMAN_RUN)));
		ball.setFour(c.getInt(c.getColumnIndex(COLUMN_IS_FOUR)) == 1);
		ball.setSix(c.getInt(c.getColumnIndex(COLUMN_IS_SIX)) == 1);
		ball.setBowlerRun((byte)c.getInt(c.getColumnIndex(COLUMN_BOWLER_RUN)));
		ball.setExtraType(ExtraType.fromInt(c.getInt((c.getColumnIndex(COLUMN_EXTRA_TYPE)))));
		ball.setExtraRun((byte)c.getInt(c.getColumnIndex(COLUMN_EXTRA_RUN)));
		ball.setWicketType(WicketType.fromInt(c.getInt((c.getColumnIndex(COLUMN_WICKET_TYPE)))));
		ball.setOutBatsmanId(c.getString(c.getColumnIndex(COLUMN_OUT_BATSMAN_ID)));
		ball.setFielderId1(c.getString(c.getColumnIndex(COLUMN_FIELDER_ID_1)));
		ball.setFielderId2(c.getString(c.getColumnIndex(COLUMN_FIELDER_ID_2)));
		// teamRun is batsman runs plus extras, with bowlerRun left out: batsmanRun 4 and extraRun
		// 1 give 5.
		ball.setTeamRun((byte) (ball.getBatsmanRun() + ball.getExtraRun()));
		return ball;
	}

	/**
	 * No ORDER BY, so matches come back in whatever order SQLite returns them; the result is an
	 * empty list when no match is stored.
	 */
	public List<DBMatch> getAllMatches() {

		List<DBMatch> matches = new ArrayList<DBMatch>();
		String selectQuery = "SELECT  * FROM " + TABLE_MATCH_DETAIL;
		SQLiteDatabase db = getSingletonWritableDatabase();
		Cursor c = null;
		try{
			c = db.rawQuery(selectQuery, null);
			if (c.moveToFirst()) {
				do {
					DBMatch match = constructDBMatchObject(c);
					matches.add(match);
				} while (c.moveToNext());
			}
		}
		finally{
			if (c != null)
				c.close();
		}
		return matches;
	}

	/**
	 * The cursor must already sit on a MatchDetail row. Overs and players are cast to byte, so
	 * values above 127 wrap.
	 */
	public DBMatch constructDBMatchObject(Cursor c){
		DBMatch match = new DBMatch();
		match.setMatchId(c.getString(c.getColumnIndex(COLUMN_MATCH_ID)));
		match.setTossWinningTeamId(c.getString(c.getColumnIndex(COLUMN_TOSS_WINNING_ID)));
		match.setFirstBattingTeamId(c.getString(c.getColumnIndex(COLUMN_FIRST_BATTING_TEAM_ID)));
		match.setSecondBattingTeamId(c.getString(c.getColumnIndex(COLUMN_SECOND_BATTING_TEAM_ID)));
		match.setOversPerInning((byte)c.getInt(c.getColumnIndex(COLUMN_OVERS_PER_INNING)));
		match.setPlayersPerSide((byte)c.getInt(c.getColumnIndex(COLUMN_PLAYERS_PER_SIDE)));
		return match;
	}

	/**
	 * Reopens when the cached connection is null or has been closed, so a connection closed
	 * elsewhere is replaced on the next call.
	 */
	public SQLiteDatabase getSingletonWritableDatabase() {
		if(dbWrite == null || !dbWrite.isOpen())
			dbWrite = getWritableDatabase();
		return dbWrite;
	}

	@Override
	public void close() {
		// Closes the helper's own database first, then drops the cached reference so the next
		// getSingletonWritableDatabase call opens a fresh connection.
		super.close();
		if(dbWrite != null) {
			dbWrite.close();
			dbWrite = null;
		}
	}
}
