/*
 * Shows the contract. Agree replaces the whole content with a two-page tutorial pager in this same
 * activity, and decline finishes the activity.
 */
package com.garderix.m5f.SymphonyMobile;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.torrotra.utils.MyFragmentPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Shows the contract (Contract_WEB). Agree shows the first tutorial, FTOneFirst and FTOneSecond,
 * whose last link opens nActivation. Decline closes.
 */
public class nContract extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.ac_symphony_contract);
        Contract_WEB contract = findViewById(R.id.contract);
        contract.getAgree().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTutorial();
            }
        });
        contract.getCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showTutorial() {
        // Replacing the content view removes the contract and its buttons; the pager and indicator
        // are looked up only after this, in the new layout.
        setContentView(R.layout.ac_symphony_tutoone);
        ViewPager pager = findViewById(R.id.pager);
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FTOneFirst());
        adapter.addFragment(new FTOneSecond());
        pager.setAdapter(adapter);
        CirclePageIndicator indicator = findViewById(R.id.indicator);
        // The indicator draws one dot per adapter page, two here, and follows the pager as it is
        // swiped.
        indicator.setViewPager(pager);
    }
}
