/*
 * Holds one phone book entry as three fixed strings: contact id, display name and a single phone
 * number, so a contact with two numbers becomes two of these.
 */
package mx.net.torrotra.symphonycaller.Contacts;

/**
 * A phone book contact with a phone number.
 */
public class Contact {

    private final String contactID;
    private final String name;
    private final String number;

    public Contact(String contactID, String name, String number) {
        this.contactID = contactID;
        this.name = name;
        this.number = number;
    }

    public String getContactID() {
        return contactID;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
