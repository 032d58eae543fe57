/*
 * Runs the device registration check when this screen comes to the foreground, then routes the
 * user to the home screen or to an error dialog. Three AsyncTasks run in a chain, each started
 * from the previous one's onPostExecute on the UI thread: HttpSettings fetches the settings XML,
 * XMLSettings parses it and stores the values, and HttpXMPPSettings posts the chat credentials and
 * finishes the flow. All of them share the "MisPreferencias" preferences, and the activity-level
 * retry counter and dialog field. Every failure ends in a non-cancelable dialog whose button opens
 * the next screen and finishes this activity.
 */
package com.garderix.m5f.SymphonyMobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.torrotra.ui.slide.SlideSymphony;
import com.torrotra.utils.MCMAcc;
import com.torrotra.utils.PushAsync;
import com.torrotra.utils.XMLHandler;
import com.dorrotro.android.data.DatabaseManager;
import com.dorrotro.android.data.NetworkException;
import com.dorrotro.android.data.account.AccountManager;
import com.dorrotro.android.data.account.AccountType;
import com.dorrotro.android.data.intent.AccountIntentBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class nVerifyRegistration extends Activity implements SymphonyConstants {

	private String TAG=nVerifyRegistration.class.getSimpleName();

	/**
	 * Font loaded once in onCreate and reused by both dialog builders, so onCreate must run before
	 * any dialog is shown.
	 */
	Typeface futstdbook;

	TextView text;
	TextView title;
	/**
	 * Filled only when the push token request in getPush succeeds; it stays null until then.
	 */
	String regId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.ac_symphony_validation);
		futstdbook=Typeface.createFromAsset(getAssets(), "font/FuturaStd-Book.otf");
		text = (TextView) findViewById(R.id.textView2);
		title = (TextView) findViewById(R.id.textView1);
		text.setText(getResources().getString(R.string.pantalla_settings));
		text.setTypeface(futstdbook);
		title.setTypeface(futstdbook);
	}


	@Override
	protected void onResume() {
		super.onResume();
		new HttpSettings().execute();

	}

	private class HttpSettings extends AsyncTask<String, Boolean, String>{
		/**
		 * HTTP status of the last attempt, or 412 when the connection throws. doInBackground
		 * writes it and onPostExecute reads it through this field instead of the returned string.
		 */
		private int cod;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			publishProgress(true);
			String response="", tipoTrans="trans=2";
			String urlString = ServerUtilities.getURLforTransaction(nVerifyRegistration.this, tipoTrans,"","");
			try {
				HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
				urlConnection.setRequestProperty("Content-type", "application/xml");
				// The settings server needs basic authentication on every request; without it the
				// status would not be 200.
				ServerUtilities.setBasicAuth(urlConnection, "Provrequser", "PROVISIONING_PASSWORD");
				cod=urlConnection.getResponseCode();
				if( cod==200 ){
					return ServerUtilities.convertStreamToString(urlConnection.getInputStream());
				}
			} catch (IOException e) {
				cod = 412;
				e.printStackTrace();
				Log.e("error", urlString + ": \n" + e.toString());
			}
			return response;
		}



		@Override
		protected void onPostExecute(String result) {
			// ask_passcode picks the screen each error dialog opens next: nPasscode when a
			// passcode is set, otherwise mostly SplashSymphony.
			SharedPreferences pref = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

			boolean askPassCode = pref.getBoolean("ask_passcode", false);

			switch(cod){

			case 200: 
				new XMLSettings(result).execute();
				break;

			case 401: 			
				// A rejected password sends the user to nChangePassword.
				showNotifyGeneralIntent(getResources().getString(R.string.error_407_title),
						getResources().getString(R.string.error_407_message),
						new Intent(nVerifyRegistration.this,nChangePassword.class));
				// Clears the stored password, which HttpXMPPSettings reads as "pass", so an old
				// value is not sent again.
				pref.edit().putString("pass", "").apply();

				break;

			case 405: 
				showNotifyGeneralIntent(getResources().getString(R.string.error_405_title),
						getResources().getString(R.string.error_405_message),
						new Intent(nVerifyRegistration.this,(askPassCode ? nPasscode.class : SplashSymphony.class)));


				break;

			case 412: 

				// Retry the request twice before reporting the error
				if(count_412>=2){
					count_412=0;

					showNotifyGeneralIntent(getResources().getString(R.string.error_410_title),
							getResources().getString(R.string.error_410_message),
							new Intent(nVerifyRegistration.this,(askPassCode ? nPasscode.class : SplashSymphony.class)));

				}else{
					count_412++;
					new HttpSettings().execute();	
				}
				break;

			case 420: 

				// This branch is the reverse of the others: a set passcode flag leads to
				// SplashSymphony and an unset one to nChangePassCode.
				showNotifyGeneralIntent(getResources().getString(R.string.error_420_title),
						getResources().getString(R.string.error_420_message),
						new Intent(nVerifyRegistration.this,(askPassCode ? SplashSymphony.class : nChangePassCode.class)));

				break;

			case 402:
				showNotifyGeneralIntent(getResources().getString(R.string.error_402_title),
						getResources().getString(R.string.error_402_message),
						new Intent(nVerifyRegistration.this,(askPassCode ? nPasscode.class : SplashSymphony.class)));

				break;

			case 410: 
				showNotifyGeneralIntent(getResources().getString(R.string.error_410_title),
						getResources().getString(R.string.error_410_message),
						new Intent(nVerifyRegistration.this,(askPassCode ? nPasscode.class : SplashSymphony.class)));
				break;

			case 409:
				showNotifyGeneralIntent(getResources().getString(R.string.error_409_title),
						getResources().getString(R.string.error_409_message),
						new Intent(nVerifyRegistration.this,(askPassCode ? nPasscode.class : nActivation.class)));
				break;

			default:
				showNotifyGeneralIntent(getResources().getString(R.string.error_general),
						getResources().getString(R.string.error_misc),
						new Intent(nVerifyRegistration.this,(askPassCode ? nPasscode.class : SplashSymphony.class)));
			}
		}
	}

	
	/**
	 * Counts consecutive 412 results across HttpSettings instances; it is reset only when the
	 * error dialog is finally shown.
	 */
	int count_412=0;

	/**
	 * Takes the raw settings XML through its constructor, not through execute, and parses it off
	 * the UI thread.
	 */
	private class XMLSettings extends AsyncTask<String, Boolean, Bundle>{

		private String xmlString;

		XMLSettings(String xmlRaw){
			super();
			xmlString=xmlRaw;

		}

		@Override
		protected Bundle doInBackground(String... arg0) {

			return leerXML(xmlString);
		}

		@Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);

			SharedPreferences usrProfile = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

			// An answer that is no settings XML gets the general error, like an unlisted status.
			if (result == null) {
				showNotifyGeneralIntent(getResources().getString(R.string.error_general),
						getResources().getString(R.string.error_misc),
						new Intent(nVerifyRegistration.this,(usrProfile.getBoolean("ask_passcode", false) ? nPasscode.class : SplashSymphony.class)));
				return;
			}

			// Each value is written through its own editor and applied at once. The SIP user name
			// is stored under the key DisNum.
			usrProfile.edit().putString("DisNum", result.getString("sip_username")).apply();
			usrProfile.edit().putString("DisplayName", result.getString("DisplayName")).apply();				

			usrProfile.edit().putString("REALM", result.getString("REALM")).apply();
						
			// Stores the Android release of the device next to the server values.
			usrProfile.edit().putString("deviceversion", Build.VERSION.RELEASE).apply();
			usrProfile.edit().putString("VoicemailNumber", result.getString("VoicemailNumber")).apply();
			MCMAcc.REALM(result.getString("REALM"));

			// The parsed bundle goes on to the XMPP step, which reads sip_username and REALM from
			// it.
			new HttpXMPPSettings(result).execute();

		};

	}


	/**
	 * Asks Firebase for the instance ID token on its own callback. On success it keeps the token
	 * in regId and hands it to PushAsync; on failure it only logs, and the registration flow goes
	 * on either way.
	 */
	protected void getPush() {

		FirebaseInstanceId.getInstance().getInstanceId()
		.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
			@Override
			public void onComplete(Task<InstanceIdResult> task) {
				if (!task.isSuccessful()) {
					Log.w("Error", "getInstanceId failed", task.getException());
					return;
				}

				// Get new Instance ID token
				String token = task.getResult().getToken();
				regId=token; 
				new PushAsync(getApplicationContext(), token, false).execute();
			}
		});

	}

	/**
	 * Posts the chat credentials and decides where the user goes next. The bundle passed in comes
	 * from the parsed settings and is forwarded to the home screen.
	 */
	private class HttpXMPPSettings extends AsyncTask<String, Boolean, String>{
		/**
		 * Starts at 0, and the IOException handler relies on that to tell whether a status was
		 * ever read.
		 */
		private int cod;
		private Bundle account;

		HttpXMPPSettings(Bundle accountBundle){
			super();
			account=accountBundle;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			publishProgress(true);
			String response="";

			SharedPreferences usrProfile = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

			// The credentials come from preferences and default to empty strings when missing.
			String xmppUser=usrProfile.getString("user", "");
			String xmppPass=usrProfile.getString("pass", "");
			String xmppName=usrProfile.getString("NAME_XMPP", "");

			try {
				// The query URL and the POST body are built from the same arguments.
				URL aURL = new URL(ServerUtilities.getURLXMPP(nVerifyRegistration.this, account.getString("sip_username"), xmppUser, xmppPass, xmppName, account.getString("REALM")));

				HttpURLConnection con = (HttpURLConnection) aURL.openConnection();
				con.setRequestMethod("POST");

				// add request header
				con.setRequestProperty("User-Agent", "Mozilla/5.0");
				ServerUtilities.setBasicAuth(con, "XMPPReqUsr", "XMPP_REQUEST_PASSWORD");

				// Send post request
				con.setDoOutput(true);
				DataOutputStream wr = new DataOutputStream(con.getOutputStream());
				// The body is the fixed field request=1 followed by the encoded parameters.
				wr.writeBytes("request=1&"+ServerUtilities.getURLXMPPParams(nVerifyRegistration.this, account.getString("sip_username"), xmppUser, xmppPass, xmppName, account.getString("REALM")));
				wr.flush();
				wr.close();

				// The status is read before the body, so cod holds it even if reading the body
				// throws.
				cod = con.getResponseCode();

				BufferedReader in = new BufferedReader(
						new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer responseBuffer = new StringBuffer();

				while ((inputLine = in.readLine()) != null) {
					responseBuffer.append(inputLine);
				}
				in.close();
				response=responseBuffer.toString();
				System.out.println(response);
			} catch (IOException e) {
				// Only a failure before any status is taken as 410. A status already read, such as
				// a 401 whose body getInputStream refuses, is kept.
				if (cod == 0) cod = 410;
				e.printStackTrace();
				Log.e(nVerifyRegistration.class.getSimpleName(), e.toString());
			}

			// Returns the status as text; onPostExecute ignores this and reads cod.
			return String.valueOf(cod);
		}

		@Override
		protected void onPostExecute(String transresult) {
			// Requested on every outcome, before the status is checked.
			getPush();
			
			SharedPreferences properties = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
			
			boolean askPassCode = properties.getBoolean("ask_passcode", false);

			// This switches on the field set in doInBackground, not on the string argument. An
			// IOException before any status sets 410, which goes through the default path, so an
			// unreachable XMPP service still leads to the home screen.
			switch(cod){

			case 200:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				setContentView(R.layout.ac_symphony_validation);

				String id = account.getString("sip_username");
				// Keeps the last ten characters of the SIP user name, so it needs at least ten.
				// For example, "0012345678901" gives "2345678901".
				String subid=id.substring(id.length() - 10);
				SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
				// Looks for a stored account with this short name to choose between updating its
				// password and adding a new account.
				Cursor c = db.rawQuery("Select password from accounts where USER_NAME=?", new String[] {subid});
				AccountManager am = AccountManager.getInstance();
				List<AccountType> accountTypes = am.getAccountTypes();
				// Each "%" in the stored password becomes "_" before it is saved in the account.
				String pass=properties.getString("pass","").replace("%", "_");
				String user = subid+"@xmpp.example";
				SharedPreferences.Editor editor = properties.edit();
				// Saved right away, before the account store is touched.
				editor.putString("user_XMPP", user).apply();
				

				try {

					if (c.moveToFirst()) {
						ContentValues cv = new ContentValues();
						cv.put("password", pass);
						db.update("accounts", cv, "USER_NAME=?", new String[] {subid});							
					} else {

						// Uses the first registered account type, so the list must not be empty.
						// The result passed to setResult carries the new account name.
						String resultAccount = am.addAccount(user, id, pass, accountTypes.get(0),false, true, false);
						setResult(Activity.RESULT_OK, createAuthenticatorResult(getApplicationContext(), resultAccount)); 

					}

				} catch (NetworkException e) {
					Log.e(TAG, "NetworkException");
				} catch(Exception e) {
					Log.e(TAG, "Exception");
					// After any other error, adding the account is tried once more. A
					// NetworkException in that second try is only logged.
					try {
						String resultAccount = AccountManager.getInstance().addAccount(user, id, pass, accountTypes.get(0),false, true, false);
						setResult(Activity.RESULT_OK, createAuthenticatorResult(getApplicationContext(), resultAccount)); 
						Log.e(TAG, "oncreate catch: " + resultAccount );
					} catch (NetworkException e1) {
						Log.e(TAG, "Exception NetworkException");
						e1.printStackTrace();
					}
				}
				// Runs after every branch above, because each exception is caught inside the try.
				c.close();


				Intent goHome = new Intent(getApplicationContext(), SlideSymphony.class);
				goHome.putExtra("bundle", account);

				// Defaults to true, so the passcode dialog appears on the first successful
				// registration only.
				boolean ask_passcode_first_time = properties.getBoolean("ask_passcode_first_time", true);

				if(ask_passcode_first_time){
					// The flag is saved as soon as the dialog opens, because show does not wait
					// for the button. Later runs go straight home even if the dialog was never
					// confirmed.
					editor.putBoolean("ask_passcode_first_time", false);
					showDialogPasscode(goHome);
					editor.apply();
				}else{

					startActivity(goHome);
					finish();
				}
				
				break;

			case 401:
				showNotifyGeneralIntent(getResources().getString(R.string.error_401_message),
						getResources().getString(R.string.error_misc),
						new Intent(nVerifyRegistration.this,(askPassCode ? nPasscode.class : SplashSymphony.class)));
				break;

			case 410:
			default:
				// The same way home as a 200, but with no account stored or updated.
				Intent goHome2 = new Intent(getApplicationContext(), SlideSymphony.class);
				goHome2.putExtra("bundle", account);

				boolean ask_passcode_first_time2 = properties.getBoolean("ask_passcode_first_time", true);				

				if(ask_passcode_first_time2){
					SharedPreferences.Editor editor2 = properties.edit();
					editor2.putBoolean("ask_passcode_first_time", false);
					showDialogPasscode(goHome2);
					editor2.apply();
				}else{
					startActivity(goHome2);
					finish();				
				}

				break;


			}
		}
	}


	private Dialog notifyDialogActivation=null;
	/**
	 * Shows a non-cancelable dialog. Its button dismisses it, opens the given screen and finishes
	 * this activity.
	 */
	public void showNotifyGeneralIntent(String titulo,String texto,final Intent intent){
		// Replaces the shared dialog reference, so a later dialog overwrites the one the button
		// handlers dismiss.
		notifyDialogActivation = new Dialog(this,R.style.Theme_Dialog_Translucent);
		notifyDialogActivation.requestWindowFeature(Window.FEATURE_NO_TITLE);
		notifyDialogActivation.setCancelable(false);
		notifyDialogActivation.setContentView(R.layout.dialog_activation);

		TextView titl=(TextView)notifyDialogActivation.findViewById(R.id.titlenotify);
		titl.setTypeface(futstdbook);		
		TextView cuerpo=(TextView)notifyDialogActivation.findViewById(R.id.textnotify);
		titl.setText(titulo);
		cuerpo.setText(texto);
		cuerpo.setTypeface(futstdbook);
		Button btn=(Button)notifyDialogActivation.findViewById(R.id.btnnotify);
		btn.setTypeface(futstdbook);

		// With a null intent the button has no listener, and since back cannot cancel the dialog
		// it stays open.
		if (intent!=null){
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					notifyDialogActivation.dismiss();
					startActivity(intent);
					finish();
				}
			});
		}

		try{
			// If the window can no longer show a dialog, the error is logged rather than thrown.
			notifyDialogActivation.show();
		}catch(Exception e){
			Log.e(nVerifyRegistration.class.getSimpleName(), e.toString());
		}
	}

	/**
	 * Same layout as the error dialog, but with fixed passcode texts and a button that always
	 * leads to the given home intent.
	 */
	private void showDialogPasscode(final Intent homeIntent){
		notifyDialogActivation = new Dialog(this,R.style.Theme_Dialog_Translucent);
		notifyDialogActivation.requestWindowFeature(Window.FEATURE_NO_TITLE);
		notifyDialogActivation.setCancelable(false);
		notifyDialogActivation.setContentView(R.layout.dialog_activation);

		TextView titl=(TextView)notifyDialogActivation.findViewById(R.id.titlenotify);
		titl.setTypeface(futstdbook);		
		TextView cuerpo=(TextView)notifyDialogActivation.findViewById(R.id.textnotify);
		titl.setText(getString(R.string.ask_passcode_first_time_title));
		cuerpo.setText(getString(R.string.ask_passcode_first_time_text));
		cuerpo.setTypeface(futstdbook);
		Button btn=(Button)notifyDialogActivation.findViewById(R.id.btnnotify);
		btn.setTypeface(futstdbook);



		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				notifyDialogActivation.dismiss();
				startActivity(homeIntent);
				finish();
			}
		});

		notifyDialogActivation.show();

	}


	/**
	 * Builds the result intent naming the account that was just added; the context argument is not
	 * used in building it.
	 */
	private static Intent createAuthenticatorResult(Context context, String accountName){

		return new AccountIntentBuilder(null, null)
		.setAccount(accountName)
		.build();

	}

	/**
	 * Parses the settings XML with SAX through XMLHandler and returns the handler's bundle.
	 */
	private Bundle leerXML(String cadenaXML){
		Bundle resultados = null;
		InputSource inputSource = null;
		XMLReader xmlReader;
		SAXParserFactory spf;
		SAXParser parser;
		// getBytes uses the platform default charset, while the InputSource below is told to read
		// UTF-8.
		ByteArrayInputStream stream = new ByteArrayInputStream(cadenaXML.getBytes());
		try {
			XMLHandler analizador = new XMLHandler();
			spf = SAXParserFactory.newInstance();
			parser = spf.newSAXParser();
			xmlReader = parser.getXMLReader();
			xmlReader.setContentHandler(analizador);

			inputSource = new InputSource(stream);
			inputSource.setEncoding("UTF-8");

			xmlReader.parse(inputSource);
			// The bundle is read only after the whole document has been parsed.
			resultados=analizador.getBundle();
		} catch (SAXException exception) {
			Log.e(TAG, exception.toString());
		} catch (IOException exception) {
			Log.e(TAG, exception.toString());
		} catch (ParserConfigurationException exception) {
			Log.e(TAG, exception.toString());
		}

		// Null after any parse, read or parser setup error, which XMLSettings turns into the
		// general error dialog.
		return resultados;
	}


}
