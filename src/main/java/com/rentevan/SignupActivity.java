/*
 * Creates a user account on the server from a sign-up form. onCreate prefills the phone number,
 * country code and email from the device and fills the gender spinner; onDOBClick writes a picked
 * date into a text field. onSingupConfirm checks the form in order, stopping at the first failure
 * with a toast; when every check passes it builds request parameters, including a hashed device
 * id, and signupOnServer posts them. The response handler shares the progress dialog with the
 * activity. It shows the dialog when the request starts online and dismisses it on success, which
 * opens MainActivity, or on failure, which shows the server's message or a generic one.
 */
package com.rentevan;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevan.impl.CricFiJsonHttpResponseHandler;
import com.rentevan.impl.CricFiRestClient;
import com.rentevan.impl.GenderType;
import com.loopj.android.http.RequestParams;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormatSymbols;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends Activity {

	/**
	 * Shown by the request's onStart and dismissed by onSuccess or onFailure.
	 */
	protected ProgressDialog progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		ActionBar bar = getActionBar();
		bar.hide();
		progress = new ProgressDialog(this);
		TelephonyManager tMgr =(TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number may return null or an empty string when the device does not know its
		// number.
		String mPhoneNumber = tMgr.getLine1Number();
		// the device may not know its own number; only prefill when a full number is available
		if (mPhoneNumber != null && mPhoneNumber.length() >= 10) {
			// The last 10 digits are the local number and the rest is the country code, so
			// "+441234567890" gives "+44" and "1234567890". A 10-digit number leaves an empty code
			// that becomes "+", which onSingupConfirm rejects as missing.
			String countryCode = mPhoneNumber.substring(0, mPhoneNumber.length() - 10);
			if ( !countryCode.contains("+")) {
				countryCode = "+" + countryCode;
			}
			String phoneNumber = mPhoneNumber.substring(mPhoneNumber.length()-10);
			
			TextView phoneNumberText = (TextView) findViewById(R.id.textboxPhoneNumber);
			phoneNumberText.setText(phoneNumber);
			TextView countryCodeText = (TextView) findViewById(R.id.textboxCountryCode);
			countryCodeText.setText(countryCode);
		}
		
		ArrayAdapter<GenderType> adapterGenderType = new ArrayAdapter<GenderType>(this,
				android.R.layout.simple_spinner_item, GenderType.values());
		Spinner spinnerGenderType = (Spinner) findViewById(R.id.spinnerGender);
		spinnerGenderType.setAdapter(adapterGenderType);
		
		// The email is prefilled only when the device has an account to offer.
		String email = getEmail();
		if (email != null) {
			TextView textboxEmail = (TextView) findViewById(R.id.textboxEmail);
			textboxEmail.setText(email);
		}
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Returns the name of the first Google account on the device, or null when there is none.
	 */
	public String getEmail() {
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		List<String> possibleEmails = new LinkedList<String>();
		
		for (Account account : accounts) {
		  possibleEmails.add(account.name);
		}
		
		if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
			return possibleEmails.get(0);
		} else {
			return null;
		}
	}
	
	public void onDOBClick(View view) {
		// DatePickerDialog months are zero-based, so the dialog opens on 15 June 1995.
		int mYear = 1995;
		int mMonth = 5;
		int mDay = 15;
		
		DatePickerDialog dpd = new DatePickerDialog(SignupActivity.this, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				TextView txtDate = (TextView) findViewById(R.id.textboxDate);
				     // Shows the date with the locale's full month name, for example 15-June-1995.
				     txtDate.setText(dayOfMonth + "-" + (new DateFormatSymbols().getMonths()[monthOfYear]) + "-" + year);
				  }
				}, mYear, mMonth, mDay);
				
				dpd.show();
	}

	/**
	 * Checks run in this order: phone or email, then the country code when a phone is given, first
	 * name, last name, the password pair and gender. The first failure shows a toast and nothing
	 * is sent.
	 */
	public void onSingupConfirm(View view) {
		TextView textboxPhoneNumber = (TextView) findViewById(R.id.textboxPhoneNumber);
		String phoneNumber = textboxPhoneNumber.getText().toString();
		TextView textboxCountryCode = (TextView) findViewById(R.id.textboxCountryCode);
		String countryCode = textboxCountryCode.getText().toString();
		TextView textboxEmail = (TextView) findViewById(R.id.textboxEmail);
		String email = textboxEmail.getText().toString();
		//check phone or email is provided
		
		if ( (phoneNumber == null || phoneNumber.isEmpty() ) &&
				(email == null || email.isEmpty()) ) {
			Toast.makeText(getApplicationContext(), "Either phone number or email must be provided", Toast.LENGTH_LONG).show();
		} else if (phoneNumber != null && ! phoneNumber.isEmpty() &&
				(countryCode == null || countryCode.isEmpty() || countryCode.equals("+"))) {
			// A lone "+", as left by prefilling a 10-digit number, counts as a missing code.
			Toast.makeText(getApplicationContext(), "Country code missing", Toast.LENGTH_LONG).show();
		} else {
		
			TextView textboxFirstName = (TextView) findViewById(R.id.textboxFirstName);
			String firstName = textboxFirstName.getText().toString();
			if (firstName == null || firstName.isEmpty()) {
				Toast.makeText(getApplicationContext(), "First name must be entered", Toast.LENGTH_LONG).show();
			} else {
				TextView textboxLastName = (TextView) findViewById(R.id.textboxLastName);
				String lastName = textboxLastName.getText().toString();
				if (lastName == null || lastName.isEmpty()) {
					Toast.makeText(getApplicationContext(), "Last name must be entered", Toast.LENGTH_LONG).show();
				} else {
					TextView textboxPassword = (TextView) findViewById(R.id.textboxPassword);
					String password = textboxPassword.getText().toString();
					TextView textboxRePassword = (TextView) findViewById(R.id.textboxRepassword);
					String rePassword = textboxRePassword.getText().toString();
					if (password == null || password.isEmpty() ||
							rePassword == null || rePassword.isEmpty()) {
						Toast.makeText(getApplicationContext(), 
								"Password and reenter password must be entered and they must match", Toast.LENGTH_LONG).show();
					} else if ( ! password.equals(rePassword) ) {
						Toast.makeText(getApplicationContext(), 
								"Password and Reenter password don't match", Toast.LENGTH_LONG).show();
					} else {
						Spinner spinnerGenderType = (Spinner) findViewById(R.id.spinnerGender);
						GenderType genderType = (GenderType) spinnerGenderType.getSelectedItem();
						// GenderType.None is the unchosen entry and is refused.
						if (genderType.equals(GenderType.None)) {
							Toast.makeText(getApplicationContext(), 
									"Please select appropriate gender", Toast.LENGTH_LONG).show();
						} else {
							// If hashing throws, md5hash stays null and the request is still sent.
							String md5hash = null;
							try {
								md5hash = md5(email + phoneNumber + "SALT_PLACEHOLDER");
							} catch( Exception ex) {
								//ignoring this error
							}
							RequestParams params = new RequestParams();
							params.put("firstName", firstName);
							params.put("lastName", lastName);
							params.put("password", password);
							params.put("gender", String.valueOf(genderType.getCharValue()));
							// A new random id is made on every confirm, so two taps send two
							// different ids.
							params.put("idempotenceId", UUID.randomUUID().toString());
							params.put("email", email);
							params.put("phoneNumber", phoneNumber);
							params.put("countryCode", countryCode);
							params.put("deviceId", md5hash);
							signupOnServer(params);
						}
					}
					
				}
			}
		}
		
	}

	/**
	 * Hex-encodes the MD5 digest of the input's bytes in the platform's default charset.
	 * BigInteger drops leading zeros, so a digest whose first byte is 0x0a prints 31 hex digits
	 * and one zero is added to reach 32. Null input returns null.
	 */
	public String md5(String input) throws NoSuchAlgorithmException {
		if(input != null) {
		           MessageDigest md = MessageDigest.getInstance("MD5");
		           md.update(input.getBytes());
		           BigInteger hash = new BigInteger(1, md.digest());
		           String hashtext = hash.toString(16);
		           // zero pad to the full 32 chars
		           while (hashtext.length() < 32) {
		               hashtext = "0" + hashtext;
		           }
		           return hashtext;
		       } else {
		           return input;
		       }
	}
	
	public void signupOnServer(RequestParams params) {
		
		String url = "users";
		// "users" is passed as a relative path to CricFiRestClient.post.
		CricFiRestClient.post(getApplicationContext(), url, params, new CricFiJsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// called before request is started
				ConnectivityManager connManager = (ConnectivityManager) 
						getSystemService(Context.CONNECTIVITY_SERVICE);
				// When the device is offline the request is cancelled and a toast is shown instead
				// of the progress dialog.
				final boolean con = UIUtils.isOnline(connManager);
				if (!con) {
					CricFiRestClient.cancelRequest(getApplicationContext());					
					Toast.makeText(getApplicationContext(), "Device not connected to Internet", Toast.LENGTH_LONG).show();
				} else {
					UIUtils.setupProgressBar(progress);
					progress.show();
				}
			}
			
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    	progress.dismiss();
		    	
		    	Toast.makeText(getApplicationContext(), "Signup successful! Please login", Toast.LENGTH_LONG).show();
		    	Intent intent = new Intent(SignupActivity.this, MainActivity.class);
		    	// This activity is not finished, so it stays on the back stack under MainActivity.
		    	startActivity(intent);
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		    	progress.dismiss();
		    	String errorCode = null;
		    	String errorMessage = null;
		    	// errorResponse can be null, and getString throws when a field is missing; either
		    	// way one or both values stay null and the generic message is shown.
		    	if (errorResponse != null) {
			    	try {
			    		errorCode = errorResponse.getString("errorCode");
			    		errorMessage = errorResponse.getString("UIMessage");
			    	} catch (JSONException jeserror) {
			    		// ignoring it.
			    	}
		    	}
		    	if (errorCode != null && errorMessage != null) {
			    	Toast.makeText(getApplicationContext(), 
			    			errorMessage, 
			    			Toast.LENGTH_LONG).show();
		    	} else {
			    	Toast.makeText(getApplicationContext(), 
			    			"Something went wrong. Please try again.", 
			    			Toast.LENGTH_LONG).show();
		    	}
		    }
		});
	}
}
