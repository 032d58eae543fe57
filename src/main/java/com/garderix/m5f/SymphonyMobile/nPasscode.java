/*
 * Collects a passcode of at least six characters, checks that the device has wifi switched on or
 * some connected network, then stores the passcode in the "MisPreferencias" preferences and hands
 * over to nVerifyRegistration. The next button runs Empty, which either shows a notice through
 * showNotifyGeneral or starts the StateRegister task. That task reads connectivity in the
 * background and acts on the result on the UI thread. The eye button works through onTouch,
 * revealing the passcode while pressed and masking it again on release, with the once flag
 * tracking which state the field is in.
 */
package com.garderix.m5f.SymphonyMobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Clase encargada de verificar si el usuario ingreso su passcode y tratar de crear su cuenta para MCM
 */
public class nPasscode extends Activity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Set to the newest instance on every onCreate, so static references always reach the last
     * screen that was created, and cleared when that screen is destroyed.
     */
    static nPasscode n_passcode;
    // Font:
    Typeface futstdbook;
    // TextView
    TextView title, text;
    // EditText
    EditText passcode;
    // Button
    Button next, btnojito;
    /**
     * Tracks the reveal state for onTouch: true while the passcode is masked and the next press
     * should show it, false while it is shown. Each ACTION_DOWN and ACTION_UP flips it, so a full
     * press and release leaves it at true again.
     */
    boolean once = true;

    @SuppressWarnings("deprecation")
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        n_passcode = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_symphony_npasscode);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The font is loaded once here and reused by showNotifyGeneral, so that dialog can only be
        // shown after onCreate has run.
        futstdbook = Typeface.createFromAsset(getAssets(), "font/FuturaStd-Book.otf");

        title = (TextView)findViewById(R.id.titlepasscode);
        text = (TextView)findViewById(R.id.textpasscode);
        passcode = (EditText)findViewById(R.id.editpasscode);
        next = (Button)findViewById(R.id.btnnext);
        btnojito = (Button)findViewById(R.id.btnojito);

        title.setTypeface(futstdbook);
        text.setTypeface(futstdbook);
        passcode.setTypeface(futstdbook);
        next.setTypeface(futstdbook);

        // The eye button gets a touch listener rather than a click listener so it can react
        // separately to press and release.
        btnojito.setOnTouchListener(this);

        next.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only when it still points at this instance; if a newer
        // screen was created before this one is destroyed, the newer reference is kept.
        if (n_passcode == this) n_passcode = null;
    }


    @Override
    public void onClick(View v) {
        // Only the next button is registered with this listener; the eye button is handled in
        // onTouch.
        switch (v.getId()) {
            case R.id.btnnext:

                Empty();

                break;

        }
    }

    public void Empty(){


        // Any text shorter than six characters, the empty field included, is rejected with a
        // dialog. For example, "12345" has length 5 and shows the error_passcode_lenght message,
        // while "123456" starts the connectivity check.
        if(passcode.getText().toString().length() ==0 || passcode.getText().toString().length() < 6){
            showNotifyGeneral(getResources().getString(R.string.error_general), getResources().getString(R.string.error_passcode_lenght));

        }else{
            // An AsyncTask instance can run only once, so a fresh task is created on every valid
            // tap.
            new StateRegister().execute();
        }

    }

    /**
     * variable que asocia el datos e informacion inalambrica de la plataforma
     */
    private boolean data,wifi;
    /**
     * Obtained from the application context inside StateRegister.doInBackground, where data and
     * wifi are also written and read within the same call.
     */
    private WifiManager wifiManager;

    /**
     * Funcion que valida la informacion de la plataforma
     * entrante
     */
    public static boolean verificaConexion(Context context) {
        // Starts false and turns true as soon as any reported network is CONNECTED; later networks
        // cannot reset it, and an empty array leaves it false.
        boolean bConectado = false;
        ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // recupera las redes que hay
        NetworkInfo[] redes = connec.getAllNetworkInfo();
        for (int i = 0; i < redes.length; i++) {
            // Si alguna red tiene conexion, devuelve true
            if (redes[i].getState() == NetworkInfo.State.CONNECTED) {
                bConectado = true;
            }
        }
        return bConectado;
    }


    /**
     * Decides whether the passcode can be kept. It passes when wifi is switched on, even if not
     * connected, or when one of the reported networks is connected.
     */
    private class StateRegister extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            wifiManager = (WifiManager) getBaseContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            //Comprobamos el estado del wifi
            data = verificaConexion(getBaseContext());
            wifi = wifiManager.isWifiEnabled();

            // Example: wifi off but mobile data CONNECTED gives data true and returns true; wifi
            // off and nothing connected returns false, which leads to the connection error alert.
            if (wifi || data) {

                return true;

            }else{

                return false;
            }

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result){

                // Runs on the UI thread after the check passed. The passcode is read from the
                // field again here, so the stored value is the text present now, not at the tap.
                SharedPreferences prefs = getSharedPreferences(
                        "MisPreferencias", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("passcode", passcode.getText().toString());
                // commit writes synchronously, so the value is stored before nVerifyRegistration
                // starts.
                edit.commit();

                //Iniciamos verificacion de cuenta
                Intent intent = new Intent(nPasscode.this, nVerifyRegistration.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so back from the next screen
                // does not return here.
                finish();


            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(nPasscode.this);
                builder.setTitle(R.string.error_conection_title);
                builder.setMessage(R.string.error_conection);
                // The OK handler does nothing itself; AlertDialog buttons dismiss the dialog on
                // their own, so the user stays on this screen to try again.
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        });
                builder.create();
                builder.show();
            }


        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * dialog que presenta las notificacion de acceso del sistema
     */
    private Dialog notifyDialogActivation = null;

    /**
     * Each call builds a new Dialog with the translucent theme and stores it in
     * notifyDialogActivation, which the button's listener reads to dismiss it. The button only
     * closes the dialog and leaves the user on this screen.
     */
    public void showNotifyGeneral(String textTitle, String textMessage ) {
        notifyDialogActivation = new Dialog(nPasscode.this, R.style.Theme_Dialog_Translucent);
        //deshabilitamos el título por defecto
        notifyDialogActivation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //obligamos al usuario a pulsar los botones para cerrarlo
        notifyDialogActivation.setCancelable(false);
        //establecemos el contenido de nuestro dialog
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
            }
        });
        notifyDialogActivation.show();

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();

        switch (v.getId()) {
            case R.id.btnojito:

                // Pressing reveals: with once true the field switches to
                // HideReturnsTransformationMethod, showing plain text, and once becomes false.
                if (action == MotionEvent.ACTION_DOWN) {
                    if(!once){
                        passcode.setTransformationMethod(PasswordTransformationMethod.getInstance());

                    }else{
                        passcode.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    once = !once;


                }
                // Releasing masks again: once is false after the press, so
                // PasswordTransformationMethod is restored and once returns to true. Other
                // actions, such as ACTION_MOVE, change nothing.
                if (action == MotionEvent.ACTION_UP) {

                    if(once){
                        passcode.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }else{
                        passcode.setTransformationMethod(PasswordTransformationMethod.getInstance());

                    }
                    once = !once;

                }
                break;

        }

        // Changing the transformation method can reset the cursor, so it is put back after the
        // last character on every touch event.
        passcode.setSelection(passcode.getText().length());
        // Returning false leaves the event unconsumed, so the button's own touch handling still
        // runs.
        return false;
    }
}
