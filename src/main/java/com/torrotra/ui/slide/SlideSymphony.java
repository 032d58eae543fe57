package com.torrotra.ui.slide;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.garderix.m5f.SymphonyMobile.R;
import com.garderix.m5f.SymphonyMobile.SplashSymphony;
import com.garderix.m5f.SymphonyMobile.SymphonyConstants;
import com.garderix.m5f.SymphonyMobile.nChangePassCode;

import java.util.ArrayList;

/**
 * The main screen: a slide-out menu of nine rows (dial, contacts, call history, chat, voicemail,
 * recordings, meetings, settings, change passcode) over the screen of the chosen row. It gets the
 * provisioning bundle (extra "bundle") from nVerifyRegistration.
 */
public class SlideSymphony extends AppCompatActivity implements SlideChanges, SymphonyConstants {

    public static final int DIAL = 0, CONTACTS = 1, HISTORY = 2, CHAT_ROW = 3, VOICEMAIL = 4,
            RECORDS = 5, MEETINGS = 6, SETTINGS = 7, PASSCODE = 8;

    /** The running main screen, or null. */
    public static SlideSymphony slideSymphony;
    public static Typeface futstdbook;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private NavDrawerListAdapter menuAdapter;
    private final ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slideSymphony = this;
        futstdbook = Typeface.createFromAsset(getAssets(), "font/FuturaStd-Book.otf");
        setContentView(R.layout.ac_symphony_slide);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.list_slidermenu);
        int[] titles = {R.string.menu_dial, R.string.menu_contacts, R.string.menu_history, R.string.menu_chat,
                R.string.menu_voicemail, R.string.menu_records, R.string.menu_meetings, R.string.menu_settings,
                R.string.menu_passcode};
        for (int title : titles) {
            navDrawerItems.add(new NavDrawerItem(getString(title), R.drawable.menu_icon_white, R.drawable.menu_icon_blue));
        }
        menuAdapter = new NavDrawerListAdapter(this, navDrawerItems);
        menuAdapter.setFont(futstdbook);
        drawerList.setAdapter(menuAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                displayView(position);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        displayView(DIAL);
    }

    @Override
    protected void onDestroy() {
        if (slideSymphony == this) slideSymphony = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawer(GravityCompat.START);
            else drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the screen of a menu row. The passcode row opens the passcode change form.
     */
    public void displayView(int position) {
        drawerLayout.closeDrawer(GravityCompat.START);
        if (position == PASSCODE) {
            startActivity(new Intent(this, nChangePassCode.class));
            return;
        }
        menuAdapter.setItemSelected(position);
        menuAdapter.notifyDataSetChanged();
        setTitle(navDrawerItems.get(position).getTitle());
    }

    @Override
    public void onTrigger(int triggerId, Object extra) {
        if (triggerId == DISCONECT) {
            // The password is asked for again: with it empty the splash routes to nChangePassword.
            SharedPreferences.Editor editor = getSharedPreferences(PREFERENCES, 0).edit();
            editor.putString(PASS, "").commit();
            slideSymphony = null;
            finish();
            startActivity(new Intent(this, SplashSymphony.class));
        }
    }
}
