/*
 * Collects a user name, password and token, makes sure fine-location permission is held, then
 * shows a non-cancelable progress dialog and starts SFLoginAsync with the captured values. If
 * permission is missing, the click asks for it and onRequestPermissionsResult starts the same
 * login once it is granted. The task reports back through onLoginResult, which closes the progress
 * dialog and branches on the response code. Code 200 hands the credentials to the host activity,
 * 418 may refill the form from saved preferences, and 419 and 420 show warning dialogs. The eye
 * button shows the password only while it is held down.
 */
package com.torrotra.ui.gps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.garderix.m5f.SymphonyMobile.R;
import com.torrotra.ui.contacts.ContactsList;

public class SFLoginFragment extends Fragment implements View.OnClickListener,
        View.OnTouchListener,
        SFLoginAsync.LoginAsyncListener,
        LocationConstants {

    /**
     * Eye button, wired to onTouch rather than onClick so the press and the release can be handled
     * separately.
     */
    private Button ojito;

    private Button login;

    private EditText inputPassword;

    private EditText inputUsuario;

    private EditText inputToken;

    /**
     * Whether the password field is masked right now. The two flips in onTouch assume it starts
     * true.
     */
    private boolean passwordMasked = true;

    /**
     * Token, password and user are copied from the inputs on each login click. The permission
     * callback and the success branch use these copies, not whatever is in the fields later.
     */
    private String token;

    private String password;

    private String user;

    /**
     * Progress dialog from the most recent showDialog call, closed in onLoginResult.
     */
    private Dialog loginDialog;

    /**
     * Host activity, set in onAttach and cleared in onDetach. The success branch checks it for
     * null because a result can arrive after detach.
     */
    private GPSLoginListener mListener;

    public SFLoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gps_login, container, false);
        inputUsuario = view.findViewById(R.id.UsuarioSF);
        inputPassword = view.findViewById(R.id.PasswordSF);
        inputToken = view.findViewById(R.id.tokenSF);

        ojito = view.findViewById(R.id.ojitoSF);
        login = view.findViewById(R.id.LoginSF);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ojito.setOnTouchListener(this);
        login.setOnClickListener(this);
    }

    /**
     * Fails fast with a RuntimeException when the host activity does not implement
     * GPSLoginListener, so a wrong host is caught at attach time rather than at the first
     * successful login.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GPSLoginListener) {
            mListener = (GPSLoginListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement GPSLoginListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Only the login button reaches this listener. The fields are captured before the permission
     * check so the deferred login after a grant still has them.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.LoginSF) {
            user = inputUsuario.getText().toString();
            password = inputPassword.getText().toString();
            token = inputToken.getText().toString();
            if(checkGPSPermission()) {
                showDialog();
                new SFLoginAsync(getContext(), user, password, token, this).execute();
            }else{
                // Request code 7 is never read back, because onRequestPermissionsResult checks the
                // permission again directly.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 7);
            }
        }
    }

    /**
     * Below API 23 (M), permissions are granted at install, so for example API 22 returns true
     * without asking the system.
     */
    private boolean checkGPSPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Ignores requestCode and grantResults and asks the system again. If the user denies, nothing
     * happens and the form stays as it was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(checkGPSPermission()){
            showDialog();
            new SFLoginAsync(getContext(), user, password, token, this).execute();
        }
    }

    /**
     * Builds a new dialog on each call. It cannot be cancelled, so the user waits until
     * onLoginResult dismisses it.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
                R.style.Theme_Dialog_Translucent);
        builder.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.dialog_with_progresss, null);
        /*
         * Here we edit the text for the progress dialog
         */
        TextView dialogMessage = view.findViewById(R.id.titlenotify);
        dialogMessage.setText(R.string.wait);
        /*
         * Here we are making visible or hidden the progress bars
         */
        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        view.findViewById(R.id.progressBarCircle).setVisibility(View.VISIBLE);
        builder.setView(view);
        loginDialog = builder.create();
        loginDialog.show();
    }

    /**
     * Starting masked: ACTION_DOWN shows the plain text and sets the flag to false, then ACTION_UP
     * masks it again and sets the flag back to true, so the password is visible only while the
     * finger is down.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int action = event.getAction();

        if (v.getId() == R.id.ojitoSF) {

            if (action == MotionEvent.ACTION_DOWN) {
                if(!passwordMasked){
                    inputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    inputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                passwordMasked = !passwordMasked;
            }

            if (action == MotionEvent.ACTION_UP) {
                if(passwordMasked){
                    inputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    inputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordMasked = !passwordMasked;
            }

        }

        // Puts the cursor after the last character once the transformation has been swapped. It
        // runs for any view this listener is attached to, not only the eye button.
        inputPassword.setSelection(inputPassword.getText().length());

        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    /**
     * Closes the progress dialog before anything else, so the screen is never left blocked, even
     * for codes the switch does not handle.
     */
    @Override
    public void onLoginResult(LocationResponse response) {

        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }

        final int code = response.getResponseCode();
        Log.e("SFLogin", "Code: " + code + "\tMessage: " + response.getResponseMessage());
        // A result that arrives after detach (e.g. the screen turned meanwhile) has no activity to
        // show its dialogs on; the listener of the success branch is gone as well.
        if (getActivity() == null) {
            return;
        }


        // Codes other than 200, 418, 419 and 420 produce only the log line above.
        switch (code){

            // Shows the server's own message as a warning. Both buttons simply close the dialog
            // without retrying.
            case 419:
                final Dialog Agree_Dialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
                Agree_Dialog.setCancelable(false);

                Agree_Dialog.setContentView(R.layout.dialog_activation);

                TextView dialog_title_agree = Agree_Dialog.findViewById(R.id.titlenotify);
                TextView dialog_text_agree = Agree_Dialog.findViewById(R.id.textnotify);
                dialog_title_agree.setText(R.string.warning);
                dialog_text_agree.setText(response.getResponseMessage());
                dialog_text_agree.setTypeface(ContactsList.futstdbook);

                Button okBtn = (Button) Agree_Dialog.findViewById(R.id.btnnotify);
                Button noBtn = (Button) Agree_Dialog.findViewById(R.id.cancel);
                noBtn.setVisibility(View.VISIBLE);
                okBtn.setText(R.string.ok);

                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Agree_Dialog.dismiss();
                    }
                });

                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Agree_Dialog.dismiss();
                    }
                });

                Agree_Dialog.show();
                break;

            case 200:

                // Builds SFCredentials from the values captured at click time, not from the
                // current text of the fields.
                if(mListener != null) {
                    mListener.onSFLoginSuccesful(
                            new SFCredentials(user, password, token)
                    );
                }

                break;

            // Shows a "data again" notice. The form is refilled only when all three stored values
            // (password, user and token) are non-empty, otherwise the user's typed input is kept.
            case 418:
                Dialog dialog_again = SalesforceTransaction.notificaionText(getContext(),
                        getString(R.string.data_again));

                SharedPreferences prefs = getActivity().getSharedPreferences(
                        "MisPreferencias", Context.MODE_PRIVATE);

                if(!prefs.getString("password_GPS", "").equals("")
                        && !prefs.getString("usuario_GPS", "").equals("")
                        && !prefs.getString("token_GPS", "").equals("")) {
                    inputPassword.setText(prefs.getString("password_GPS", ""));
                    inputUsuario.setText(prefs.getString("usuario_GPS", ""));
                    inputToken.setText(prefs.getString("token_GPS", ""));
                }

                dialog_again.show();
                break;

            // Same warning layout as 419, but with the fixed update text instead of the server
            // message.
            case 420:
                final Dialog update_dialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
                update_dialog.setCancelable(false);

                update_dialog.setContentView(R.layout.dialog_activation);
                TextView dialog_title = update_dialog.findViewById(R.id.titlenotify);
                TextView dialog_text = update_dialog.findViewById(R.id.textnotify);
                dialog_title.setText(R.string.warning);
                dialog_text.setText(getString(R.string.actualizar));
                dialog_text.setTypeface(ContactsList.futstdbook);

                // okBtn and noBtn are the variables declared in the 419 case, since they share the
                // switch's scope. They must be assigned here because that declaration's value does
                // not carry over when this case is reached directly.
                okBtn = (Button) update_dialog.findViewById(R.id.btnnotify);
                noBtn = (Button) update_dialog.findViewById(R.id.cancel);
                noBtn.setVisibility(View.VISIBLE);
                okBtn.setText(R.string.ok);

                okBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        update_dialog.dismiss();
                    }
                });

                noBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        update_dialog.dismiss();
                    }
                });

                update_dialog.show();
                break;



        }

    }

    /**
     * Callback the host activity must implement to receive the credentials after the server
     * answers 200.
     */
    public interface GPSLoginListener{
        void onSFLoginSuccesful(SFCredentials credentials);
    }

}
