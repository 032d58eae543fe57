/*
 * Hosts the app's main menu. displayView either replaces the fragment in frame_container or starts
 * another activity for a row. The fragments reach back here through the listener interfaces this
 * activity implements, which lets it place calls, save settings, switch between the Salesforce
 * login and the meetings list, and handle logout and chat triggers. SIP registration from
 * ServiceReceiver and network type and strength from ConnectivityMonitor are kept in fields and
 * pushed to the current DialFragment by showStatus. Listeners registered in onCreate are removed
 * in onDestroy, and the public static fields share this instance and several lists with other
 * screens.
 */
package com.torrotra.ui.slide;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.dorrotro.android.data.roster.AbstractContact;
import com.dorrotro.android.data.roster.RosterContact;
import com.dorrotro.android.data.roster.RosterManager;
import com.dorrotro.android.ui.ChatViewer;
import com.garderix.m5f.SymphonyMobile.R;
import com.garderix.m5f.SymphonyMobile.SplashSymphony;
import com.garderix.m5f.SymphonyMobile.SymphonyConstants;
import com.garderix.m5f.SymphonyMobile.nChangePassCode;
import com.torrotra.ui.callhistory.callLogSlide;
import com.torrotra.ui.contacts.ContactsList;
import com.torrotra.ui.gps.LocationConstants;
import com.torrotra.ui.gps.MeetingFragment;
import com.torrotra.ui.gps.SFCredentials;
import com.torrotra.ui.gps.SFLoginFragment;
import com.torrotra.ui.rec.ItemFileRec;
import com.torrotra.ui.rec.RecFragment;
import com.torrotra.ui.settings.SettingsFragment;
import com.torrotra.ui.slide.chat.ChatFragment;
import com.torrotra.ui.widgets.EditSipUri;

import java.util.ArrayList;

import mx.net.torrotra.symphonycaller.call.CallActivity;
import mx.net.torrotra.symphonycaller.dial.DialFragment;
import mx.net.torrotra.symphonycaller.utils.ConnectivityMonitor;
import mx.net.torrotra.symphonycaller.utils.ServiceReceiver;
import net.gotev.sipservice.SipServiceCommand;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * The main screen: a slide-out menu of nine rows (dial, contacts, call history, chat, voicemail,
 * recordings, meetings, settings, change passcode) over the screen of the chosen row. It gets the
 * provisioning bundle (extra "bundle") from nVerifyRegistration and sets the SIP account from it.
 * The dial row calls through CallActivity, the voicemail row calls the stored voicemail number,
 * and the dial screen's status bar shows the network and the SIP registration.
 */
