/*
 * SAX handler that turns each location element into a LocationDetails object, read entirely from
 * the element's attributes, and collects them in document order. startElement builds the object
 * and derives its zip code, endElement appends it to the list, and getLocationsList returns that
 * list after parsing. Element text is ignored.
 */
package com.beltenex.allergylib.webservices.handlers;

import com.beltenex.allergylib.webservices.beans.LocationDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LocationsXmlHandler extends DefaultHandler
{

	private List<LocationDetails> locationsList = new ArrayList<LocationDetails>();
	private LocationDetails location;
	
	public LocationsXmlHandler()
	{
		locationsList = new ArrayList<LocationDetails>();
	}

	public List<LocationDetails> getLocationsList() {
		return locationsList;
	}

	/**
	 * The body is empty because all data comes from attributes.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
        
        
    }

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException { 

			if (qName.equalsIgnoreCase("location")) {
				location = new LocationDetails();
				String zipcode = "";
				
				if(null != attributes && attributes.getLength() > 0)
				{
					location.setCity(attributes.getValue("city"));
					location.setCountry(attributes.getValue("country"));
					location.setCountryCode(attributes.getValue("countryCode"));
					location.setAdminArea(attributes.getValue("adminArea"));
					location.setLocation(attributes.getValue("location"));
					location.setPrimaryPostalCode(attributes.getValue("primaryPostalCode"));
					
					// The zip code comes from primaryPostalCode when that is non-blank. Otherwise
					// it is taken from the location attribute, but only when that text contains
					// postalCode.
					if(null != location.getPrimaryPostalCode() && !location.getPrimaryPostalCode().trim().equals(""))
					{
						zipcode = location.getPrimaryPostalCode();
						location.setZipCode(zipcode);
					}
					else
					{
						if(null != location.getLocation() && !location.getLocation().trim().equals(""))
						{
							zipcode = location.getLocation();
							
							if(zipcode.contains("postalCode"))
							{
								// The zip code follows the first ':' or '|' separator
								String[] str = Pattern.compile("[:|]").split(zipcode);
								
								// Example: a location of postalCode:12345 splits into postalCode
								// and 12345, so the zip is 12345; any text after a second
								// separator is dropped.
								zipcode = str[1];
								
								location.setZipCode(zipcode);
							}
						}
					}
				}
			}          
	}
	

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		 if (qName.equalsIgnoreCase("location")) {
			 // A location element without attributes is still added, with none of its fields set.
			 locationsList.add(location);
		 }
	}
	
}
