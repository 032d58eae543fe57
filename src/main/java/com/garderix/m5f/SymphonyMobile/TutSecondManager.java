/*
 * Shows a two-page tutorial in a ViewPager with a circle indicator. Back steps to the previous
 * page and leaves the activity only from the first page. When the second fragment calls
 * onClickNext, the next screen is chosen from the ASK_PASSCODE preference and this activity
 * finishes.
 */
package com.garderix.m5f.SymphonyMobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.torrotra.utils.MyFragmentPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

public class TutSecondManager extends AppCompatActivity implements FTSecondTwo.TutorialFragmentListener, SymphonyConstants {

    FTSecondFirst one;
    FTSecondTwo two;
    ViewPager pager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView( R.layout.ac_symphony_tutoone );
        one = new FTSecondFirst();
        two = new FTSecondTwo();
        pager =  findViewById(R.id.pager);
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter( getSupportFragmentManager());
        // The order of addFragment sets the page indexes, so `one` is page 0 and `two` is page 1,
        // which onBackPressed relies on.
        adapter.addFragment(one);
        adapter.addFragment(two);
        pager.setAdapter(adapter);
        CirclePageIndicator mIndicator = findViewById(R.id.indicator);
        mIndicator.setViewPager(pager);
    }

    @Override
    public void onBackPressed() {
        // On page 1 back moves to page 0, and on page 0 the default back behaviour closes the
        // activity.
        if( pager.getCurrentItem() == 0 ) super.onBackPressed();
        else pager.setCurrentItem( pager.getCurrentItem() - 1 );
    }

    @Override
    public void onClickNext() {
        SharedPreferences settings = getSharedPreferences( PREFERENCES, Context.MODE_PRIVATE );
        boolean ask_passcode = settings.getBoolean( ASK_PASSCODE , false );
        Intent intent = ask_passcode ? new Intent( TutSecondManager.this, nPasscode.class ) : new Intent( TutSecondManager.this, SplashSymphony.class );
        startActivity( intent );
        finish();
    }
}
