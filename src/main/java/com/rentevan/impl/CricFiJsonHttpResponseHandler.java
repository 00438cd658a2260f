package com.rentevan.impl;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The app's answer handler. An answer that is not JSON, such as an error page, is a failure
 * without a JSON message, so each screen's onFailure dismisses its dialog and tells the user.
 */
public class CricFiJsonHttpResponseHandler extends JsonHttpResponseHandler {

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		onFailure(statusCode, headers, throwable, (JSONObject) null);
	}
}
