package com.garderix.m5f.SymphonyMobile;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches the launcher activity under Robolectric and prints each
 * screen it reaches and what that screen shows, until a screen waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Host.online();
        Activity screen = Host.start(SplashSymphony.class, new Intent(Intent.ACTION_MAIN));
        // follow returns null once a screen waits for the user, which ends the loop.
        while (screen != null) {
            // Lets the screen's work run before its texts are printed.
            Host.run(500);
            System.out.println("[screen] " + screen.getClass().getSimpleName() + ": "
                    + Host.texts(screen.getWindow().getDecorView()));
            String dialog = Host.dialogText();
            if (dialog != null) System.out.println("[dialog] " + dialog);
            screen = Host.follow(screen, 10000);
        }
    }
}
