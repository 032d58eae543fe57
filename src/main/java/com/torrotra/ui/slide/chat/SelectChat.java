/*
 * Lists roster contacts that match phone contacts, lets the user filter them by name and open a
 * one-to-one chat, and also holds code that creates a group chat room and invites selected
 * contacts. onCreate builds the list at once, or first waits in a background task while
 * ChatFragment reports contacts still loading. displayListView pairs each roster entry with a
 * phone contact by the first ten characters of its user id, sorts the pairs by name and installs
 * MyCustomAdapter. Typing in the search box swaps in a filtered adapter, and clearing it restores
 * the full one. The adapter, list, search box, cell list and item listener live in static fields,
 * so changeContacts can refresh the list without an instance and each onCreate replaces them.
 */
package com.torrotra.ui.slide.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garderix.m5f.SymphonyMobile.R;
import com.torrotra.ui.contacts.ContactsList;
import com.torrotra.ui.slide.SlideSymphony;
import com.torrotra.ui.widgets.EditSipUri;
import com.dorrotro.android.data.account.AccountManager;
import com.dorrotro.android.data.extension.muc.MUCManager;
import com.dorrotro.android.data.roster.AbstractContact;
import com.dorrotro.android.data.roster.RosterContact;
import com.dorrotro.android.ui.ChatViewer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Acts as its own click listener, running the group room creation in onClick, and as the text
 * watcher of the search box.
 */
