/*
 * Pairs a roster contact with a selected flag for the contact-picking list, where taps flip the
 * flag and sending reads it.
 */
package com.torrotra.ui.slide.chat;

import com.dorrotro.android.data.roster.RosterContact;

public class CeldaContactos {
	private RosterContact rosterContact;
	boolean selected = false;
	
	/**
	 * Copies the flag but shares the same RosterContact object.
	 */
	public CeldaContactos(CeldaContactos celda){
		this.selected = celda.isSelected();
		this.rosterContact = celda.getRosterContact();
	}
	
	public CeldaContactos(RosterContact rc, boolean selected) {
		// Renames the passed contact itself, so "a_b_c" becomes "a b c"; a null name throws here.
		rc.setName(rc.getName().replace("_", " "));
		this.rosterContact = rc;
		this.selected = selected;
	}


	public RosterContact getRosterContact() {
		return rosterContact;
	}
	
	public String getName(){
		return rosterContact.getName();
	}
	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
