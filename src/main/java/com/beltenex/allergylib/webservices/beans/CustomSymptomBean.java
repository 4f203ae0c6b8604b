/*
 * Holds one custom-symptom entry of entry date, symptom name, symptom id and source strings on top
 * of the shared fields of SSSDataGroupBean, tagged as group type 9. SymptomTrackerBean has the
 * same four fields with type 7, so only the type number tells them apart. Getters return "" in
 * place of null.
 */
package com.beltenex.allergylib.webservices.beans;

public class CustomSymptomBean extends SSSDataGroupBean
{
	private String entrydate 	= "";
	private String sym_name 	= "";	
	private String sym_id 		= "";	
	private String source 		= "";	
	
	public CustomSymptomBean()
	{
		super();
		super.setSSSDataGroupType(9);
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

	public String getSym_name() 
	{
		if (sym_name == null) sym_name = "";
		return sym_name;
	}

	public void setSym_name(String sym_name)
	{
		this.sym_name = sym_name;
	}

	public String getSym_id() 
	{
		if (sym_id == null) sym_id = "";
		return sym_id;
	}

	public void setSym_id(String sym_id)
	{
		this.sym_id = sym_id;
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
		
}
