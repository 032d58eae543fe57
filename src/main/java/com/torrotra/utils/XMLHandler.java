/*
 * Collects SIP account settings from a SAX parse into one Bundle, which is read through getBundle
 * after parsing. startElement raises a flag for each wanted element, characters stores the
 * buffered text under that element's key, and endElement clears the flags. Tag names match without
 * regard to case, and a repeated element overwrites the earlier value.
 */
package com.torrotra.utils;

import android.os.Bundle;

import com.garderix.m5f.SymphonyMobile.SymphonyConstants;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler extends DefaultHandler implements SymphonyConstants {
	// Flags set when an element starts and cleared when it ends, so its text is stored under its key
	private boolean bUsername = false;
	private boolean bPassword = false;
	private boolean bRealm = false;
	/**
	 * endElement never clears this flag, so once a Proxy element has started, every later Address
	 * or Port element is captured.
	 */
	private boolean bproxy = false;
	private boolean bAddress = false;
	private boolean voiceMail = false;
	private boolean bAuthUser = false;
	private boolean bDisplay = false;
	
	private boolean bport = false;

	private Bundle bundle = new Bundle();
	private StringBuilder text = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// Clearing here keeps text from an earlier element out of this element's value.
		text.setLength(0);
		if (qName.equalsIgnoreCase("username")) {
			bUsername = true;
		}

		if (qName.equalsIgnoreCase("password")) {
			bPassword = true;
		}

		if (qName.equalsIgnoreCase("REALM")) {
			bRealm = true;
		}

		if (qName.equalsIgnoreCase("Proxy")) {
			bproxy = true;
		}

		if (qName.equalsIgnoreCase("Address")) {
			// Address and Port count only after a Proxy start tag; otherwise their flag stays
			// false.
			bAddress = (bproxy) ? true : false;
		}

		if (qName.equalsIgnoreCase("Port")) {
			bport = (bproxy) ? true : false;
	
		}

		if(qName.equalsIgnoreCase("VoicemailNumber")){
			voiceMail =true;
		}
		if(qName.equalsIgnoreCase("AuthUsername")){
			bAuthUser =true;
		}
		if(qName.equalsIgnoreCase("DisplayName")){
			bDisplay =true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		// SAX may split one text node across several calls, so the text read since the element
		// started is stored again after each call.
		String value = text.append(ch, start, length).toString();

		if (bUsername) {
			bundle.putString("sip_username", value);
		}

		if (bPassword) {
			bundle.putString("sip_pass", value);
		}

		if (bRealm) {
			bundle.putString("REALM", value);
		}

		if (bAddress) {
			bundle.putString("Address", value);
		}

		if (bport) {
			bundle.putString("Port", value);
		}

		if (bAuthUser) {
			bundle.putString("AuthUsername", value);
		}
		
		if (bDisplay) {
			bundle.putString("DisplayName", value);
		}
		if(voiceMail){
			bundle.putString("VoicemailNumber", value);
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Resets every flag except bproxy.
		bUsername = bPassword = bRealm = bAddress = bport = bAuthUser = bDisplay = voiceMail = false;
	}

	/**
	 * The handler never replaces or clears this Bundle, so reusing the handler adds to the same
	 * values.
	 */
	public Bundle getBundle() {
		return bundle;
	}

}