public class SelectChat extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    /**
     * Number of selected contacts onClick needs before it creates a room; its count stops once
     * this many are found, so 2 selected and 20 selected both pass.
     */
    private static final int MIN_CONTACTS = 2;
    /**
     * Largest adapter list onClick accepts; with 201 cells it shows an error dialog instead of
     * creating a room.
     */
    private static final int LIMIT = 200;

    private EditText roomView;

    public String THIS_FILE = "SelectChat";
    /**
     * Overwritten in onClick with the last account the AccountManager iteration yields, then read
     * by the delayed invite task.
     */
    String account = "";
    Typeface futstdbook;
    private Dialog notifyDialogActivation = null;
    private View search;

    /**
     * Static so that changeContacts and the search helper reach the current list and adapter; each
     * onCreate replaces them.
     */
    public static MyCustomAdapter dataAdapter;
    private static ArrayList<CeldaContactos> contactos;
    private static AutoCompleteTextView dialUser;
    private static ListView listView;
    /**
     * Length of the search text last filtered for; 0 means the full list is showing.
     */
    private int last_size = 0;
    private View mProgressContainer;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.select_chat);

        futstdbook = Typeface.createFromAsset(getAssets(), "font/FuturaStd-Book.otf");

        getSupportActionBar().setTitle(getString(R.string.contacts_title));
        getSupportActionBar().setBackgroundDrawable( getResources().getDrawable(R.color.header_) );
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressContainer = findViewById(R.id.progressContainer);

        dialUser = (AutoCompleteTextView) findViewById(R.id.dialtxt_user);
        dialUser.addTextChangedListener(this);

        listView = (ListView) findViewById(R.id.autoCompleteList);
        search = findViewById(R.id.search);

        // Reset on each creation so a reopened screen does not append to the cells of an earlier
        // one.
        contactos = new ArrayList<CeldaContactos>();
        if (ChatFragment.cargandoContactos) {
            new AsyncTaskDisplayListView(SelectChat.this).execute();
        } else {
            displayListView(SelectChat.this);
        }
    }

    public void displayListView(Activity activity){

        // The list is shown and the progress view hidden before the build, for both the direct and
        // the background-task path.
        listView.setVisibility(View.VISIBLE);
        mProgressContainer.setVisibility(View.GONE);
        try {

            for ( RosterContact rosterContact : EditSipUri.contacts_bemm ) {
                Log.e(THIS_FILE, "contact: " +rosterContact.getAccount()+", "+rosterContact.getUser() + ", ");
                // Contacts are matched by the first 10 characters of the user id; a shorter id
                // matches none and is skipped.
                if (rosterContact.getUser().length() < 10) continue;
                String contactNumber = rosterContact.getUser().substring(0,10);

                // Every phone contact with an equal number adds a cell, so a number listed twice
                // gives two rows, and the roster contact keeps the name of the last match.
                for ( int i = 0; i < ContactsList.contacts_list.size(); i++ ) {
                    if ( contactNumber.equals( ContactsList.contacts_list.get(i).getNumber_cel() ) ) {
                        rosterContact.setName(  ContactsList.contacts_list.get(i).getName() );
                        Log.e( THIS_FILE, "displayListView " + ContactsList.contacts_list.get(i).getName() );
                        CeldaContactos celda = new CeldaContactos(rosterContact, false);
                        contactos.add(celda);
                    }
                }
            }

            // Uses String.compareTo, so ordering is case-sensitive: "Zoe" sorts before "ana"
            // because uppercase letters come first.
            Comparator comparator = new Comparator<CeldaContactos>() {
                @Override
                public int compare(CeldaContactos o1, CeldaContactos o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            };

            Collections.sort(contactos, comparator);

            // The adapter keeps its own copy of the cells for getView, while the ArrayAdapter base
            // keeps contactos itself for getCount and getItem.
            dataAdapter = new MyCustomAdapter( activity,
                    R.layout.base_contact_item, contactos);

            listView.setAdapter(dataAdapter);

            // Kept in a static field so updateDialTextHelper can put it back when the search text
            // is cleared.
            itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Open a chat with the tapped contact
                    CeldaContactos celda = dataAdapter.getItem(position);
                    RosterContact rosterContact = celda.getRosterContact();
                    startActivity(
                            ChatViewer.createIntent(getApplicationContext(), rosterContact.getAccount(), rosterContact.getUser())
                    );

                }
            };

            listView.setOnItemClickListener(itemClickListener);

        } catch ( Exception e ) {
            e.printStackTrace();
        }

    }

    /**
     * Background wait used when contacts are still loading; it runs nothing in the background but
     * the polling loop.
     */
    public class AsyncTaskDisplayListView extends AsyncTask<String, String, String> {

        Activity activity;

        public AsyncTaskDisplayListView( Activity activity ) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... strings) {
            try {
                // Polls once a second until the phone contact list exists or its load has ended.
                // An interrupt ends the wait, and onPostExecute still builds the list.
                while ( ContactsList.contacts_list == null && ChatFragment.cargandoContactos ) {
                    Log.e(THIS_FILE, "ciclo");
                    Thread.sleep(1000);
                }
            } catch ( InterruptedException ex ) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            displayListView(activity);
        }
    }

    /**
     * Shows each cell with an avatar, a name and an online indicator; positions index the copy
     * taken in the constructor.
     */
    private class MyCustomAdapter extends ArrayAdapter<CeldaContactos> {

        /**
         * Filled once in the constructor, so later changes to the passed list do not reach getView
         * or getCeldaContactos.
         */
        private ArrayList<CeldaContactos> contactos = new ArrayList<CeldaContactos>();

        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<CeldaContactos> listaContactos) {
            super(context, textViewResourceId, listaContactos);
            this.contactos.addAll(listaContactos);
        }

        public ArrayList<CeldaContactos> getCeldaContactos() {
            return contactos;
        }

        @Override
        public CeldaContactos getItem(int position) {
            return super.getItem(position);
        }

        /**
         * Caches the row's views in the row tag so recycled rows skip the lookups.
         */
        private class ViewHolder {
            ImageView avatar;
            TextView name;
            ImageView indicator;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            Log.v("ConvertView", String.valueOf(position));

            ViewHolder holder;

            // Only a new row is inflated and looked up; a recycled row brings its holder back from
            // its tag.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.contact_phone_list_item_with_rooster, null);
                // The options and call controls of this shared row layout are hidden on this
                // screen.
                convertView.findViewById(R.id.contetn_options).setVisibility(View.GONE);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.contact_name);
                holder.indicator = (ImageView) convertView.findViewById(R.id.color);
                convertView.findViewById(R.id.call).setVisibility(View.GONE);
                convertView.setTag(holder);
                holder.avatar = (ImageView) convertView.findViewById(R.id.contact_photo);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CeldaContactos celda = contactos.get(position);
            holder.indicator.setVisibility(View.VISIBLE);
            // account_color_1 marks an online contact and account_color_3 any other status.
            if(celda.getRosterContact().getStatusMode().isOnline()) {
                Log.e( THIS_FILE, "MyCustomAdapter getView " + celda.getName() + " online");
                holder.indicator.setBackgroundResource(R.drawable.account_color_1);
            } else {
                Log.e( THIS_FILE, "MyCustomAdapter getView " + celda.getName() + " no online");
                holder.indicator.setBackgroundResource(R.drawable.account_color_3);
            }
            holder.name.setText(celda.getName());
            String user = celda.getRosterContact().getUser();
            Log.e( THIS_FILE, "MyCustomAdapter getView " + user );
            // The avatar is looked up by the user id up to the first '@': "abc@host" gives "abc".
            ChatFragment.putImage(user.split("@")[0], holder.avatar, true);
            // The cell is attached to the name view so a row can be traced back to its contact.
            holder.name.setTag(celda);

            return convertView;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        String roomName = roomView.getText().toString();
        ArrayList<CeldaContactos> celdaContactos = dataAdapter.getCeldaContactos();
        for ( CeldaContactos celdaContactos_ : celdaContactos ) {
            Log.e(getClass().getSimpleName(), "celdaContactos: "+celdaContactos_.getName()+" "+celdaContactos_.getRosterContact().getUser() );
        }

        // Repeats the replace of double spaces until nothing changes: "  My   Room " becomes " My
        // Room ".
        boolean flag = true;
        String auxString = "";
        do {
            auxString = roomName.replace("  ", " ");
            if(roomName.equals(auxString)){
                flag = false;
            }
            roomName = auxString;
        } while(flag);

        // After collapsing, at most one space remains at each end, so one cut per end is enough: "
        // My Room " becomes "My Room".
        if(roomName.length() >1){
            if(roomName.charAt(0)==' '){
                roomName = roomName.substring(1);
            }
            if(roomName.charAt(roomName.length()-1)==' '){
                roomName = roomName.substring(0,roomName.length()-1);
            }
        }

        // Spaces go out as %20 in the room address: "My Room" becomes "My%20Room".
        roomName=roomName.replace(" ", "%20");
        // The size checked is the adapter's whole list, from 2 up to LIMIT cells, not the number
        // selected.
        if(celdaContactos.size() > 1 && celdaContactos.size() <= LIMIT) {
            if(!roomName.equals("")) {
                boolean rosterContactsFull = false;
                int selected = 0;
                // Counting stops as soon as MIN_CONTACTS selected cells are found, so long lists
                // are not scanned to the end.
                for (int i = 0; selected < MIN_CONTACTS && i < celdaContactos.size(); i++){
                    if (celdaContactos.get(i).isSelected()) {
                        selected++;
                    }
                }
                if(selected == MIN_CONTACTS){
                    rosterContactsFull = true;
                }

                if (rosterContactsFull) {
                    Collection<String> accounts = AccountManager.getInstance().getAccounts();
                    // The loop keeps only the last account of the collection.
                    for(String account_ : accounts){
                        account = account_;
                    }
                    // Splitting on "/" drops the resource, and parseServer keeps the domain:
                    // "user@host/res" gives "user@host", then "host".
                    String[] temp = account.split("/");

                    String server = StringUtils.parseServer(temp[0]);
                    final String room = roomName + "@conference." + server;
                    final MUCManager mucManager = MUCManager.getInstance();
                    SharedPreferences prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
                    // Falls back to an empty nickname when the preference is unset.
                    String nickName = prefs.getString("NAME_XMPP","");
                    mucManager.createRoom(account, room, nickName, "", true);
                    Handler h = new Handler();
                    // Invite the selected contacts once the room has had time to be created
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (CeldaContactos celda : celdaContactos) {
                                if (celda.isSelected()) {
                                    RosterContact rosterContact = celda.getRosterContact();

                                    // Uses the same ten-character user id prefix that
                                    // displayListView matches on.
                                    String contactNumber = rosterContact.getUser().substring(0, 10);
                                    boolean exist = true;
                                    int i = 0;
                                    // The scan ends at the first adapter item whose user id prefix
                                    // matches, or at the first index whose read throws.
                                    while (exist) {

                                        try {
                                            Object o = SlideSymphony.contactListAdapter.getItem(i);

                                            String contactNumbertemp = "";
                                            if (o instanceof AbstractContact) {
                                                AbstractContact itemContact = (AbstractContact) o;
                                                contactNumbertemp = itemContact.getUser().substring(0, 10);
                                            }
                                            if (contactNumber.equals(contactNumbertemp)) {
                                                exist = false;
                                            }

                                        } catch (Exception ex) {
                                            break;
                                        }
                                        i++;
                                    }
                                    // A failed invite is only printed, so the remaining selected
                                    // contacts are still invited.
                                    try {
                                        Log.e( THIS_FILE, "account: " + account + ","  +
                                                "room: " + room + " rosterContact.getUser(): " + rosterContact.getUser() );
                                        mucManager.invite(account, room, rosterContact.getUser());
                                    } catch ( Exception e ) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                            // The screen closes only after every selected contact has had an
                            // invite attempt.
                            Log.e( THIS_FILE, "occupants: " + mucManager.getOccupants(account, room).toArray().length );
                            finish();
                        }
                    }, 1500);
                } else {
                    // Shown when fewer than MIN_CONTACTS cells are selected.
                    showNotifyGeneral("Error", getText(R.string.alertgroup2).toString());
                }
            } else {
                // Shown when the cleaned room name is empty.
                showNotifyGeneral("Error", getText(R.string.alertgroup1).toString());
            }
        } else {
            // Shown when the list has fewer than two cells or more than LIMIT.
            showNotifyGeneral("Error", "La lista esta vacia o selecciono mas contactos de lo permitido (MAX " + LIMIT + ")");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Both this and onTextChanged call the helper; the last_size check keeps a length it has
        // already filtered for from rebuilding the list.
        updateDialTextHelper();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateDialTextHelper();
    }

    @Override
    public void afterTextChanged(Editable editable) {}

    /**
     * Filters by name as the user types, switching the list between a filtered adapter and the
     * full dataAdapter.
     */
    private void updateDialTextHelper() {

        String dialUserValue = dialUser.getText().toString().toUpperCase();
        int currentSize = dialUserValue.length();
        // Filters only when the text is non-empty and its length differs from the last one
        // filtered for.
        if (currentSize > 0 && last_size != currentSize) {
            ArrayList<CeldaContactos> celdaSearch = new ArrayList();

            last_size = currentSize;
            search.setVisibility(View.GONE);

            if (!contactos.isEmpty()) {

                for (int i = 0; i < contactos.size(); i++) {

                    // Match is a case-blind substring test: typing "an" becomes "AN" and keeps
                    // both "Ana" and "Juan".
                    CeldaContactos celdaContactos = new CeldaContactos(contactos.get(i));
                    String name = celdaContactos.getName().toUpperCase();
                    if (name.contains(dialUserValue)) {
                        celdaSearch.add(celdaContactos);
                    }

                }

            }

            for ( CeldaContactos itemContact : celdaSearch ) {
                Log.e(THIS_FILE, "updateDialTextHelper todos dialUserValue " + dialUserValue + " vs " +  itemContact.getName().toUpperCase() );
            }

            // Each filter run makes a new adapter, and its click listener reads from that adapter
            // so a tapped position maps to the filtered row.
            final MyCustomAdapter findAdapter = new MyCustomAdapter(SelectChat.this,
                    R.layout.base_group_item, celdaSearch);
            listView.setAdapter(findAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Open a chat with the tapped contact
                    CeldaContactos celda = findAdapter.getItem(position);
                    RosterContact rosterContact = celda.getRosterContact();
                    startActivity(
                            ChatViewer.createIntent(getApplicationContext(), rosterContact.getAccount(), rosterContact.getUser())
                    );

                }
            });
        }  else if (currentSize == 0 && last_size > 0) {
            last_size = 0;
            search.setVisibility(View.VISIBLE);
            listView.setAdapter(dataAdapter);

            listView.setOnItemClickListener(itemClickListener);
        }

        // Runs on every call, leaving the search box with no click handlers.
        dialUser.setOnClickListener(null);
        dialUser.setOnItemClickListener(null);
    }

    /**
     * Set by displayListView; stays null until the first list build.
     */
    static AdapterView.OnItemClickListener itemClickListener;



    /**
     * Shows a dialog with the given title and message in the Futura face, closed by its button.
     */
    public void showNotifyGeneral( String title, String msg ) {
        Log.e(THIS_FILE, "showNotifyGeneral title: " + title + " msg: " + msg );

        notifyDialogActivation = new Dialog(SelectChat.this, R.style.Theme_Dialog_Translucent);
        notifyDialogActivation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps do not close it; only the button dismisses it.
        notifyDialogActivation.setCancelable( false );

        notifyDialogActivation.setContentView( R.layout.dialog_activation );

        TextView titlenotify = (TextView) notifyDialogActivation.findViewById( R.id.titlenotify );
        titlenotify.setTypeface( futstdbook );

        TextView textnotify = (TextView) notifyDialogActivation.findViewById( R.id.textnotify );

        titlenotify.setText( title );
        textnotify.setText( msg );
        textnotify.setTypeface( futstdbook );

        Button button = (Button) notifyDialogActivation.findViewById(R.id.btnnotify);
        button.setTypeface( futstdbook );
        button.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses whichever dialog the field holds when clicked, which is the latest one
                // shown.
                notifyDialogActivation.dismiss();
            }
        } );

        notifyDialogActivation.show();
    }

    /**
     * Asks the current full-list adapter, if any, to redraw its rows through getView; errors are
     * only printed.
     */
    public static void changeContacts( Activity activity ) {
        try {


            if ( dataAdapter != null ) {
                dataAdapter.notifyDataSetChanged();
            }


        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }



}
