package com.beltenex.allergy.tracker.parsers;

import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that maps each city element's name attribute to its code attribute in a TreeMap,
 * so getCityStateList returns the pairs sorted by city name.
 */
public class CityStateListParser extends DefaultHandler {
	private TreeMap<String , String> mCityStateList;
	
	public CityStateListParser ()
	{
		mCityStateList = new TreeMap<String, String>();
	}
	
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
	}

	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException
	{
		if(qName.equalsIgnoreCase("city")) {
			if (attributes != null && attributes.getLength() > 0) {
				String city =attributes.getValue("name");
				String state =attributes.getValue("code");
				// Skips a city whose name or code is missing or blank; a repeated city name
				// overwrites the earlier code, so the last one wins.
				if (city != null && !city.trim().equals("") && state != null && !state.trim().equals(""))
					mCityStateList.put(city, state);
			}	
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// Needs no work on closing tags, since each pair is stored at its opening tag.
		if(qName.equalsIgnoreCase("city"))
		{	
		}
	}
	
	public TreeMap<String , String> getCityStateList() {
		return mCityStateList;
	}
}
