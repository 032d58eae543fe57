/*
 * Builds the chat list from MessageManager's active chats, sorted with ChatComparator, each
 * matched to its roster contact. The list refreshes on resume and on every chat change reported
 * between onResume and onPause. When the view is created it also makes sure the company contacts
 * are loaded once into ContactsList, in the background, then starts the avatar download for that
 * list once. The static flag and the last list used for avatars are shared by every instance of
 * this fragment. putImage is static so that other screens can show avatars the same way.
 */
package com.torrotra.ui.slide.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dorrotro.android.data.account.StatusMode;
import com.dorrotro.android.data.message.AbstractChat;
import com.dorrotro.android.data.message.MessageManager;
import com.dorrotro.android.data.message.OnChatChangedListener;
import com.dorrotro.android.data.roster.AbstractContact;
import com.dorrotro.android.data.roster.RosterContact;
import com.dorrotro.android.data.roster.RosterManager;
import com.dorrotro.android.ui.ChatViewer;
import com.dorrotro.android.ui.adapter.ChatComparator;
import com.dorrotro.android.ui.adapter.ChatContactInflater;
import com.garderix.m5f.SymphonyMobile.R;
import com.torrotra.ui.contacts.CallLogsEntryAndContactsManager;
import com.torrotra.ui.contacts.Contact;
import com.torrotra.ui.contacts.ContactsList;
import com.torrotra.ui.settings.DownloadAvatar;
import com.torrotra.ui.slide.SlideSymphony;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The chat row's screen: the account's chats, newest first, and the ways to start a chat, a group
 * and a broadcast list. It loads the company contacts the selection screens use.
 */
public class ChatFragment extends Fragment implements OnChatChangedListener {

    /** True while the company contacts load. */
    public static boolean cargandoContactos;

    /** The contacts list whose avatars were downloaded last. */
    private static ArrayList<Contact> avatarsOf;

    private ListView list;
    private View empty;

