/*
 * Sends a passcode change request to the server and routes the user by the HTTP status that comes
 * back. onCreate reads the old and new passcodes from the "bundle" extra and starts a background
 * task. That task issues a PUT, stores the status in the activity's cod field and the body in
 * responseBody, and its completion handler switches on cod. A 200 saves the new passcode and opens
 * the verification screen, a 412 restarts the same request, known errors show a dialog leading
 * back to the change screen, and anything else shows a generic alert. cod and count_412 are
 * activity fields shared by every task instance this activity starts.
 */
package com.garderix.m5f.SymphonyMobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class ChangePassCodeRegister extends Activity implements SymphonyConstants {
	/**
	 * Set by each request. The IOException handler logs it, and at that point it may still hold an
	 * earlier request's response or be null.
	 */
	HttpResponse response;
	String responseBody = "";
	/**
	 * Status of the latest request, written on the background thread and read in onPostExecute. An
	 * IOException sets it to 0, and a ClientProtocolException leaves the previous request's value
	 * in place.
	 */
	private int cod;
	/**
	 * Counts the 412 responses so far. Each 412 starts one more request, and once three have been
	 * seen a fourth 412 is treated as 500.
	 */
	private int count_412 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.ac_symphony_validation);
		Intent parentIntent = this.getIntent();
		// A "bundle" extra is required: without it getBundleExtra returns null and the next line
		// throws.
		Bundle bundle = parentIntent.getBundleExtra("bundle");

		String oldPaswd = bundle.getString("old_passcode");
		String newPaswd = bundle.getString("new_passcode");
		// The task ignores its varargs, so execute() takes no arguments; the passcodes travel
		// through the constructor.
		new HttpChangePassCode(ChangePassCodeRegister.this, oldPaswd,
				newPaswd).execute();

	}

	/**
	 * Shows a non-cancelable, untitled dialog with the title and text in the Futura asset font.
	 * With a non-null intent the button starts that activity and finishes this one; with null the
	 * button gets no listener.
	 */
	public void showNotifyGeneralIntent(String title, String text,
			final Intent intent) {
		Typeface futstdbook = Typeface.createFromAsset(getAssets(),
				"font/FuturaStd-Book.otf");
		Dialog dialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_activation);
		TextView t = (TextView) dialog.findViewById(R.id.titlenotify);
		t.setTypeface(futstdbook);
		TextView txt = (TextView) dialog.findViewById(R.id.textnotify);
		t.setText(title);
		txt.setText(text);
		txt.setTypeface(futstdbook);
		Button btn = (Button) dialog.findViewById(R.id.btnnotify);
		btn.setTypeface(futstdbook);
		if (intent != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivity(intent);
					finish();

				}
			});
		}
		// Exceptions from show() are swallowed, so a dialog that cannot be attached does not crash
		// the activity.
		try {
			dialog.show();
		} catch (Exception p) {
		}

	}

	/**
	 * publishProgress(true) reaches an empty onProgressUpdate. The returned string is not read by
	 * onPostExecute, which uses the cod field instead.
	 */
	private class HttpChangePassCode extends AsyncTask<String, Boolean, String> {
		private Context context;
		private String oldPaswd;
		private String newPaswd;

		public HttpChangePassCode(Context context, String oldPaswd, String newPaswd) {
			this.context = context;
			this.oldPaswd = oldPaswd;
			this.newPaswd = newPaswd;
		}

		@Override
		protected String doInBackground(String... params) {
			publishProgress(true);
			try {


				// Credentials for any host on port 443, which the client sends in reply to an
				// authentication challenge.
				CredentialsProvider credsProvider = new BasicCredentialsProvider();
				credsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, 443),
						new UsernamePasswordCredentials("YOUR_USERNAME", "YOUR_PASSWORD"));

				DefaultHttpClient httpclient = new DefaultHttpClient();
				httpclient.setCredentialsProvider(credsProvider);

				// ServerUtilities builds the URL from both passcodes. The PUT carries no entity,
				// only an XML content-type header.
				HttpPut httpPut = new HttpPut(ServerUtilities.getChangePasscodeURL(context, oldPaswd, newPaswd));
				// Socket read timeout of 6000 ms. A timeout during execute surfaces as an
				// IOException, which leaves cod at 0.
				httpPut.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, new Integer(6000));
				httpPut.addHeader("Content-type",
						"application/xml");
				response = httpclient.execute(httpPut);
				cod = response.getStatusLine().getStatusCode();
				HttpEntity resEntityGet = response.getEntity();
				try {
					// A failure to read the body is logged and leaves responseBody unchanged. cod
					// is already set, so the status still decides the outcome.
					responseBody = EntityUtils.toString(resEntityGet);
				} catch (ParseException e) {
					Log.e("error1", "primer catch 1 setings");
					e.printStackTrace();
				} catch (IOException e) {
					Log.e("error1", "primer catch2 setings");
					e.printStackTrace();
				}
				httpclient.getConnectionManager().shutdown();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				Log.e("error1", "primer catch");

			} catch (IOException e) {
				cod = 0;
				e.printStackTrace();
				Log.e("error", "segundo catch catch" + response);
			}

			return String.valueOf(cod);
		}

		protected void onProgressUpdate(Boolean... progress) {

		}

		@Override
		protected void onPostExecute(String result) {

			// After three 412 responses, a fourth 412 is handled as 500 and goes to the generic
			// error. Any other status, such as 200 after 412, 412, 412, is honoured.
			if(count_412 == 3 && cod == 412) {
				cod = 500;
			}

			switch (cod) {

				case 200:

					// The new passcode is saved only after a 200, under "passcode" in the
					// "MisPreferencias" file. commit() writes synchronously on the main thread.
					getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).edit()
							.putString("passcode", newPaswd).commit();
					Intent intent = new Intent(ChangePassCodeRegister.this, nVerifyRegistration.class);
					startActivity(intent);
					finish();
					break;

				case 412:

					Log.e("nVerrifyRegistration", "count_412 "+ count_412);
					count_412++;
					// A new task is needed because an AsyncTask instance runs only once. It reuses
					// the same passcodes and context, and its status lands in the shared cod
					// field.
					new HttpChangePassCode(context, oldPaswd, newPaswd).execute();

					break;

				case 407:

					String title = getResources().getString(
							R.string.error_407_title);
					String text = getResources().getString(
							R.string.error_407_message);
					// The 407, 409, 405, 410 and 420 cases differ only in their string resources.
					// Each sends the user back to nChangePassCode when the button is pressed.
					Intent errorintent = new Intent(ChangePassCodeRegister.this, nChangePassCode.class);
					showNotifyGeneralIntent(title, text,
							errorintent);
					break;
				case 409:

					String title409 = getResources().getString(
							R.string.error_409_title);
					String text409 = getResources().getString(
							R.string.error_409_message);
					Intent errorintent409 = new Intent(ChangePassCodeRegister.this,
							nChangePassCode.class);
					showNotifyGeneralIntent(title409, text409,
							errorintent409);

					break;

				case 405:

					String title405 = getResources().getString(
							R.string.error_405_title);
					String text405 = getResources().getString(
							R.string.error_405_message);
					Intent errorintent405 = new Intent(ChangePassCodeRegister.this, nChangePassCode.class);
					showNotifyGeneralIntent(title405, text405,
							errorintent405);
					break;
				case 410:
					String title410 = getResources().getString(
							R.string.error_410_title);
					String text410 = getResources().getString(
							R.string.error_410_message);
					Intent errorintent410 = new Intent(ChangePassCodeRegister.this, nChangePassCode.class);
					showNotifyGeneralIntent(title410, text410,
							errorintent410);

					break;
				case 420:
					String title420 = getResources().getString(
							R.string.error_420_title);
					String text420 = getResources().getString(
							R.string.error_420_message);
					Intent errorintent420 = new Intent(ChangePassCodeRegister.this,
							nChangePassCode.class);
					showNotifyGeneralIntent(title420, text420,
							errorintent420);

					break;

				// Catches 0 from a network failure, 500 from the fourth 412, and any status not
				// listed above. Unlike the custom dialog, this alert is cancelable by default, and
				// dismissing it with back leaves the user on this screen.
				default:
					final AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(
							ChangePassCodeRegister.this);

					alertDialog1.setTitle("Error");
					alertDialog1.setMessage(R.string.error_0_message);
					alertDialog1.setPositiveButton(
							"OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									Intent newactivation = new Intent(
											ChangePassCodeRegister.this,
											nChangePassCode.class);
									startActivity(newactivation);
									finish();

								}
							});

					alertDialog1.create();
					alertDialog1.show();
					break;
			}
		}
	}
}
