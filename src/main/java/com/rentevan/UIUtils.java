/*
 * Static helpers shared by the screens: a network check, setup for spinner-style progress dialogs,
 * an overs string, a test for empty or "null" text, a readable match start time, and a short label
 * for a single delivery.
 */
package com.rentevan;

import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rentevan.impl.BallDetail;
import com.rentevan.impl.ExtraType;
import com.rentevan.impl.WicketType;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UIUtils {
	public static boolean isOnline( ConnectivityManager cm ) {
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Connecting also counts as online, and no active network gives false.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public static void setupProgressBar( ProgressDialog progress ) {
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage("Fetching Info from Server");
		progress.setIndeterminate(true);
	}

	public static void setupUpdateProgressBar( ProgressDialog progress ) {
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage("Updating info on Server");
		progress.setIndeterminate(true);
	}

	/**
	 * Same balls-to-overs rule as in TeamUIElements: 23 balls gives "3.5".
	 */
	public static String convertBallsToOversString( int balls ) {
		int overs = balls / 6;
		int ball = balls % 6;
		return overs + "." + ball;
	}

	public static boolean isNullString( String string ) {
		// The literal text "null" is treated like null and the empty string.
		return string == null || string.equals("") || string.equals("null");
	}

	/**
	 * Parses the input with an English, fixed "yyyy-MM-dd HH:mm:ss" pattern and returns null when
	 * it does not match. It then rebuilds the value as day, full month name, year and 12-hour
	 * time.
	 */
	public static String constructAppropriatelyFormatedDateString( String dateAndTime ) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		Date matchBeginDate;

		try {
			matchBeginDate = df.parse(dateAndTime);
		} catch (ParseException ex) {
			return null;
		}

		// Calendar.getInstance uses the default time zone, matching the zone SimpleDateFormat
		// parsed in.
		Calendar cal = Calendar.getInstance();
		cal.setTime(matchBeginDate);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int year = cal.get(Calendar.YEAR);
		// HOUR is the 12-hour field, 0 to 11, so twelve o'clock is shown as 12. Minutes are
		// zero-padded, so seven past shows as ":07".
		int hour = cal.get(Calendar.HOUR);
		if (hour == 0) {
			hour = 12;
		}
		int min = cal.get(Calendar.MINUTE);
		int AMPM = cal.get(Calendar.AM_PM);

		// Month and AM/PM names come from DateFormatSymbols for the default locale, unlike the
		// English locale used to parse.
		return day + " " + new DateFormatSymbols().getMonths()[month] + " " + year + ", " + hour
				+ ":" + (min < 10 ? "0" : "") + min + " " + new DateFormatSymbols().getAmPmStrings()[AMPM];
	}

	/**
	 * Wickets are checked before extras, so a wicket on a no-ball still shows as "W". A wicket
	 * with 1 team run shows as "W + 1".
	 */
	public static String getBallDisplayString( BallDetail currentBallDetail ) {
		String ballDisplayString = null;
		if (currentBallDetail.getWicketType() != WicketType.None) {
			ballDisplayString = "W";
			if (currentBallDetail.getTeamRun() > 0)
				ballDisplayString = ballDisplayString + " + " + currentBallDetail.getTeamRun();
		} else if (currentBallDetail.getExtraType() == ExtraType.None) {
			ballDisplayString = String.valueOf(currentBallDetail.getBatsmanRun());
		} else if (currentBallDetail.getExtraType() == ExtraType.Wide) {
			ballDisplayString = currentBallDetail.getExtraRun() + "Wd";
		} else if (currentBallDetail.getExtraType() == ExtraType.Bye) {
			ballDisplayString = currentBallDetail.getExtraRun() + "B";
		} else if (currentBallDetail.getExtraType() == ExtraType.LegBye) {
			ballDisplayString = currentBallDetail.getExtraRun() + "LB";
		} else if (currentBallDetail.getExtraType() == ExtraType.NoBall) {
			// A no-ball shows its extra runs, then any batsman runs. For example, extra 1 and
			// batsman 4 gives "1NB + 4".
			ballDisplayString = currentBallDetail.getExtraRun() + "NB";
			if (currentBallDetail.getBatsmanRun() > 0)
				ballDisplayString = ballDisplayString + " + " + currentBallDetail.getBatsmanRun();
		} 
		// If no branch matches, the result stays null.
		return ballDisplayString;
	}
}
