/*
 * Holds one tracker entry of entry date, wellbeing, zip code, notes and allergy index meta, all
 * kept as strings, on top of the shared fields of SSSDataGroupBean. The constructor tags it as
 * group type 2.
 */
package com.beltenex.allergylib.webservices.beans;

public class AllergyTrackerBean extends SSSDataGroupBean
{
	private String entry_date 			= "";
	private String wellbeing 			= "";	
	private String zipcode 				= "";	
	private String notes 				= "";	
	private String allergy_index_meta 	= "";	
	
	public AllergyTrackerBean()
	{
		super();
		super.setSSSDataGroupType(2);
	}

	/**
	 * Like every getter in this class, this one swaps a stored null for an empty string and writes
	 * it back, so a null passed to the setter later reads as "".
	 */
	public String getEntry_date() 
	{
		if (entry_date == null) entry_date = "";
		return entry_date;
	}

	public void setEntry_date(String entry_date)
	{
		this.entry_date = entry_date;
	}

	public String getWellbeing() 
	{
		if (wellbeing == null) wellbeing = "";
		return wellbeing;
	}

	public void setWellbeing(String wellbeing)
	{
		this.wellbeing = wellbeing;
	}
	
	public String getZipcode() 
	{
		if (zipcode == null) zipcode = "";
		return zipcode;
	}

	public void setZipcode(String zipcode)
	{
		this.zipcode = zipcode;
	}

	public String getNotes()
	{
		if (notes == null) notes = "";
		return notes;
	}

	public void setNotes(String notes) 
	{
		this.notes = notes;
	}

	public String getAllergy_index_meta() 
	{
		if (allergy_index_meta == null) allergy_index_meta = "";
		return allergy_index_meta;
	}

	public void setAllergy_index_meta(String allergy_index_meta)
	{
		this.allergy_index_meta = allergy_index_meta;
	}
}