public class SlideSymphony extends AppCompatActivity implements SlideChanges, SymphonyConstants,
        DialFragment.OnFragmentInteractionListener, ServiceReceiver.OnServiceStateListener,
        ConnectivityMonitor.NetworkStateListener, callLogSlide.CallLogItemListener,
        SettingsFragment.OnSettingsChangedListener, ContactsList.contactCalls,
        SFLoginFragment.GPSLoginListener, MeetingFragment.MeetingInteractionListener {

    /**
     * These are drawer positions: they must match the order of titles in onCreate, because
     * displayView indexes navDrawerItems and the adapter's selection by position.
     */
    public static final int DIAL = 0, CONTACTS = 1, HISTORY = 2, CHAT_ROW = 3, VOICEMAIL = 4,
            RECORDS = 5, MEETINGS = 6, SETTINGS = 7, PASSCODE = 8;

    /** The running main screen, or null. */
    public static SlideSymphony slideSymphony;
    /**
     * Loaded once in onCreate and shared statically, so it stays set after this activity is gone.
     */
    public static Typeface futstdbook;
    /** False while the call history loads. */
    public static boolean goON = true;
    /** The recordings last listed. */
    public static ArrayList<ItemFileRec> itemsFiles;
    /** The chat list's rows. */
    public static ArrayAdapter<AbstractContact> contactListAdapter;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private NavDrawerListAdapter menuAdapter;
    private final ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<>();
    private final ConnectivityMonitor network = new ConnectivityMonitor();
    /**
     * The dial screen created most recently, set only in displayView. The call and settings
     * callbacks use it, and onCreate's displayView(DIAL) sets it before any of them can run.
     */
    private DialFragment dial;
    private String sipAccount;
    /**
     * True only after a registration reported PJSIP_SC_OK. A stopped stack clears it, and only a
     * new registration sets it again.
     */
    private boolean registered;
    /**
     * -1 means no network has been reported yet, which makes showStatus show the dial screen as
     * disconnected.
     */
    private int netType = -1, netLevel = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published first, so code that reaches SlideSymphony.slideSymphony while setup runs
        // already finds this instance.
        slideSymphony = this;
        futstdbook = Typeface.createFromAsset(getAssets(), "font/FuturaStd-Book.otf");
        setContentView(R.layout.ac_symphony_slide);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.list_slidermenu);
        int[] titles = {R.string.menu_dial, R.string.menu_contacts, R.string.menu_history, R.string.menu_chat,
                R.string.menu_voicemail, R.string.menu_records, R.string.menu_meetings, R.string.menu_settings,
                R.string.menu_passcode};
        // Every row gets the same white and blue icon pair; only the titles differ.
        for (int title : titles) {
            navDrawerItems.add(new NavDrawerItem(getString(title), R.drawable.menu_icon_white, R.drawable.menu_icon_blue));
        }
        menuAdapter = new NavDrawerListAdapter(this, navDrawerItems);
        menuAdapter.setFont(futstdbook);
        drawerList.setAdapter(menuAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                displayView(position);
            }
        });
        // The up arrow is used as the drawer toggle handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        // The stored login is copied into ChatViewer's static fields for the chat screens.
        ChatViewer.user = prefs.getString(USER, "");
        ChatViewer.pass = prefs.getString(PASS, "");
        Bundle provisioning = getIntent().getBundleExtra(BUNDLE);
        if (provisioning != null) {
            // Without the provisioning bundle sipAccount stays null, and later calls pass a null
            // accountID to CallActivity.
            sipAccount = SipServiceCommand.setAccount(this, provisioning);
        }
        RosterManager.getInstance().addOnRosterChangedListener(rosterChanged);
        // The listener fires only on later roster changes, so it is run once now to fill presence
        // straight away.
        rosterChanged.run();
        ServiceReceiver.getInstance().register(getApplicationContext());
        ServiceReceiver.getInstance().setStateListener(this);
        network.setNetworkStateListener(this);
        network.register(this);
        // The dial row is shown first, which also creates the DialFragment that the callbacks rely
        // on.
        displayView(DIAL);
    }

    /** The roster fills the contacts' presence (EditSipUri.contacts_bemm), and follows it. */
    private final Runnable rosterChanged = new Runnable() {
        @Override
        public void run() {
            // Roster changes can arrive off the main thread, so the contact update is posted to
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EditSipUri.contacts_bemm = RosterManager.getInstance().getContacts();
                    EditSipUri.changeContacts(SlideSymphony.this);
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        RosterManager.getInstance().removeOnRosterChangedListener(rosterChanged);
        ServiceReceiver.getInstance().setStateListener(null);
        network.unregister();
        // Cleared only if it still points here, so a newer instance created before this one is
        // destroyed keeps its reference.
        if (slideSymphony == this) slideSymphony = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The same button opens the drawer when it is closed and closes it when it is open.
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
        // The passcode and voicemail rows return before the selection and title updates at the
        // end, so the drawer highlight and title stay on the screen that was shown before.
        if (position == PASSCODE) {
            startActivity(new Intent(this, nChangePassCode.class));
            return;
        }
        if (position == VOICEMAIL) {
            // An unset voicemail number is passed on as an empty string; call() does not check it.
            call("voice_mail", getSharedPreferences(PREFERENCES, MODE_PRIVATE).getString(VOICE_MAIL, ""));
            return;
        }
        Fragment screen = null;
        if (position == DIAL) {
            // Each visit to the dial row builds a new DialFragment, and the dial field is moved to
            // it.
            screen = dial = new DialFragment();
        } else if (position == CONTACTS) {
            ContactsList.setDisconect(this);
            screen = new ContactsList();
        } else if (position == CHAT_ROW) {
            screen = new ChatFragment();
        } else if (position == HISTORY) {
            callLogSlide history = new callLogSlide();
            history.setDisconect(this);
            screen = history;
        } else if (position == RECORDS) {
            screen = new RecFragment();
        } else if (position == SETTINGS) {
            screen = new SettingsFragment();
        } else if (position == MEETINGS) {
            // Only a stored value equal to LocationConstants.TRUE opens the meetings list; unset,
            // FALSE or anything else opens the Salesforce login.
            boolean saved = LocationConstants.TRUE.equals(getSharedPreferences(PREFERENCES, MODE_PRIVATE).getString(LocationConstants.SF_REGISTERED, ""));
            screen = saved ? new MeetingFragment() : new SFLoginFragment();
        }
        if (screen != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, screen).commit();
        }
        menuAdapter.setItemSelected(position);
        menuAdapter.notifyDataSetChanged();
        setTitle(navDrawerItems.get(position).getTitle());
    }

    // meetings: the Salesforce login, then the meetings with the credentials it saved where
    // MeetingFragment reads them
    private void showMeetings(Fragment screen) {
        // Swaps only the fragment: the drawer highlight and the title stay on the meetings row.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, screen).commit();
    }

    @Override
    public void onSFLoginSuccesful(SFCredentials credentials) {
        // commit() writes synchronously, so a later tap on the meetings row already reads
        // SF_REGISTERED as true. The same credentials also reach MeetingFragment as a parcelable
        // argument.
        getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putString(LocationConstants.SF_USER, credentials.getUser())
                .putString(LocationConstants.SF_PASSWORD, credentials.getPassword())
                .putString(LocationConstants.SF_TOKEN, credentials.getToken())
                .putString(LocationConstants.SF_REGISTERED, LocationConstants.TRUE).commit();
        Bundle args = new Bundle();
        args.putParcelable(LocationConstants.SF_CREDENTIALS, credentials);
        MeetingFragment meetings = new MeetingFragment();
        meetings.setArguments(args);
        showMeetings(meetings);
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onDataRequired() {
        // Resetting the flag makes the next visit to the meetings row open the login, in addition
        // to the login shown now.
        getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putString(LocationConstants.SF_REGISTERED, LocationConstants.FALSE).commit();
        showMeetings(new SFLoginFragment());
    }

    /** Calls a number through the call screen, which shows the call from its start. */
    private void call(String action, String number) {
        // CallActivity gets the action, the SIP account id from provisioning and the number to
        // call.
        startActivity(new Intent(this, CallActivity.class).setAction(action)
                .putExtra("accountID", sipAccount).putExtra("phoneNumber", number));
    }

    @Override
    public void onCallRequest(String number) {
        // Empty numbers are ignored. After a call starts, the current dial screen's input is
        // cleared even when the request came from the contacts screen through onCallContact.
        if (!number.isEmpty()) {
            call("call", number);
            dial.clear();
        }
    }

    @Override
    public void onCallContact(String number) {
        onCallRequest(number);
    }

    /** The settings screen's switches, kept where the dial screen's settings are read. */
    @Override
    public void onDTMFToggle(boolean dtmf) {
        // apply() saves in the background, while the open dial screen picks up the change at once.
        getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putBoolean(DTMF, dtmf).apply();
        dial.setDTMF(dtmf);
    }

    @Override
    public void onVibrationToggle(boolean vibration) {
        getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putBoolean(VIBRATION, vibration).apply();
        dial.setVibration(vibration);
    }

    @Override
    public void onDialReady() {
        SharedPreferences prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        // Both switches default to on until the settings screen saves a value.
        dial.setDTMF(prefs.getBoolean(DTMF, true));
        dial.setVibration(prefs.getBoolean(VIBRATION, true));
        dial.setAccountInfo(prefs.getString(DISPLAY_NAME, ""), prefs.getString(DISPLAY_NUM, ""));
        // Hands the monitor a connectivity-change intent as if it had been broadcast, so it can
        // report the current network now instead of on the next change.
        network.onReceive(this, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        showStatus();
    }

    private void showStatus() {
        // Status updates that arrive while no dial screen exists yet are dropped; the last values
        // are still in the fields for the next onDialReady.
        if (dial == null) {
            return;
        }
        if (netType == -1) {
            dial.notifyDisconnected();
        } else {
            // The dial screen takes registration as an int: 1 when registered, 0 otherwise.
            dial.setStatus(netType, netLevel, registered ? 1 : 0);
        }
    }

    @Override
    public void onRegistration(pjsip_status_code status) {
        // Any status code other than PJSIP_SC_OK, failures included, counts as unregistered.
        registered = status == pjsip_status_code.PJSIP_SC_OK;
        showStatus();
    }

    @Override
    public void onStackStatus(boolean active) {
        // A stack that goes inactive clears registration; a stack that becomes active leaves it
        // false until onRegistration reports OK.
        registered &= active;
        showStatus();
    }

    @Override
    public void onStateChanged(int connectionType, int signalStrength, int status) {
        netType = connectionType;
        netLevel = signalStrength;
        showStatus();
    }

    @Override
    public void onStrengthChanged(int signalStrength) {
        netLevel = signalStrength;
        showStatus();
    }

    @Override
    public void onNetworkChange() {
    }

    @Override
    public void onTrigger(int triggerId, Object extra) {
        if (triggerId == DISCONECT) {
            // The password is asked for again: with it empty the splash routes to nChangePassword.
            SharedPreferences.Editor editor = getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit();
            // commit() finishes the write before the splash starts, so the splash is sure to find
            // PASS empty.
            editor.putString(PASS, "").commit();
            slideSymphony = null;
            finish();
            startActivity(new Intent(this, SplashSymphony.class));
        } else if (triggerId == CHAT) {
            // The CHAT trigger must carry a RosterContact; any other extra throws
            // ClassCastException here.
            RosterContact contact = (RosterContact) extra;
            startActivity(ChatViewer.createIntent(this, contact.getAccount(), contact.getUser()));
        }
    }
}
