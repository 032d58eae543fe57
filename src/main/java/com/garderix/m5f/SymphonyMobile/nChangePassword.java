package com.garderix.m5f.SymphonyMobile;

import android.content.Intent;
import android.os.Bundle;

/**
 * Re-entering the password: nActivation's screen, checks and encoding, but the credentials go
 * straight to nValidando instead of nInformation.
 */
public class nChangePassword extends nActivation {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, which builds nActivation's screen.
        title.setText(R.string.change_password_title);
    }

    @Override
    public void startActivity(Intent intent) {
        // Only an intent aimed explicitly at nInformation is redirected. Implicit intents have no
        // component and pass through unchanged.
        if (intent.getComponent() != null
                && intent.getComponent().getClassName().equals(nInformation.class.getName())) {
            intent.setClass(this, nValidando.class);
        }
        super.startActivity(intent);
    }
}
