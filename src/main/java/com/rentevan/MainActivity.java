/*
 * Login screen that authenticates against a REST endpoint and opens HomeActivity on success.
 * onCreate installs a persistent cookie store on CricFiRestClient and, unless the intent says
 * otherwise, fires an automatic authenticate call with no credentials. login() sends the entered
 * credentials after clearing the stored cookies. The shared isManualLogin flag decides whether a
 * failed request is reported to the user, so the automatic attempt fails silently.
 */
package com.rentevan;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.CricFiJsonHttpResponseHandler;
import com.rentevan.impl.CricFiRestClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity {

	PersistentCookieStore persistentCookieStore;
	/**
	 * Set only by login and never reset, so after one manual attempt every later failure is
	 * reported.
	 */
	boolean isManualLogin = false;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar bar = getActionBar();
		bar.hide();

		setContentView(R.layout.activity_main);

		persistentCookieStore = new PersistentCookieStore(
				getApplicationContext());
		// Installed before authenticate below so the client already holds the store when the first
		// request goes out.
		CricFiRestClient.setCoookieStore(persistentCookieStore);
		progress = new ProgressDialog(this);

		// The "authenticate" extra defaults to true, so only callers that pass false skip the
		// automatic attempt.
		boolean doAuthenticate = getIntent().getBooleanExtra("authenticate",
				true);

		if (doAuthenticate)
			authenticate(null, null);

		TextView notesSignup = (TextView) findViewById(R.id.textSignupNotes);
		notesSignup
		.setText(Html
				.fromHtml("Visit <a href=\"http%3A%2F%2Fwww.scoring-portal.example%2FsignUp%3FuserName%3D%26iAmA%3DPlayer\">www.scoring-portal.example</a>"));		
	}

	@Override
	public void onBackPressed() {
		// Finishes this activity instead of running the default back handling.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		return super.onOptionsItemSelected(item);
	}

	public void login(View view) throws Exception {
		EditText emailTextbox = (EditText) findViewById(R.id.email);
		EditText passwordTextbox = (EditText) findViewById(R.id.password);
		String email = emailTextbox.getText().toString();
		String password = passwordTextbox.getText().toString();

		// Both fields must be non-empty; otherwise no request is sent.
		if (!(email.isEmpty()) && !(password.isEmpty())) {
			// Empties the stored cookies before the credentials are sent.
			CricFiRestClient.getCoookieStore().clear();
			isManualLogin = true;
			authenticate(email, password);
		} else {
			Toast.makeText(getApplicationContext(),
					"Please enter a valid email and password", Toast.LENGTH_LONG)
					.show();
		}
	}

	public void signup(View view) throws Exception {
		Intent intent = new Intent(this, SignupActivity.class);
		startActivity(intent);
	}

	public void authenticate(String email, String password) {
		RequestParams params = null;
		// Parameters are built only when both values are non-null; the automatic call from
		// onCreate passes nulls, so it posts with null params.
		if (email != null && password != null) {
			params = new RequestParams();
			params.put("userName", email);
			params.put("password", password);
		}

		CricFiRestClient.post(getApplicationContext(), "authenticate", params,
				new CricFiJsonHttpResponseHandler() {
					@Override
					public void onStart() {
						// Pre initialization stuff
						ConnectivityManager connectivityManager = (ConnectivityManager) MainActivity.this
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						boolean isOnline = UIUtils
								.isOnline(connectivityManager);
						// When offline, the request is cancelled and the progress dialog is never
						// shown.
						if (!isOnline) {
							CricFiRestClient
									.cancelRequest(getApplicationContext());
							Toast.makeText(getApplicationContext(),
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

						progress.dismiss();

						// Fetch the userId from the response
						try {
							((CricFiApplication) MainActivity.this
									.getApplication())
									.setUserId(response.getString("userId"));
						} catch (JSONException e) {
							// A response without userId still goes on to HomeActivity below after
							// this toast.
							Toast.makeText(
									getApplicationContext(),
									"An error occured. Please try again",
									Toast.LENGTH_LONG).show();
						}

						Intent intent = new Intent(MainActivity.this,
								HomeActivity.class);
						startActivity(intent);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						progress.dismiss();

						// Failures of the automatic attempt are not reported to the user.
						if (isManualLogin) {
							String errorCode = null;
							String errorMessage = null;

							if (errorResponse != null) {
								try {
									errorCode = errorResponse.getString("errorCode");
									errorMessage = errorResponse
											.getString("UIMessage");
								} catch (JSONException e) {

								}
							}

							// The server's message is shown only when both errorCode and UIMessage
							// were read; if either is missing, the generic text is used.
							if (errorCode != null && errorMessage != null) {
								Toast.makeText(getApplicationContext(),
										errorMessage, Toast.LENGTH_LONG)
										.show();
							} else {
								Toast.makeText(
										getApplicationContext(),
										"Your username/password is incorrect",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				});
	}

	public void showLiveMatches(View view) throws Exception {
		Intent intent = new Intent(this,
				LiveMatchesListActivity.class);
		startActivity(intent);
	}
	
}
