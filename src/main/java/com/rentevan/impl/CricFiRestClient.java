package com.rentevan.impl;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.rentevan.R;

/**
 * The one HTTP client of the app. Relative URLs are put behind the portal's base URL, the string
 * setting portal_base_url, and the kept cookie store carries the session cookie on every request.
 */
public class CricFiRestClient {

	private static AsyncHttpClient client = new AsyncHttpClient();
	private static PersistentCookieStore cookieStore;

	public static void get(Context context, String relativeUrl, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(context, getAbsoluteUrl(context, relativeUrl), params, responseHandler);
	}

	public static void post(Context context, String relativeUrl, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(context, getAbsoluteUrl(context, relativeUrl), params, responseHandler);
	}

	/**
	 * Cancels every request that was made with this context.
	 */
	public static void cancelRequest(Context context) {
		client.cancelRequests(context, true);
	}

	public static PersistentCookieStore getCoookieStore() {
		return cookieStore;
	}

	public static void setCoookieStore(PersistentCookieStore persistentCookieStore) {
		cookieStore = persistentCookieStore;
		client.setCookieStore(persistentCookieStore);
	}

	private static String getAbsoluteUrl(Context context, String relativeUrl) {
		return context.getString(R.string.portal_base_url) + relativeUrl;
	}
}
