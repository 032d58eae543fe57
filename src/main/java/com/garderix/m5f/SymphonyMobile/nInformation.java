package com.garderix.m5f.SymphonyMobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

/**
 * Information shown before the account is validated. It stores the status "200", so the splash
 * comes back here until the validation succeeds, then continues to nValidando with the user and
 * password of its bundle, or the stored ones.
 */
public class nInformation extends Activity implements SymphonyConstants {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.ac_symphony_information);
        final SharedPreferences settings = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Stored as soon as the screen opens, before any click.
        settings.edit().putString(BROADS, "200").apply();
        findViewById(R.id.info_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the bundle passed in, for example by nActivation. Otherwise the stored
                // credentials are used, which are "" when none are saved.
                Bundle bundle = getIntent().getBundleExtra(BUNDLE);
                if (bundle == null) {
                    bundle = new Bundle();
                    bundle.putString(USER, settings.getString(USER, ""));
                    bundle.putString(PASS, settings.getString(PASS, ""));
                }
                Intent intent = new Intent(nInformation.this, nValidando.class);
                intent.putExtra(BUNDLE, bundle);
                startActivity(intent);
                // Finished so that Back does not return here.
                finish();
            }
        });
    }
}
