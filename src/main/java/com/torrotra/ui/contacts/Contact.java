/*
 * Holds one contact's id, display name, internal and cell numbers, presence value and an attached
 * roster contact, with getters, setters and a copy constructor.
 */
package com.torrotra.ui.contacts;

import com.dorrotro.android.data.roster.RosterContact;

public class Contact {

	/*
	 * Class Definition Defines Symphony's contact object
	 */

	// Attributes
	private String name;
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String contactID;
	private String number;// Internal number InterApp
	private String number_cel;// Cell phone number
	private int presence = 0;
	private RosterContact abstractContact;

	/**
	 * readContacts passes the reply key as id; presence starts at 0 and the roster contact at
	 * null.
	 */
	public Contact(String id, String name, String number, String number_cel) {
		this.contactID = id;
		this.name = name;
		this.number = number;
		this.number_cel = number_cel;
	}

	/**
	 * Copies every field, but the roster contact by reference, so both Contacts share the same
	 * RosterContact object.
	 */
	public Contact(Contact contact) {
		this.contactID = contact.getContactID();
		this.name = contact.getName();
		this.number = contact.getNumber();
		this.number_cel = contact.getNumber_cel();
		this.presence = contact.getPresence();
		this.abstractContact = contact.getAbstractContact();
	}

	// Get
	public String getContactID() {
		return this.contactID;
	}

	// Set
	public void setContactID(String id) {
		this.contactID = id;
	}

	public String getNumber() {
		return this.number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@Override
	public String toString() {
		// Leaves out the cell number, presence and roster contact.
		return "\n ContactID: " + this.getContactID() + "\n Name: "
				+ this.getName() + "\n Number: " + this.getNumber();
	}

	public String getNumber_cel() {
		return number_cel;
	}

	public void setNumber_cel(String number_cel) {
		this.number_cel = number_cel;
	}

	public int getPresence() {
		return presence;
	}

	public void setPresence(int presence) {
		this.presence = presence;
	}

	/**
	 * Appends the count to the name as text, e.g. "Ann" with 3 becomes "Ann3"; each call appends
	 * again.
	 */
	public void setNameMore(int cantidadChats) {
		this.name = this.name + cantidadChats;
	}

	public RosterContact getAbstractContact() {
		return abstractContact;
	}

	public void setAbstractContact(RosterContact abstractContact) {
		this.abstractContact = abstractContact;
	}

}
