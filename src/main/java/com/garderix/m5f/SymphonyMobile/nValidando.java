/*
 * Checks a user's credentials against a server and routes the user by the HTTP status code that
 * comes back. onResume starts RegistroBSoft when the launching intent carries a "bundle" extra.
 * Its background step builds a trans=1 URL from the bundle's user and pass through
 * ServerUtilities, sends it with basic authentication and stores the status in cod. onPostExecute
 * switches on cod: 200 and 411 mark the user as REGISTERED in preferences, register a push token
 * through getPush and open TutSecondManager, while error codes show dialogs whose buttons lead to
 * other screens or close this one. count_404 is static, so repeated 404 answers are counted across
 * screens for the life of the process.
 */
package com.garderix.m5f.SymphonyMobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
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
import com.torrotra.utils.PushAsync;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Clase encargada de verifica al usario si puede ser usado el sistema MCM
 */
public class nValidando extends Activity implements SymphonyConstants {


    /**
     * variable conteo de codigos
     */
    public static int count_404;
    /**
     * variable que recupera TAG de MCM
     */
    String TAG="VALIDATION";

    /**
     * Loaded in onCreate and used by both dialog builders, which therefore need onCreate to have
     * run.
     */
    Typeface futstdbook;
    TextView sym, mes;
    /**
     * Holds the status code from the last request, or 410 when the connection threw IOException.
     * It is written by doInBackground and read by onPostExecute.
     */
    private int cod;
    private String[] reg = new String[3];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.ac_symphony_validation);

        futstdbook = Typeface
                .createFromAsset(getAssets(), "font/FuturaStd-Book.otf");
        sym = (TextView)findViewById(R.id.textView1);
        mes = (TextView)findViewById(R.id.textView2);

        sym.setTypeface(futstdbook);
        mes.setTypeface(futstdbook);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the request is sent again each time the screen returns to the
        // foreground while the intent still holds the bundle. Without the extra, nothing is sent
        // and the screen stays as laid out.
        Bundle b = getIntent().getBundleExtra("bundle");
        if(b != null){
            RegistroBSoft mtask = new RegistroBSoft(b);
            mtask.execute();
        }
    }

    /**
     * Funcion que se encarga de inicilizar el token
     */
    protected void getPush(){
        // The token arrives asynchronously and the listener may run after onPostExecute has
        // already finished this screen, which is why PushAsync gets the application context rather
        // than the activity.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure the error is logged and no token is sent; nothing here
                        // retries.
                        if (!task.isSuccessful()) {

                            Log.w("Error", "getInstanceId failed", task.getException());
                            return;
                        }
                        String Token = task.getResult().getToken();

                        PushAsync pushasync = new PushAsync(nValidando.this.getApplicationContext(), Token, false);
                        pushasync.execute();

                    }
                });

    }

    /**
     * dialog del cual se presentan las alertas de acceso
     */
    private Dialog notifyDialogActivation = null;

    /**
     * The button dismisses the dialog and also finishes this activity, so codes 402 and 406 close
     * the validation screen once acknowledged, without opening another.
     */
    public void showNotifyGeneral(String textTitle, String textMessage ) {
        notifyDialogActivation = new Dialog(nValidando.this, R.style.Theme_Dialog_Translucent);

        notifyDialogActivation.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Not cancelable, so back or a tap outside cannot close the dialog; only the button does,
        // which guarantees its action runs.
        notifyDialogActivation.setCancelable(false);

        notifyDialogActivation.setContentView(R.layout.dialog_activation);

        TextView title = (TextView) notifyDialogActivation.findViewById(R.id.titlenotify);
        title.setTypeface(futstdbook);
        TextView text = (TextView) notifyDialogActivation.findViewById(R.id.textnotify);
        title.setText(textTitle);
        text.setText(textMessage);
        text.setTypeface(futstdbook);
        Button btngoactivation = (Button) notifyDialogActivation.findViewById(R.id.btnnotify);
        btngoactivation.setTypeface(futstdbook);
        btngoactivation.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                notifyDialogActivation.dismiss();

                finish();
            }
        });
        notifyDialogActivation.show();

    }

    /**
     *
     * @param textTitle titulo del mensaje a presentar
     * @param textMessage descripcion del mensaje a presentar
     * @param intent actividad que se inicia al pulsar el boton
     */
    public void showNotifyGeneralIntent(String textTitle, String textMessage, final Intent intent) {
        // Same dialog as showNotifyGeneral, but the button starts the given intent before
        // finishing, so the target screen replaces this one instead of sitting above it on the
        // back stack.
        notifyDialogActivation = new Dialog(nValidando.this, R.style.Theme_Dialog_Translucent);

        notifyDialogActivation.requestWindowFeature(Window.FEATURE_NO_TITLE);

        notifyDialogActivation.setCancelable(false);

        notifyDialogActivation.setContentView(R.layout.dialog_activation);

        TextView title = (TextView) notifyDialogActivation.findViewById(R.id.titlenotify);
        title.setTypeface(futstdbook);
        TextView text = (TextView) notifyDialogActivation.findViewById(R.id.textnotify);
        title.setText(textTitle);
        text.setText(textMessage);
        text.setTypeface(futstdbook);
        Button btngoactivation = (Button) notifyDialogActivation.findViewById(R.id.btnnotify);
        btngoactivation.setTypeface(futstdbook);
        btngoactivation.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                notifyDialogActivation.dismiss();
                startActivity(intent);
                finish();

            }
        });
        notifyDialogActivation.show();

    }


    /**
     * clase que asocia el informacion de la plataforma broadsoft
     * con los datos de MCM
     */
    private class RegistroBSoft extends AsyncTask<String, Boolean, String> {

        /**
         * Holds the launching bundle; doInBackground reads its "user" and "pass" entries, and the
         * 412 branch passes it on unchanged.
         */
        private Bundle b;

        RegistroBSoft(Bundle b) {

            this.b = b;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            publishProgress(true);
            String result = null;
            String query = "trans=1";
            // The query fixes the transaction type; ServerUtilities combines it with the
            // credentials into the full URL.
            String urlString = ServerUtilities.getURLforTransaction(nValidando.this, query, b.getString("user"), b.getString("pass"));
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlString)
                        .openConnection();
                String username = "YOUR_USERNAME";
                String password = "YOUR_PASSWORD";
                ServerUtilities.setBasicAuth(urlConnection, username, password);
                // getResponseCode sends the request and returns the status even for 4xx answers,
                // so server errors land in cod as plain numbers; only an IOException, such as an
                // unreachable host, goes to the catch.
                cod = urlConnection.getResponseCode();
                Log.e("error code trans 1", cod+" ");
                Log.d(TAG, "REspuesta:" + urlConnection.getResponseMessage());
                urlConnection.disconnect();

            } catch (IOException e) {
                // A failed connection is reported as 410, which onPostExecute turns into the
                // error_410 dialog leading to nInformation.
                cod = 410;
                Log.e("aqui broadsoft", "4");
                Log.d(TAG, "IOException", e);
            }
            // The returned string mirrors cod, but onPostExecute switches on the field itself.
            result = String.valueOf(cod);
            return result;
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // AsyncTask runs this on the UI thread after doInBackground returns, so cod already
            // holds the final status.
            switch (cod) {
                case 200:
                    // commit writes synchronously, so the REGISTERED flag is stored before push
                    // registration and the start of the next screen.
                    SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("broads", REGISTERED);
                    edit.commit();

                    getPush();

                    Intent intent = new Intent(nValidando.this, TutSecondManager.class);
                    startActivity(intent);

                    finish();
                    break;
                // 401 gets the same title, message and nChangePassword target as 407.
                case 401:
                    showNotifyGeneralIntent(getResources().getString(R.string.error_407_title), getResources().getString(R.string.error_407_message), new Intent(nValidando.this, nChangePassword.class));

                    break;
                case 402:

                    showNotifyGeneral(getResources().getString(R.string.error_402_title), getResources().getString(R.string.error_402_message));


                    break;
                case 404:
                    // count_404 is static, so the count spans activity instances within the process.
                    // Example: first 404 shows the plain message and returns to nActivation. The
                    // second adds the passwo text. The third adds passwo_bloq on a new line and
                    // goes to nThanks instead. A fourth or later matches neither check and again
                    // shows the plain message with nActivation.
                    count_404++;
                    Log.e("Error: ", reg[0] + " " + reg[1] + " " + reg[2]);
                    String msg404 = getResources().getString(R.string.error_404_message);

                    String title = getResources().getString(R.string.error_404_title);

                    if (count_404 == 2) {
                        msg404 += getResources().getString(R.string.passwo);
                    }
                    if (count_404 == 3) {
                        msg404 += "\n" + getResources().getString(R.string.passwo_bloq);
                    }

                    Intent intent1 = new Intent(nValidando.this, nActivation.class);
                    if (count_404 == 3) {
                        intent1 = new Intent(nValidando.this, nThanks.class);
                    }
                    showNotifyGeneralIntent(title, msg404, intent1);

                    break;
                // 405 shows its own texts and, like the first 404, sends the user back to
                // nActivation.
                case 405:
                    String title405 = getResources().getString(R.string.error_405_title);
                    String msg405 = getResources().getString(R.string.error_405_message);

                    showNotifyGeneralIntent(title405, msg405, new Intent(nValidando.this, nActivation.class));

                    break;
                case 406:

                    showNotifyGeneral(getResources().getString(R.string.error_406_title), getResources().getString(R.string.error_406_message));

                    break;
                case 407:
                    showNotifyGeneralIntent(getResources().getString(R.string.error_407_title), getResources().getString(R.string.error_407_message), new Intent(nValidando.this, nChangePassword.class));


                    break;
                case 409:
                    // 409 uses a standard AlertDialog instead of the themed one; its OK button
                    // starts nActivation and finishes this screen.
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(nValidando.this);
                    builder2.setTitle(R.string.error_409_title);
                    builder2.setMessage(R.string.error_409_message);
                    builder2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent2 = new Intent(getApplicationContext(), nActivation.class);
                            startActivity(intent2);
                            finish();
                        }
                    });


                    builder2.create();
                    builder2.show();

                    break;
                case 410:

                    String title410 = getResources().getString(R.string.error_410_title);
                    String msg410 = getResources().getString(R.string.error_410_message);

                    showNotifyGeneralIntent(title410, msg410, new Intent(nValidando.this, nInformation.class));

                    break;
                case 412:
                    // The restarted screen gets the same "bundle" extra, so it sends the check again.
                    Intent intent3 = new Intent(nValidando.this, nValidando.class);
                    intent3.putExtra("bundle", b);
                    startActivity(intent3);
                    finish();

                    break;
                // 411 follows the same path as 200: the REGISTERED flag, the push token, then
                // TutSecondManager.
                case 411:

                    SharedPreferences prefs2 = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit2 = prefs2.edit();
                    edit2.putString("broads", REGISTERED);
                    edit2.commit();


                    getPush();
                    Log.e(getClass().getSimpleName(),  "onPostExecute if (res == 1 && rbs == 1)");
                    Intent intent4 = new Intent(nValidando.this, TutSecondManager.class);
                    startActivity(intent4);
                    finish();
                    Log.e(this.getClass().getSimpleName(),  "");
                    Log.d("Registro BroadSoft-MCM",  "\t\t");
                    break;
                // Any other status, such as 500, closes the screen without a message.
                default:

                    finish();
                    break;


            }
        }

    }

    /**
     * receptor de mensajes push
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newMessage = intent.getExtras().getString("message");
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // currently registered; catching it lets onPause and onDestroy both call it, whichever
            // runs first or alone.
            unregisterReceiver(mHandleMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Repeats the guarded unregister, so a second removal after onPause only prints a
            // stack trace.
            unregisterReceiver(mHandleMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
