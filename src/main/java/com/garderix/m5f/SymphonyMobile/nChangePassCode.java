/*
 * Checks the new passcode's length, then hands both passcodes in a bundle to
 * ChangePassCodeRegister and closes the form. A passcode that is too short shows an error dialog
 * and leaves the form open.
 */
package com.garderix.m5f.SymphonyMobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Passcode change form: the old and the new passcode go to ChangePassCodeRegister. The new one
 * follows nPasscode's rule of at least 6 characters.
 */
public class nChangePassCode extends Activity implements SymphonyConstants {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.ac_symphony_changepasscode);
        final EditText oldPasscode = findViewById(R.id.old_passcode);
        final EditText newPasscode = findViewById(R.id.new_passcode);
        findViewById(R.id.passcode_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is measured, spaces included: "12345" shows the error and "123456"
                // goes on. The old passcode is not checked here.
                if (newPasscode.getText().length() < 6) {
                    showError();
                    return;
                }
                // Both values travel inside one bundle, put in the intent under BUNDLE and keyed
                // OLD_PASSCODE and NEW_PASSCODE.
                Bundle bundle = new Bundle();
                bundle.putString(OLD_PASSCODE, oldPasscode.getText().toString());
                bundle.putString(NEW_PASSCODE, newPasscode.getText().toString());
                Intent intent = new Intent(nChangePassCode.this, ChangePassCodeRegister.class);
                intent.putExtra(BUNDLE, bundle);
                startActivity(intent);
                // Finishing here means back from ChangePassCodeRegister does not return to this
                // form.
                finish();
            }
        });
    }

    private void showError() {
        // A title-less dialog whose one button dismisses it; the form's fields keep what was
        // typed.
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_activation);
        ((TextView) dialog.findViewById(R.id.titlenotify)).setText(R.string.error_general);
        ((TextView) dialog.findViewById(R.id.textnotify)).setText(R.string.error_passcode_lenght);
        dialog.findViewById(R.id.btnnotify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
