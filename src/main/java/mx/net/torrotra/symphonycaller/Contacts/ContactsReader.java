/*
 * Flattens a contacts cursor into a list with one Contact per phone number: for each contact row
 * it runs a second query over phone data rows filtered by that contact's id, adding an entry per
 * number. A contact with no number adds nothing; a null cursor gives an empty list.
 */
package mx.net.torrotra.symphonycaller.Contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * Reads the phone book: one contact a phone number, from a cursor over ContactsContract.Contacts.
 */
public final class ContactsReader {

    private ContactsReader() {
    }

    public static ArrayList<Contact> readFromCursor(Context context, Cursor cursor) {
        ArrayList<Contact> contacts = new ArrayList<>();
        if (cursor == null) {
            return contacts;
        }
        try {
            while (cursor.moveToNext()) {
                // The cursor must include the id and display name columns, or this throws.
                String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);
                if (phones == null) {
                    continue;
                }
                while (phones.moveToNext()) {
                    contacts.add(new Contact(id, name, phones.getString(0)));
                }
                phones.close();
            }
        } finally {
            // Closes the caller's cursor even when a read throws.
            cursor.close();
        }
        return contacts;
    }
}
