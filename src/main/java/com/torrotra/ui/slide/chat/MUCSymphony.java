/*
 * Lets the user pick chat contacts that also appear in the phone book, then creates a group chat
 * room with them. On creation, the list is built right away, or after a background task waits for
 * the phone-book list while contacts are still loading. displayListView pairs roster contacts with
 * phone-book entries, sorts them and shows them with tap-to-toggle selection. Pressing OK
 * normalizes the room name, checks how many contacts are selected, creates the room under the last
 * registered account and, 1.5 seconds later, records the members and invites each selected contact
 * before closing. Validation failures open a modal dialog from showNotifyGeneral.
 */
package com.torrotra.ui.slide.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

public class MUCSymphony extends AppCompatActivity implements View.OnClickListener {
    public String THIS_FILE = "MUCSymphony";
    private EditText roomView;
    private RoomInvite roomInvite;
    private int selectedAccount;
    MyCustomAdapter dataAdapter = null;
    Typeface futstdbook;
    /**
     * Account the room is created under; onClick sets it and the delayed invite task reads it
     * again.
     */
    String account = "";
    /**
     * Bounds on the number of selected contacts; onClick accepts from 2 up to 200.
     */
    private static final int MIN_CONTACTS = 2;
    private static final int LIMIT = 200;
    private Dialog notifyDialogActivation = null;
    private ListView listaroster;
    private View mProgressContainer;
    private View cont;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is already finishing, neither the layout nor the list is built.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.muc_symphony);
        // This font is applied to the room field, the OK button and every dialog built by
        // showNotifyGeneral.
        futstdbook = Typeface.createFromAsset(getAssets(),
                "font/FuturaStd-Book.otf");
        getSupportActionBar().setTitle(getString(R.string.groups));
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.header_));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mProgressContainer = findViewById(R.id.progressContainer);
        cont = findViewById(R.id.content_list);
        roomView = (EditText) findViewById(R.id.muc_room);
        roomView.setTypeface(futstdbook);
        Button okButton = (Button) findViewById(R.id.ok);
        okButton.setTypeface(futstdbook);
        findViewById(R.id.ok).setOnClickListener(this);
        // While ChatFragment reports that contacts are still loading, the list is built after the
        // background wait; otherwise it is built here on the UI thread.
        if(ChatFragment.cargandoContactos) {
            new AsyncTaskDisplayListView().execute(new String[0]);
        }
        else{
            displayListView();
        }


    }

    /**
     * Must run on the UI thread, because it changes view visibility and sets the list adapter; it
     * swaps the progress indicator for the list before filling it.
     */
    public void displayListView() {
        cont.setVisibility(View.VISIBLE);
        mProgressContainer.setVisibility(View.GONE);
        try{

            ArrayList<CeldaContactos> contactos_muc = new ArrayList<>();

            for (RosterContact contact : EditSipUri.contacts_bemm) {
                Log.e(THIS_FILE, "contact: " + contact.getAccount() + ", " + contact.getUser() + ", ");
                Log.e(THIS_FILE, "contact: "+contact.getUser());
                // Matching uses the first 10 characters of the roster user id against the
                // phone-book cell number; an id shorter than 10 characters matches none and is
                // skipped.
                if (contact.getUser().length() < 10) continue;
                String user= contact.getUser().substring(0,10);
                // A roster contact is added once for each phone-book entry with the same number,
                // so two such entries give two rows, and the contact's name ends up as that of the
                // last match.
                for(int j=0;j<ContactsList.contacts_list.size();j++){
                    if(user.equals(ContactsList.contacts_list.get(j).getNumber_cel())){
                        contact.setName(ContactsList.contacts_list.get(j).getName());
                        Log.e(THIS_FILE, "displayListView " + ContactsList.contacts_list.get(j).getName());
                        contactos_muc.add(new CeldaContactos(contact,false));
                    }
                }
            }
            /* display a list from A-Z */
            Collections.sort(contactos_muc, new Comparator<CeldaContactos>() {
                @Override
                public int compare(CeldaContactos o1, CeldaContactos o2) {
                    // String.compareTo is case-sensitive, so names starting with an uppercase
                    // letter sort before those starting with a lowercase one.
                    return o1.getName().compareTo(o2.getName());
                }
            });
            dataAdapter = new MyCustomAdapter(this, R.layout.ac_symphony_celdamuc, contactos_muc);


            ListView listView = (ListView) findViewById(R.id.listrustermuc);
            listView.setAdapter(dataAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Flips the flag on the tapped CeldaContactos object; the adapter's own list
                    // holds the same objects, so onClick sees the change, and notifyDataSetChanged
                    // redraws the check marks.
                    dataAdapter.getItem(position).setSelected(!(dataAdapter.getItem(position).isSelected()));
                    dataAdapter.notifyDataSetChanged();
                }
            });
        }catch (Exception ex){

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the action bar's up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        String roomView_ = (this.roomView.getText().toString());
        ArrayList<CeldaContactos> seleccionados =  new ArrayList<>();
        // Without a list (the contacts could not be loaded) nothing is selected.
        if (dataAdapter != null) for(CeldaContactos celdaContactos:dataAdapter.getCeldaContactos()){
            Log.e(getClass().getSimpleName(),"celdaContactos: "+celdaContactos.getName()+" "+celdaContactos.getRosterContact().getUser());
            if(celdaContactos.isSelected()){
                seleccionados.add(celdaContactos);
            }
        }

        for(CeldaContactos celdaContactos:seleccionados){
            Log.e(getClass().getSimpleName(),"celdaContactos: "+celdaContactos.getName()+" "+celdaContactos.getRosterContact().getUser());

        }

        // Replaces double spaces until nothing changes, so any run of spaces shrinks to one: "a
        // b" becomes "a  b" and then "a b".
        boolean remove_DoubleSpace= true;
        while (remove_DoubleSpace) {
            String auxiliar = roomView_.replace("  ", " ");
            if (roomView_.equals(auxiliar)) {
                remove_DoubleSpace = false;
            } else {
                roomView_ = auxiliar;
            }
        }
        // After collapsing there is at most one leading and one trailing space, so a single trim
        // each side is enough; " Team A " becomes "Team A", then "Team%20A" below, and a name of
        // spaces only becomes empty.
        if(roomView_.length() > 0) {
            if(roomView_.charAt(0) == ' ') {
                roomView_ = roomView_.substring(1);
            }
            if(roomView_.endsWith(" ")) {
                roomView_ = roomView_.substring(0, roomView_.length() - 1);
            }
        }
        final String roomName = roomView_.replace(" ","%20");

        // Checks run in this order: the count of selected contacts (more than one and at most
        // LIMIT), then a non-empty room name, and each failure shows its own dialog.
        if (seleccionados.size()>1 && seleccionados.size() <= LIMIT) {
            if(!roomName.equals("")){
                if(seleccionados.size() >= MIN_CONTACTS)
                {
                    // the last registered account is used
                    Iterator<String> accounts = AccountManager.getInstance().getAccounts().iterator();
                    // If no account is registered, account keeps its earlier value, which is the
                    // empty string on first use.
                    while (accounts.hasNext()) {
                        account = accounts.next();
                    }

                    final String room = roomName + "@conference." + StringUtils.parseServer(account.split("/")[0]);
                    final MUCManager mucManager = MUCManager.getInstance();

                    SharedPreferences sharedPreferences = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                    String displayName = sharedPreferences.getString("NAME_XMPP", "");
                    // Creates the room with the display name saved under NAME_XMPP (empty if none
                    // was saved) and an empty string as the following argument.
                    mucManager.createRoom(account, room, displayName, "", true);
                    Handler mHandler = new Handler();

                    final ArrayList<CeldaContactos> finalSelected = seleccionados;
                    // The member list and invites are built 1500 ms later on the thread that ran
                    // onClick, which is the UI thread; the Runnable reads the selection through a
                    // final reference.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Rebuilds the shared member string from scratch, with each real name
                            // followed by a comma, for example "Ana,Luis," for two contacts.
                            MCMAcc.setMiembros("");
                            for (CeldaContactos celdaContactos : finalSelected) {
                                RosterContact contact = celdaContactos.getRosterContact();
                                MCMAcc.setMiembros(MCMAcc.getMiembros() + contact.getRealName() + ",");
                            }
                            for (CeldaContactos celdaContactos : finalSelected) {
                                RosterContact rosterContact = celdaContactos.getRosterContact();

                                Log.e(getClass().getSimpleName(), "onClick Cuenta: " + rosterContact.getAccount() + " " + rosterContact.getName() + " " + rosterContact.getRealName() + " " + rosterContact.getUser() + " " + rosterContact.getStructuredNameId());
                                boolean isfree = true;
                                int i = 0;
                                String user= rosterContact.getUser().substring(0,10);
                                String user_= "";
                                // Walks the main contact list from index 0 until an item's first
                                // 10 user characters equal this contact's, or until getItem or the
                                // substring throws, which is logged and ends the walk. An item
                                // that is not a contact leaves the last compared id unchanged.
                                while (isfree) {
                                    try {
                                        Object o = SlideSymphony.contactListAdapter.getItem(i);
                                        if (o != null && o instanceof AbstractContact) {
                                            AbstractContact _user = (AbstractContact) o;
                                            user_ = _user.getUser().substring(0,10);
                                        }
                                        if (user.equals(user_)) {
                                            isfree = false;
                                        }
                                        i++;
                                    } catch (Exception ex) {
                                        Log.e(THIS_FILE, ex.getMessage());
                                        break;
                                    }
                                }
                                // Each invite is sent on its own; a failure is logged and the
                                // remaining contacts are still invited.
                                try {
                                    Log.e(THIS_FILE, "account: " + account + ",room: " + room + " rosterContact.getUser(): " + rosterContact.getUser());
                                    mucManager.invite(account, room, rosterContact.getUser());
                                } catch (Exception e) {
                                    Log.e(THIS_FILE, e.getMessage());
                                }
                            }
                            Log.e(THIS_FILE, "occupants: " + mucManager.getOccupants(account, room).toArray().length);

                            // The screen closes after the invite loop, whether or not any invite
                            // succeeded.
                            finish();
                        }
                    }, 1500);
                }
                else
                {
                    showNotifyGeneral("Error", getText(R.string.alertgroup2).toString());
                }
            }
            else {
                showNotifyGeneral("Error", getText(R.string.alertgroup1).toString());
            }
        } else {
            showNotifyGeneral("Error", "La lista esta vacia o selecciono mas contactos de lo permitido (MAX 200)");
        }
    }

    /**
     * Shows a modal dialog with the given title and message in the custom font. Back and outside
     * taps cannot cancel it, so only its button closes it; each call replaces the stored dialog
     * reference.
     */
    public void showNotifyGeneral(String title, String msg) {
        Log.e(THIS_FILE,"showNotifyGeneral title: "+title+" msg: "+msg);
        notifyDialogActivation = new Dialog(this, R.style.Theme_Dialog_Translucent);
        notifyDialogActivation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        notifyDialogActivation.setCancelable(false);
        notifyDialogActivation.setContentView(R.layout.dialog_activation);

        TextView titlee = (TextView) notifyDialogActivation.findViewById(R.id.titlenotify);
        titlee.setTypeface(futstdbook);

        TextView body = (TextView) notifyDialogActivation.findViewById(R.id.textnotify);

        titlee.setText(title);
        body.setText(msg);
        body.setTypeface(futstdbook);

        Button ok = (Button) notifyDialogActivation.findViewById(R.id.btnnotify);
        ok.setTypeface(futstdbook);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                notifyDialogActivation.dismiss();

            }
        });

        notifyDialogActivation.show();
    }

    /**
     * Adapter over the selectable rows. It keeps its own list holding the same CeldaContactos
     * objects as the base adapter, and onClick reads that list to collect selections.
     */
    private class MyCustomAdapter extends ArrayAdapter<CeldaContactos> {
        private ArrayList<CeldaContactos> contactos = new ArrayList<>();

        public MyCustomAdapter(Context context, int textViewResourceId,
                               ArrayList<CeldaContactos> contactos) {

            super(context, textViewResourceId, contactos);
            // addAll copies references, not cells, so a selection toggled through getItem is also
            // seen in this list.
            this.contactos.addAll(contactos);
        }

        public ArrayList<CeldaContactos> getCeldaContactos() {
            return contactos;
        }

        @Override
        public CeldaContactos getItem(int position) {
            return super.getItem(position);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Log.v("ConvertView", String.valueOf(position));
            ViewHolder holder = null;
            // A new row inflates the layout and caches its name and check views in a ViewHolder
            // tag; a recycled row reuses them.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.ac_symphony_celdamuc, null);

                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.check = (ImageView) convertView.findViewById(R.id.check);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The avatar view is looked up on every call and loaded from the user part before the
            // '@', so "12345@host" gives "12345".
            holder.avatar_grup = (ImageView) convertView.findViewById(R.id.avatar_grups);
            String number = this.contactos.get(position).getRosterContact().getUser().split("@")[0];
            ChatFragment.putImage(number, holder.avatar_grup, true);
            final CeldaContactos contacto = this.contactos.get(position);
            holder.name.setText(contacto.getName());
            Log.e(THIS_FILE,"getView CheckBox: "+(holder.name.isSelected()?"true":"false")
                    +" "+contacto.getName()+" contacto.isSelected(): "+(contacto.isSelected()?"true":"false"));
            // The check image follows the cell's selected flag on every bind, so a recycled view
            // never keeps the previous row's mark.
            holder.check.setVisibility(contacto.isSelected()?View.VISIBLE:View.GONE);
            holder.name.setTag(contacto);

            return convertView;
        }
        private class ViewHolder {
            TextView name;
            ImageView check;
            ImageView avatar_grup;
        }
    }

    /**
     * Waits for the phone-book list off the UI thread, then builds the list in onPostExecute,
     * which runs on the UI thread.
     */
    public class AsyncTaskDisplayListView extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Polls once a second until the phone-book list exists or its load has ended; if
                // interrupted, it returns and the list is built with whatever is available.
                while(ContactsList.contacts_list==null && ChatFragment.cargandoContactos){
                    Log.e(THIS_FILE,"ciclo");
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            displayListView();
        }
    }
}