    /**
     * Shows a contact's avatar from the avatar folder (DownloadAvatar fills it); without one, the
     * default picture when withDefault.
     */
    public static void putImage(String number, ImageView target, boolean withDefault) {
        // Avatars are stored as the number plus .jpg under the app's external avatars folder.
        File avatar = new File(target.getContext().getExternalFilesDir("avatars"), number + ".jpg");
        // length() is 0 both for a missing file and for an empty one, so both fall through to the
        // default picture or to no change.
        if (avatar.length() > 0) {
            target.setImageBitmap(BitmapFactory.decodeFile(avatar.getPath()));
        } else if (withDefault) {
            target.setImageResource(R.drawable.contact_default);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_fragment, container, false);
        list = view.findViewById(R.id.chat_list);
        // The empty view is shown and hidden by hand at the end of showChats, not attached to the
        // ListView.
        empty = view.findViewById(android.R.id.empty);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                AbstractContact contact = (AbstractContact) parent.getItemAtPosition(position);
                startActivity(ChatViewer.createIntent(getActivity(), contact.getAccount(), contact.getUser()));
            }
        });
        // The three buttons open the chat, group and broadcast selection screens, which use the
        // contacts that loadContacts fetches.
        start(view, R.id.new_chat, SelectChat.class);
        start(view, R.id.new_group, MUCSymphony.class);
        start(view, R.id.new_broadcast, DifusionSymphony.class);
        // Runs every time the view is created; the static state inside keeps it to one network
        // load and one avatar download per list.
        loadContacts();
        return view;
    }

    private void start(View view, int button, final Class<?> screen) {
        view.findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), screen));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener lives only between onResume and onPause; the showChats call picks up any
        // change made while the screen was paused.
        MessageManager.getInstance().addOnChatChangedListener(this);
        showChats();
    }

    @Override
    public void onPause() {
        MessageManager.getInstance().removeOnChatChangedListener(this);
        super.onPause();
    }

    @Override
    public void onChatChanged(String account, String user) {
        Activity activity = getActivity();
        if (activity != null) {
            // Change notices can come from any thread, and notices that arrive after the fragment
            // has left its activity are dropped.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showChats();
                }
            });
        }
    }

    private void showChats() {
        // Sorts a copy, so the collection MessageManager returns is left in its own order.
        List<AbstractChat> chats = new ArrayList<>(MessageManager.getInstance().getActiveChats());
        Collections.sort(chats, ChatComparator.CHAT_COMPARATOR);
        Collection<RosterContact> roster = RosterManager.getInstance().getContacts();
        final List<AbstractContact> contacts = new ArrayList<>();
        for (AbstractChat chat : chats) {
            // contacts follows the sorted chat order one for one, so row n is chat n.
            contacts.add(contactOf(chat, roster));
        }
        final ChatContactInflater inflater = new ChatContactInflater(getActivity());
        ArrayAdapter<AbstractContact> adapter = new ArrayAdapter<AbstractContact>(getActivity(), R.layout.chat_item, contacts) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                // Recycled rows are reused, and every field is set again below, avatar included.
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.chat_item, parent, false);
                }
                inflater.getView(row, getItem(position));
                // The avatar file name is the part of the user address before the @, so 5512@host
                // looks for 5512.jpg.
                putImage(getItem(position).getUser().split("@")[0], (ImageView) row.findViewById(R.id.avatar), true);
                return row;
            }
        };
        // The shared adapter is replaced on every refresh with the one just built.
        SlideSymphony.contactListAdapter = adapter;
        list.setAdapter(adapter);
        empty.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The roster's contact of a chat, or a contact made from the chat's address (a room too). */
    private static AbstractContact contactOf(AbstractChat chat, Collection<RosterContact> roster) {
        for (RosterContact contact : roster) {
            // A roster contact matches only when both the account and the user are the same as the
            // chat's.
            if (contact.getAccount().equals(chat.getAccount()) && contact.getUser().equals(chat.getUser())) {
                return contact;
            }
        }
        // Chats with no roster entry, rooms among them, show with no name and as unavailable.
        return new RosterContact(chat.getAccount(), chat.getUser(), null, StatusMode.unavailable);
    }

    /**
     * Loads the company contacts for the selection screens, unless another screen has, then the
     * contacts' avatars.
     */
    private void loadContacts() {
        SharedPreferences sp = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        // The user name is trimmed and the password is not; both are "" when nothing is stored.
        final String user = sp.getString("user", "").trim(), pass = sp.getString("pass", "");
        final Activity activity = getActivity();
        // A list already loaded by another screen skips the network fetch and goes straight to the
        // avatars.
        if (ContactsList.contacts_list != null) {
            downloadAvatars(activity, ContactsList.contacts_list, user, pass);
            return;
        }
        // The static flag stops a second load from starting while one runs; it is set and cleared
        // on the main thread only.
        if (cargandoContactos) {
            return;
        }
        cargandoContactos = true;
        new AsyncTask<Void, Void, ArrayList<Contact>>() {
            @Override
            protected ArrayList<Contact> doInBackground(Void... params) {
                return CallLogsEntryAndContactsManager.getContacts(user, pass, "YOUR_PROV_USER", "YOUR_PROV_PASSWORD", "");
            }

            @Override
            protected void onPostExecute(ArrayList<Contact> contacts) {
                // The result is stored and the flag cleared even when the load returns null, so a
                // later view creation tries again.
                ContactsList.setContatcList(contacts);
                cargandoContactos = false;
                if (contacts != null) {
                    downloadAvatars(activity, contacts, user, pass);
                }
            }
        }.execute();
    }

    /** Downloads the avatars of a contacts list once, whichever screen loaded the list. */
    private static void downloadAvatars(Activity activity, ArrayList<Contact> contacts, String user, String pass) {
        // Compared by reference: the same list object is skipped, but a new list with the same
        // entries downloads again.
        if (contacts == avatarsOf) {
            return;
        }
        avatarsOf = contacts;
        ArrayList<String> numbers = new ArrayList<>();
        for (Contact contact : contacts) {
            numbers.add(contact.getNumber_cel());
        }
        // The avatars are asked for by each contact's mobile number, with the account login as the
        // credentials.
        new DownloadAvatar(numbers, activity).execute(user, pass);
    }
}
