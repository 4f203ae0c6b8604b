/*
 * Holds one drug-tracker entry of entry date, source, drug id and drug name strings on top of the
 * shared fields of SSSDataGroupBean, tagged as group type 8. MedicineCabinetBean has the same four
 * fields with type 6, so the type number is what separates them. Getters return "" in place of
 * null.
 */
package com.beltenex.allergylib.webservices.beans;

public class DrugTrackerBean extends SSSDataGroupBean
{
	private String entrydate 	= "";
	private String source 		= "";	
	private String drug_id 		= "";	
	private String drug_name 	= "";	
	
	public DrugTrackerBean()
	{
		super();
		super.setSSSDataGroupType(8);
	}

	public String getEntrydate() 
	{
		if (entrydate == null) entrydate = "";
		return entrydate;
	}

	public void setEntrydate(String entrydate)
	{
		this.entrydate = entrydate;
	}

	public String getSource() 
	{
		if (source == null) source = "";
		return source;
	}

	public void setSource(String source) 
	{
		this.source = source;
	}

	public String getDrug_id() 
	{
		if (drug_id == null) drug_id = "";
		return drug_id;
	}

	public void setDrug_id(String drug_id) 
	{
		this.drug_id = drug_id;
	}

	public String getDrug_name() 
	{
		if (drug_name == null) drug_name = "";
		return drug_name;
	}

	public void setDrug_name(String drug_name)
	{
		this.drug_name = drug_name;
	}	
		
}
