/*
 * Shows a splash screen that waits for a working network connection and then chooses the app's
 * next screen from saved preferences. Each resume rechecks connectivity. When offline it shows one
 * dialog offering the Wi‑Fi settings, and when online it starts the timed sequence once, guarded
 * by `started`. That sequence runs two 2‑second status steps, then a background task that reads
 * the stored password and status value. A final 2‑second step starts the chosen activity and
 * finishes this one. If `SlideSymphony.slideSymphony` is already set at creation, the splash
 * forwards straight to that screen.
 */
package com.garderix.m5f.SymphonyMobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrotra.ui.slide.SlideSymphony;
import com.torrotra.utils.DBManager;
import com.dorrotro.android.data.extension.muc.MUCManager;

public class SplashSymphony extends Activity {

	private WifiManager wifiManager;
	private DBManager BD = new DBManager(this);
	private String TAG = "SPLASHSCREEN-MCM";
	Dialog notifyDialogAgree = null;
	Typeface futstdbook;

	TextView inText;
	ProgressBar inBar;
	/** Set once the timed sequence has started, so a later resume does not start a second one. */
	private boolean started = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_symphony_nsplash);
		inText     = findViewById(R.id.inicio);
		// Resets the static counter held on nValidando to zero each time this screen is created.
		nValidando.count_404 = 0;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		futstdbook = Typeface.createFromAsset(getAssets(), "font/FuturaStd-Book.otf");
		if(SlideSymphony.slideSymphony != null){
			Intent intent = new Intent( SplashSymphony.this , SlideSymphony.class  );
			startActivity( intent  );
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs again when the user comes back from the Wi‑Fi settings screen, so
		// connectivity is rechecked then and the splash continues once a network is up.
		if(VerificarConexion()) {
			if(!started) InitSplash();
		} else {
			// The null check keeps a second dialog from being stacked on one that is still
			// showing; both buttons set the field back to null.
			if(notifyDialogAgree == null) showSettingsAlert();
		}
	}

	/**
	 * Builds a non-cancelable dialog with two buttons. The button labelled "Ok" opens the system
	 * Wi‑Fi settings, and "Cancel" only closes the dialog. After "Cancel" nothing happens until
	 * the next resume, which shows the dialog again while still offline.
	 */
	public void showSettingsAlert() {
		notifyDialogAgree = new Dialog(SplashSymphony.this, R.style.Theme_Dialog_Translucent);
		notifyDialogAgree.setCancelable(false);
		notifyDialogAgree.setContentView(R.layout.dialog_activation);
		TextView texttitle = notifyDialogAgree.findViewById(R.id.titlenotify);
		TextView textgetinto = notifyDialogAgree.findViewById(R.id.textnotify);
		texttitle.setText( R.string.network_settings);
		textgetinto.setText(R.string.wifi_off);
		textgetinto.setTypeface(futstdbook);
		Button btn = notifyDialogAgree.findViewById(R.id.btnnotify);
		Button btn2 = notifyDialogAgree.findViewById(R.id.cancel);
		btn2.setVisibility(View.VISIBLE);
		btn2.setText("Ok");
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				notifyDialogAgree.dismiss();
				notifyDialogAgree = null;
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			}
		});
		btn.setText("Cancel");
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				notifyDialogAgree.dismiss();
				notifyDialogAgree = null;
			}
		});
		notifyDialogAgree.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sets `started` before posting anything, so a resume during the delays cannot start a second
	 * chain. The status text changes at once and again after 2 s, and the task starts after 4 s in
	 * all.
	 */
	private void InitSplash(){
		started = true;
		inText.setText(R.string.init);
		new Handler().postDelayed(new Runnable() {		
			@Override
			public void run() {
				inText.setText(R.string.symdir);
				new Handler().postDelayed(new Runnable() {		
					@Override
					public void run() {
						new Splashscreen().execute(new String[0]);
					}
				}, 2000);
			}
		}, 2000);
	}

	/**
	 * Returns true if any network reported by getAllNetworkInfo is CONNECTED. If the
	 * ConnectivityManager is null, the loop sees an empty array and the result is false.
	 */
	public boolean VerificarConexion() {
		ConnectivityManager conMan = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = new NetworkInfo[0];
		if (conMan != null) {
			netInfo = conMan.getAllNetworkInfo();
		}
		boolean conn = false;
		// every reported network is checked
		for (int i = 0; i < netInfo.length; i++) {
			if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
				conn = true;
		}
		return conn;
	}

	/**
	 * Reads preferences off the main thread and returns a status string that onPostExecute maps to
	 * the next activity.
	 */
	private class Splashscreen extends AsyncTask<String, Boolean, String> implements SymphonyConstants{

		@Override
		protected String doInBackground(String... params) {
			publishProgress(true);
			SharedPreferences settings = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
			String psw           = settings.getString( PASS , "" );
			String broads        = settings.getString( BROADS , DEF_BROADS );
			// Returns RE_ENTER only when no password is stored and the status is REGISTERED, and
			// otherwise returns the status itself. For example, PASS "" with BROADS "300" gives
			// "100", and an unset BROADS gives DEF_BROADS "50".
			return psw.equals("") && broads.equals(REGISTERED) ? RE_ENTER : broads;
		}
		
		@Override
		protected void onPostExecute(String result) {
		    // Four branches: REGISTERED leads to nPasscode or nVerifyRegistration, "200" to
		    // nInformation, and RE_ENTER to nChangePassword. Any other value, including the
		    // default "50", leads to nContract.
		    if (result.equals(REGISTERED)){
		    	new Handler().postDelayed(new Runnable() {		
					@Override
					public void run() {
						Intent intentMain;
						inText.setText(R.string.symcall);
						SharedPreferences settings = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
						String email = settings.getString(USER,"");
						final String nombre = email.substring(0, email.indexOf('@'));
						MUCManager.getInstance().guardarFullname(nombre);
						SharedPreferences.Editor editor1 = settings.edit();
						editor1.putString(PASSCODE, "pass");
						editor1.putString( NAME_XMPP, nombre );
						// commit writes synchronously, so PASSCODE and NAME_XMPP are stored before
						// the next activity starts and reads them.
						editor1.commit();
						boolean ask_passcode = settings.getBoolean( ASK_PASSCODE , false );
						if( ask_passcode ) intentMain = new Intent(SplashSymphony.this, nPasscode.class);
						else intentMain = new Intent(SplashSymphony.this, nVerifyRegistration.class);
						startActivity(intentMain);
						finish();
					}
				}, 2000);						
		    }else if(result.equals("200")){
		    	new Handler().postDelayed(new Runnable() {		
					@Override
					public void run() {
						inText.setText(R.string.symcall);
						Intent intentMain = new Intent(SplashSymphony.this, nInformation.class);
						startActivity(intentMain);					
						finish();
					}				
				}, 2000);		    
		    }else if(result.equals(RE_ENTER)){
		    	new Handler().postDelayed(new Runnable() {		
					@Override
					public void run() {
						inText.setText(R.string.symcall);
						Intent intentMain = new Intent(SplashSymphony.this, nChangePassword.class);
						startActivity(intentMain);					
						finish();
					}				
				}, 2000);				    
		    }else{
		    	new Handler().postDelayed(new Runnable() {		
					@Override
					public void run() {
						inText.setText(R.string.symcall);
						Intent intentMain = new Intent(SplashSymphony.this, nContract.class);
						startActivity(intentMain);					
						finish();
					}				
				}, 2000);		    	
		    }  
		}

	}

}
