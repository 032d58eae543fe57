/*
 * Opened from a notification, it starts SlideSymphony if its static slideSymphony instance is set,
 * else nPasscode if n_passcode is set, else SplashSymphony. It then finishes itself at once.
 */
package com.garderix.m5f.SymphonyMobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torrotra.ui.slide.SlideSymphony;

public class Redirecciona extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent myIntent = null;

        if(SlideSymphony.slideSymphony != null) myIntent = new Intent(this, SlideSymphony.class);
        else if (nPasscode.n_passcode!=null) myIntent = new Intent(this, nPasscode.class);
        else{
            myIntent = new Intent(this, SplashSymphony.class);
        }
        startActivity(myIntent);

        finish();
    }

}
