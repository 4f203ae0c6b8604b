package com.beltenex.allergy.tracker.parsers;

import com.beltenex.allergy.tracker.beans.AvailableSymptomsDataBean;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that turns each symptom element into an AvailableSymptomsDataBean and appends it
 * to a list in document order. startElement builds the bean and endElement adds it, so
 * getSymptomsDataList holds the full list only after parsing ends.
 */
public class AllergySymptomsParser extends DefaultHandler {
	private ArrayList<AvailableSymptomsDataBean> mSymptomsDataArrayList;	
	private AvailableSymptomsDataBean mTempSymptomsBean;
	
	public AllergySymptomsParser ()
	{
		mSymptomsDataArrayList =  new ArrayList<AvailableSymptomsDataBean>();
	}
	
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
	}

	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException
	{
		// The name match ignores case, so "Symptom" or "SYMPTOM" also counts.
		if(qName.equalsIgnoreCase("symptom")) {
			mTempSymptomsBean = new AvailableSymptomsDataBean();
			// With no attributes the bean is still made and added at the closing tag, but none of
			// its fields are set here.
			if (attributes != null && attributes.getLength() > 0) {
				// parseBoolean is true only for "true" in any case; a missing or other value gives
				// false, so the stored status is 0.
				boolean customStatus = Boolean.parseBoolean(attributes.getValue("customStatus"));
				mTempSymptomsBean.setCustomStatus(customStatus? 1:0);
				mTempSymptomsBean.setSymptomId(attributes.getValue("symptom_id"));
				// Every parsed symptom starts unselected.
				mTempSymptomsBean.setSelectedStatus(0);
				mTempSymptomsBean.setSymptomName(attributes.getValue("name"));
				
				
			}
		} 
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		if(qName.equalsIgnoreCase("symptom")) {
			// Adds the bean built at the latest opening symptom tag.
			mSymptomsDataArrayList.add(mTempSymptomsBean);
		}
	}
   
	public ArrayList<AvailableSymptomsDataBean> getSymptomsDataList() {
		return mSymptomsDataArrayList;
	}
}
