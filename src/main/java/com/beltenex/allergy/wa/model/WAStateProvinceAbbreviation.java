/*
 * Loads a plist asset that maps display names to abbreviations and answers lookups from one lazily
 * built static instance. That instance parses StateProvinceAbbreviations.plist with SAX and acts
 * as its own content handler: each key element sets lastKey, and the next string element stores
 * its text under that key. A lookup that misses returns the name it was given.
 */
package com.beltenex.allergy.wa.model;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class WAStateProvinceAbbreviation extends DefaultHandler {
    // Map<DisplayName, Abbreviation>
    private Map<String, String> dictionary;
    /**
     * True only between the start and end of a key or string element, so text inside other plist
     * elements is ignored.
     */
    private boolean inKeyOrString = false;
    private String lastKey;
    /**
     * Collects the current element's text; SAX may deliver it in several chunks, so it is appended
     * to rather than replaced.
     */
    private StringBuffer elementContent;
    private static WAStateProvinceAbbreviation instance;

    /**
     *
     * @param context Context of application.
     * @param displayName Display name (i.e), Alabama or American Samoa.
     * @return If the name is found, then abbreviation, else, name.
     */
    public static String getAbbreviation(Context context, String displayName) {
        // The instance is cached even when initialize throws, so a failed load is not retried;
        // later lookups then return the name unchanged unless a dictionary was partly built before
        // the failure.
        if (instance == null) {
            instance = new WAStateProvinceAbbreviation();
            try {
                instance.initialize(context);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String result = null;
        if (instance.dictionary != null) {
            // Only upper-case keys can match, e.g. Alabama is looked up as ALABAMA; a null
            // displayName throws NullPointerException here.
            result = instance.dictionary.get(displayName.toUpperCase());
        }

        if (result == null) {
            result = displayName;
        }

        return result;
    }

    /**
     * Should only be called for initialization.
     * @param context Context of application.
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    private void initialize(Context context) throws ParserConfigurationException, SAXException, IOException {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser fill localName, which the element callbacks
        // compare; without it localName can be empty.
        spf.setNamespaceAware(true);
        SAXParser saxParser = spf.newSAXParser();
        XMLReader xmlReader = saxParser.getXMLReader();
        xmlReader.setContentHandler(this);
        InputStream inputStream = context.getAssets().open("StateProvinceAbbreviations.plist");
        try {
            InputSource source = new InputSource(inputStream);
            xmlReader.parse(source);
        } finally {
            // Closes the asset stream whether parsing succeeds or throws.
            inputStream.close();
        }
    }

    @Override
    public void startDocument() throws SAXException {
        // Each parse starts from a new map.
        dictionary = new HashMap<String, String>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equals("key") || localName.equals("string")) {
            elementContent = new StringBuffer();
            inKeyOrString = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equals("key")) {
            lastKey = elementContent.toString();
            inKeyOrString = false;
        }
        if (localName.equals("string")) {
            // Pairs this string with the key read just before it, since plist dictionaries
            // alternate key and value; a string with no preceding key is stored under null.
            dictionary.put(lastKey, elementContent.toString());
            inKeyOrString = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (inKeyOrString) {
            elementContent.append(new String(ch, start, length));
        }
    }
}
