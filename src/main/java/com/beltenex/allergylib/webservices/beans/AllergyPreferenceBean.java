/*
 * Holds one allergy-preference record of type, threshold, zip and city-state strings on top of the
 * shared fields of SSSDataGroupBean, and tags itself as group type 3 when constructed. Setters
 * store whatever they get, null included; each getter turns a stored null into an empty string and
 * saves that back, so callers never read null.
 */
package com.beltenex.allergylib.webservices.beans;

public class AllergyPreferenceBean extends SSSDataGroupBean
{
	private String allergy_type 		= "";
	private String allergy_threshold	= "";	
	private String allergy_zip 			= "";	
	private String city_state 			= "";
	
	public AllergyPreferenceBean()
	{
		super();
		super.setSSSDataGroupType(3);
	}

	public String getAllergy_type()
	{
		if (allergy_type == null) allergy_type = "";
		return allergy_type;
	}

	public void setAllergy_type(String allergy_type) 
	{
		this.allergy_type = allergy_type;
	}

	public String getAllergy_threshold()
	{
		if (allergy_threshold == null) allergy_threshold = "";
		return allergy_threshold;
	}

	public void setAllergy_threshold(String allergy_threshold) 
	{
		this.allergy_threshold = allergy_threshold;
	}

	public String getAllergy_zip() 
	{
		if (allergy_zip == null) allergy_zip = "";
		return allergy_zip;
	}

	public void setAllergy_zip(String allergy_zip)
	{
		this.allergy_zip = allergy_zip;
	}

	public String getCity_state() 
	{
		if (city_state == null) city_state = "";
		return city_state;
	}

	public void setCity_state(String city_state)
	{
		this.city_state = city_state;
	}
}
