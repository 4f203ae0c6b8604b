/*
 * Holds one allergy-intake record of three string fields on top of the shared fields of
 * SSSDataGroupBean, and tags itself as group type 1 when constructed. Setters store any value,
 * null included, but each getter replaces a stored null with an empty string and keeps it, so
 * reads never return null.
 */
package com.beltenex.allergylib.webservices.beans;

public class AllergyIntakeBean extends SSSDataGroupBean
{
	private String allergy_type 	= "";
	private String insect_allergy 	= "";	
	private String drug_allergy 	= "";	
	
	public AllergyIntakeBean()
	{
		super();
		super.setSSSDataGroupType(1);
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

	public String getInsect_allergy() 
	{
		if (insect_allergy == null) insect_allergy = "";
		return insect_allergy;
	}

	public void setInsect_allergy(String insect_allergy) 
	{
		this.insect_allergy = insect_allergy;
	}

	public String getDrug_allergy() 
	{
		if (drug_allergy == null) drug_allergy = "";
		return drug_allergy;
	}

	public void setDrug_allergy(String drug_allergy)
	{
		this.drug_allergy = drug_allergy;
	}

}
