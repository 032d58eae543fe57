package com.torrotra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class XMLHandlerTest {

    private static Bundle parse(String xml) throws Exception {
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        XMLHandler handler = new XMLHandler();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));
        return handler.getBundle();
    }

    @Test
    public void provisioningDocumentFillsTheBundle() throws Exception {
        Bundle b = parse("<Config><USERNAME>5512345678</USERNAME><password>s1p</password>"
                + "<realm>corp.example</realm><AuthUsername>auth55</AuthUsername>"
                + "<DisplayName>Ana</DisplayName><VoicemailNumber>*97</VoicemailNumber>"
                + "<Proxy><Address>10.1.1.1</Address><Port>5060</Port></Proxy></Config>");
        assertEquals("5512345678", b.getString("sip_username"));
        assertEquals("s1p", b.getString("sip_pass"));
        assertEquals("corp.example", b.getString("REALM"));
        assertEquals("auth55", b.getString("AuthUsername"));
        assertEquals("Ana", b.getString("DisplayName"));
        assertEquals("*97", b.getString("VoicemailNumber"));
        assertEquals("10.1.1.1", b.getString("Address"));
        assertEquals("5060", b.getString("Port"));
    }

    @Test
    public void addressAndPortBeforeAnyProxyAreIgnored() throws Exception {
        Bundle b = parse("<Config><Address>1.2.3.4</Address><Port>1</Port><username>u</username></Config>");
        assertFalse(b.containsKey("Address"));
        assertFalse(b.containsKey("Port"));
        assertEquals("u", b.getString("sip_username"));
    }

    @Test
    public void eachElementKeepsAllItsTextAndOnlyItsOwn() throws Exception {
        Bundle b = parse("<Config><password>s1p&amp;2024</password><DisplayName></DisplayName>"
                + "<VoicemailNumber>*86</VoicemailNumber><realm>Ruiz &amp; Cia</realm></Config>");
        assertEquals("s1p&2024", b.getString("sip_pass"));
        assertEquals("Ruiz & Cia", b.getString("REALM"));
        assertFalse(b.containsKey("DisplayName"));
        assertEquals("*86", b.getString("VoicemailNumber"));
    }
}
