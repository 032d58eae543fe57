/*
 * An activity that lists roster contacts matched to phone contacts, lets the user filter them by
 * name, and re-invites a tapped contact to the room given by MCMAcc.getAddMemberRoom() before
 * closing. onCreate sets up the views and calls displayListView, which fills the static contactos
 * list, sorts it and installs dataAdapter and itemClickListener. Typing in dialUser runs
 * updateDialTextHelper, which swaps in a filtered adapter with the same tap behaviour, and puts
 * the full adapter and listener back once the text is empty. onClick holds a separate path that
 * creates a conference room from a typed name and invites the selected contacts after a delay. The
 * list, adapter, list view and listener are static fields shared by these methods, so
 * displayListView must run before filtering or changeContacts.
 */
package com.torrotra.ui.slide.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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
import com.torrotra.utils.MCMAcc;
import com.dorrotro.android.data.account.AccountManager;
import com.dorrotro.android.data.extension.muc.MUCManager;
import com.dorrotro.android.data.extension.muc.RoomInvite;
import com.dorrotro.android.data.roster.AbstractContact;
import com.dorrotro.android.data.roster.RosterContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.jivesoftware.smack.util.StringUtils;

public class SelectADD extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    private static final String
            ACTION_MUC_INVITE = "com.dorrotro.android.data.MUC_INVITE";


    private static final int DIALOG_MUC_INVITE_ID = 100;

    private static final String SAVED_ACCOUNT = "com.dorrotro.android.ui.MUCEditor.SAVED_ACCOUNT";
    private static final String SAVED_ROOM = "com.dorrotro.android.ui.MUCEditor.SAVED_ROOM";
    public String THIS_FILE = "SelectChat";
    /**
     * Adapter over the full sorted contact list; it is put back when the filter text is cleared,
     * and changeContacts redraws it.
     */
    public static MyCustomAdapter dataAdapter;
    private static AutoCompleteTextView dialUser;
    private static ListView listView;
    /**
     * Built by displayListView and read by updateDialTextHelper as the source for name filtering;
     * onCreate replaces it with an empty list so a new screen does not add to old entries.
     */
    private static ArrayList<CeldaContactos> contactos;
    /**
     * onClick accepts a list of MIN_CONTACTS to LIMIT entries (2 to 200) and needs at least
     * MIN_CONTACTS of them selected.
     */
    private static final int MIN_CONTACTS = 2;
    private static final int LIMIT = 200;
    /**
     * Kept in a static field so updateDialTextHelper can reattach it when the filter is cleared.
     */
    static AdapterView.OnItemClickListener itemClickListener;


    private RoomInvite roomInvite;

    private EditText roomView;

    private int selectedAccount;

    private View mProgressContainer, search;

    Typeface futstdbook;
    String account = "";

    private String archivo_seleccionado,archivo_nombre;
    private static Context context;
    private static Activity activity;
    private Dialog notifyDialogActivation = null;

    /**
     * Asks the full-list adapter to redraw; any exception, such as a null adapter before
     * displayListView has run, is swallowed so the caller goes on.
     */
    public static void changeContacts(android.app.Activity activity2) {
        try {
            dataAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning here skips all view setup when the activity is already on its way out.
        if (isFinishing()) {
            return;
        }
        Log.e(getClass().getSimpleName(),"On create");
        setContentView(R.layout.select_chat);

        futstdbook = Typeface.createFromAsset(getAssets(),"font/FuturaStd-Book.otf");
        mProgressContainer = findViewById(R.id.progressContainer);
        getSupportActionBar().setTitle(getString(R.string.contacts_title));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dialUser = (AutoCompleteTextView)findViewById(R.id.dialtxt_user);
        dialUser.addTextChangedListener(this);
        listView = (ListView)findViewById(R.id.autoCompleteList);
        search = findViewById(R.id.search);

        contactos = new ArrayList<>();

        displayListView(this);
    }



    /**
     * For each roster contact in EditSipUri.contacts_bemm, the first ten characters of its user
     * are compared with getNumber_cel() of every phone contact; each match copies the phone name
     * onto the roster contact and adds an unselected cell. A roster contact matching two phone
     * entries is added twice, and the last matching name wins. If anything throws, the catch only
     * logs, and the adapter and listener may not be set.
     */
    public void displayListView(Activity act) {
        listView.setVisibility(View.VISIBLE);
        mProgressContainer.setVisibility(View.GONE);
        try {
            for (RosterContact rosterContact : EditSipUri.contacts_bemm) {
                String user = rosterContact.getUser();
                Log.e(THIS_FILE,"contact: "+rosterContact.getAccount()+", "+rosterContact.getUser() + ", " );
                // Roster users are matched to phone contacts by their first 10 characters. A user
                // id shorter than that matches none and is skipped.
                if (user.length() < 10) continue;
                // For a user such as 5512345678@server, the key compared against phone numbers is
                // 5512345678.
                user = user.substring(0, 10);
            for (int i = 0; i < ContactsList.contacts_list.size(); i++) {
                if (user.equals(ContactsList.contacts_list.get(i).getNumber_cel())) {
                    rosterContact.setName(ContactsList.contacts_list.get(i).getName());
                    Log.e(THIS_FILE, "displayListView " + ContactsList.contacts_list.get(i).getName());
                    CeldaContactos celdaContactos = new CeldaContactos(rosterContact, false);
                    contactos.add(celdaContactos);
                }
                }
            }
            // Orders by name with String.compareTo, which is case-sensitive, so "Zoe" sorts before
            // "ana".
            Comparator<CeldaContactos> compareByName = new Comparator<CeldaContactos>() {
                @Override
                public int compare(CeldaContactos o1, CeldaContactos o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            };

            Collections.sort(contactos, compareByName);

            // The adapter copies the sorted list when built, so later changes to contactos do not
            // reach the rows it draws.
            dataAdapter = new MyCustomAdapter(act, R.layout.base_contact_item, contactos);

            listView.setAdapter(dataAdapter);

            itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a row re-invites that contact with MCMAcc.getAddMemberRoom() and closes the
                    // screen. If the call throws, the screen stays open.
                    RosterContact rosterpos = dataAdapter.getItem(position).getRosterContact();

                    try {
                        MUCManager mucManager = MUCManager.getInstance();
                        mucManager.reInvite(rosterpos.getAccount(),MCMAcc.getAddMemberRoom(),rosterpos.getUser(),rosterpos.getName());
                        Log.e("SElectADD","Select ADD exito rosterpos: " + rosterpos.getUser());
                        finish();
                    }catch (Exception e) {
                        Log.e("SElectADD","Select ADD fallo");
                        e.printStackTrace();
                    }

                }
            };

            listView.setOnItemClickListener(itemClickListener);


        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getSimpleName(),"No se cargaron contactos");
        }


    }

    /**
     * Any menu item, including the Up arrow, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }




    /**
     * Tidies the typed group name, checks the list size, the name and the selection count, then
     * creates the room on the last account and invites the selected cells after a delay; each
     * failed check shows an error dialog instead.
     */
    @Override
    public void onClick(View v) {

        String groupName = roomView.getText().toString();

        ArrayList<CeldaContactos> celdaContactos = dataAdapter.getCeldaContactos();

        for (CeldaContactos c :celdaContactos){
            Log.e(getClass().getSimpleName(),"celdaContactos: "+ c.getName() +" "+ c.getRosterContact().getUser());
        }

        // Replaces double spaces until a pass changes nothing, e.g. "a    b" becomes "a  b", then
        // "a b", then stays.
        boolean all = true;

        // collapse repeated spaces
        while (all){
            String delete_other_spaces = groupName.replace("  "," ");
            if(groupName.equals(delete_other_spaces)){
                all=false;
            }
            groupName = delete_other_spaces;
        }

        //  delete space at the beginning
        if (groupName.length()>1){
            // After collapsing, at most one space can remain at each end, so one trim per side is
            // enough; " Team " becomes "Team". A one-character name is left as is.
            if (groupName.charAt(0)==' ') groupName = groupName.substring(1);
            //delete space at the end
            if (groupName.charAt(groupName.length()-1)==' ') groupName = groupName.substring(0,groupName.length()-1);
        }

        // Spaces are encoded so "My Team" becomes "My%20Team" in the room address.
        groupName = groupName.replace(" ", "%20");

        // This checks the size of the whole list, not the number of selected cells.
        if (celdaContactos.size()>MIN_CONTACTS-1 && celdaContactos.size()<= LIMIT){

            if (!groupName.equals("")){

                // Counting stops once MIN_CONTACTS selected cells are found, so equality below
                // means at least two are selected.
                Integer contacts = 0;
                for (int j = 0; contacts<MIN_CONTACTS && j < celdaContactos.size(); j++) {
                    CeldaContactos con = celdaContactos.get(j);
                    if (con.isSelected()) {
                        contacts++;
                    }
                }
                if (contacts==MIN_CONTACTS){

                    // the last registered account is used
                    Iterator<String> accounts = AccountManager.getInstance().getAccounts().iterator();
                    while (accounts.hasNext()) {
                        account = accounts.next();
                    }

                    String host = StringUtils.parseServer(account.split("/")[0]);

                    StringUtils.parseName(account);

                    final String room = groupName+"@conference."+host;

                    final MUCManager mucManager = MUCManager.getInstance();

                    SharedPreferences sharedPreferences = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                    // The stored NAME_XMPP value is the nickname used to create the room; it is
                    // empty when not saved.
                    String name_xmpp = sharedPreferences.getString("NAME_XMPP","");

                    mucManager.createRoom(account, room, name_xmpp, "", true);
                    // invite the selected contacts once the room has had time to be created
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The cell list is read when the delay ends, so selections made
                            // meanwhile are included.
                            for (int i = 0; i < celdaContactos.size(); i++) {
                                CeldaContactos celdaContacto = celdaContactos.get(i);
                                if (celdaContacto.isSelected()) {

                                    final RosterContact rosterContact = celdaContacto.getRosterContact();

                                    String phone_contact = rosterContact.getUser().substring(0, 10);

                                    // Walks SlideSymphony.contactListAdapter from index 0 until an
                                    // AbstractContact with the same first ten characters is found;
                                    // reading past the end throws, and the break ends the scan.
                                    boolean exist_contact = true;
                                    int j = 0;
                                    while (exist_contact) {
                                        try {
                                            Object item = SlideSymphony.contactListAdapter.getItem(j);
                                            String phone_contact2 = "";

                                            if (item != null) {

                                                if (item instanceof AbstractContact) {
                                                    phone_contact2 = (((AbstractContact) item).getUser()).substring(0, 10);
                                                }
                                            }
                                            if (phone_contact.equals(phone_contact2)) {
                                                exist_contact = false;
                                            }
                                            j++;
                                        } catch (Exception e) {
                                            break;
                                        }
                                    }

                                    // A failed invite is logged and the loop goes on to the next
                                    // selected cell.
                                    try {
                                        Log.e(THIS_FILE, "account: "+account+",room: " + room + " rosterContact.getUser(): " + rosterContact.getUser());
                                        mucManager.invite(account, room, rosterContact.getUser());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Logs the room's occupant count, then closes the screen whether or
                            // not the invites succeeded.
                            Log.e(THIS_FILE,
                                    "occupants: " + mucManager.getOccupants(account, room).toArray().length);

                            finish();


                        }
                    }, 1500);
                }else {
                    // Shown when fewer than MIN_CONTACTS cells are selected.
                    showNotifyGeneral("Error", getText(R.string.alertgroup2).toString());
                }
            }else {
                // Shown when the group name is empty after tidying.
                showNotifyGeneral("Error", getText(R.string.alertgroup1).toString());
            }
        }else {
            // Shown when the list has fewer than MIN_CONTACTS or more than LIMIT entries.
            showNotifyGeneral("Error", "La lista esta vacia o selecciono mas contactos de lo permitido (MAX "+LIMIT+")");
        }


    }

    /**
     * Array adapter that keeps its own copy of the cells: getView and getCeldaContactos read the
     * copy, while getItem and the item count come from the base adapter over the list passed in,
     * both in the same order.
     */
    private class MyCustomAdapter extends ArrayAdapter<CeldaContactos> {

        private ArrayList<CeldaContactos> contactos;

        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<CeldaContactos> contactos) {
            super(context, textViewResourceId, contactos);
            this.contactos = new ArrayList<CeldaContactos>();
            this.contactos.addAll(contactos);
        }

        public ArrayList<CeldaContactos> getCeldaContactos() {
            return contactos;
        }

        @Override
        public CeldaContactos getItem(int position) {
            return super.getItem(position);
        }

        private class ViewHolder {
            ImageView indicator;
            TextView name;
        }

        /**
         * Reuses the row view through a ViewHolder kept in its tag. Every row inflates
         * contact_phone_list_item_with_rooster whatever layout id the adapter got, hides its call
         * button and colours the indicator by online status.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.v("ConvertView", String.valueOf(position));


            SelectADD.MyCustomAdapter.ViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.contact_phone_list_item_with_rooster, null);

                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.contact_name);
                holder.indicator = (ImageView) convertView.findViewById(R.id.color);

                convertView.findViewById(R.id.call).setVisibility(View.GONE);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CeldaContactos contacto = contactos.get(position);

            holder.indicator.setVisibility(View.VISIBLE);

            // Online contacts get account_color_1 and all others account_color_3.
            if (contacto.getRosterContact().getStatusMode().isOnline()) {
                Log.e(THIS_FILE,"MyCustomAdapter getView "+contacto.getName()+" online");
                holder.indicator.setBackgroundResource(R.drawable.account_color_1);
            }else {
                Log.e(THIS_FILE,"MyCustomAdapter getView "+contacto.getName()+" no online");

                holder.indicator.setBackgroundResource(R.drawable.account_color_3);
            }

            holder.name.setText(contacto.getName());

            // The cell is stored on the name view so code holding the view can get back to the
            // contact.
            holder.name.setTag(contacto);


            return convertView;
        }


    }

    /**
     * Builds a new dialog on each call with the shared font; it cannot be cancelled, so it closes
     * only through its button.
     */
    public void showNotifyGeneral(String title, String msg) {
        Log.e(THIS_FILE,"showNotifyGeneral title: "+title+" msg: "+ msg);
        this.notifyDialogActivation = new Dialog(this, R.style.Theme_Dialog_Translucent);
        this.notifyDialogActivation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.notifyDialogActivation.setCancelable(false);
        this.notifyDialogActivation.setContentView(R.layout.dialog_activation);
        TextView titlenotNumber = (TextView) this.notifyDialogActivation.findViewById(R.id.titlenotify);
        titlenotNumber.setTypeface(futstdbook);
        TextView textnotNumber = (TextView) this.notifyDialogActivation.findViewById(R.id.textnotify);
        titlenotNumber.setText(title);
        textnotNumber.setText(msg);
        textnotNumber.setTypeface(futstdbook);
        Button btnactivation = (Button) this.notifyDialogActivation.findViewById(R.id.btnnotify);
        btnactivation.setTypeface(futstdbook);
        btnactivation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectADD.this.notifyDialogActivation.dismiss();
            }
        });
        this.notifyDialogActivation.show();
    }


    /**
     * Length of the filter text last acted on; the helper rebuilds only when the length changes,
     * so the two callbacks per edit do not both rebuild.
     */
    private int last_size = 0;

    /**
     * Here the field still holds the old text, whose length usually equals last_size, so this call
     * mostly does nothing; onTextChanged sees the new text.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        updateDialTextHelper();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateDialTextHelper();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Upper-cases the filter and keeps cells whose upper-cased name contains it, so "an" matches
     * "Ana" and "Juan". Each match is a copy made with the CeldaContactos copy constructor, so
     * filtered rows are separate objects from the full list.
     */
    private void updateDialTextHelper() {
        String dialUserValue = dialUser.getText().toString().toUpperCase();
        int lenght = dialUserValue.length();

        if (lenght > 0 && last_size != lenght) {
            ArrayList<CeldaContactos> all = new ArrayList<>();
            last_size = lenght;
            search.setVisibility(View.GONE);

            if (!contactos.isEmpty()) {
                ArrayList<CeldaContactos> ArrListCont = contactos;
                for (int cont = 0; cont < ArrListCont.size(); cont++) {
                    CeldaContactos ElContacto = new CeldaContactos(ArrListCont.get(cont));
                    if (ElContacto.getName().toUpperCase().contains(dialUserValue)) {
                        Log.e(THIS_FILE,"updateDialTextHelper coincide dialUserValue "+ dialUserValue+" vs "+ElContacto.getName().toUpperCase());
                        all.add(ElContacto);
                    } else {
                        Log.e(THIS_FILE,"updateDialTextHelper unmatch dialUserValue "+ dialUserValue+" vs "+ElContacto.getName().toUpperCase());
                    }
                }
            }
            for (CeldaContactos a : all){
                Log.e(THIS_FILE,"updateDialTextHelper todos dialUserValue "+ dialUserValue+" vs "+a.getName().toUpperCase());
            }
            // A new adapter and listener are made on each change; the listener reads positions
            // from this adapter, so taps pick the filtered contact and re-invite it as in the full
            // list.
            final MyCustomAdapter findAdapter = new MyCustomAdapter(this, R.layout.base_group_item, all);
            listView.setAdapter(findAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    RosterContact rosterpos = findAdapter.getItem(position).getRosterContact();


                    try {
                        MUCManager mucManager = MUCManager.getInstance();
                        mucManager.reInvite(rosterpos.getAccount(),MCMAcc.getAddMemberRoom(),rosterpos.getUser(),rosterpos.getName());
                        Log.e("SElectADD","Select ADD exito rosterpos: " + rosterpos.getUser());
                        finish();
                    }catch (Exception e) {
                        Log.e("SElectADD","Select ADD fallo");
                        e.printStackTrace();
                    }
                }
            });
        } else if (lenght == 0) {
            if (lenght == 0) {
                last_size = 0;
            }

            search.setVisibility(View.VISIBLE);

            listView.setAdapter(dataAdapter);
            listView.setOnItemClickListener(itemClickListener);
        }

        // Clears the text field's own click and suggestion listeners on every pass, so only the
        // list handles taps.
        dialUser.setOnClickListener(null);
        dialUser.setOnItemClickListener(null);
    }




}
