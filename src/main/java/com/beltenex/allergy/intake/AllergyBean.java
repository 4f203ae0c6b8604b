/*
 * Holds one allergy record's values as plain strings through getter and setter pairs, with no
 * checks or conversion on any value.
 */
package com.beltenex.allergy.intake;

public class AllergyBean
{

	/**
	 * Every field starts as an empty string, so a getter returns "" rather than null until its
	 * setter runs, and setters store whatever they receive, null included.
	 */
	private String allergyID = "";
	private String parentID = "";
	private String type = "";
	private String watchable = "";
	private String subTitle = "";
	private String displayOrder = "";
	
	public String getAllergyID()
	{
		return allergyID;
	}
	public void setAllergyID(String value)
	{
		allergyID = value;
	}
	
	public String getParentID()
	{
		return parentID;
	}
	public void setParentID(String value)
	{
		parentID = value;
	}
	
	public String getType()
	{
		return type;
	}
	/**
	 * Stores the value that getType returns.
	 */
	public void setTypeID(String value)
	{
		type = value;
	}
	
	
	public String getWatchable()
	{
		return watchable;
	}
	public void setWatchable(String value)
	{
		watchable = value;
	}
	
	public String getSubTitle()
	{
		return subTitle;
	}
	public void setSubTitle(String value)
	{
		subTitle = value;
	}
	
	public String getDisplayOrder()
	{
		return displayOrder;
	}
	public void setDisplayOrder(String value)
	{
		displayOrder = value;
	}
}
