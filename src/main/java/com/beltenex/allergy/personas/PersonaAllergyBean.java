/*
 * Holds one persona's allergy record: ids, selected allergy ids, location, zip and timestamp. The
 * string and list getters, except those for timestamp and zip, replace a null field with an empty
 * value and store it. Callers therefore never get null from them, and repeated calls return the
 * same list. Setters store what they are given, including null.
 */
package com.beltenex.allergy.personas;

import java.util.ArrayList;

public class PersonaAllergyBean {
	private String clientID="";
	private String remoteID="";
	/**
	 * Starts at -1 rather than 0 when no value has been set.
	 */
	private int allergyIDIntValue= -1;
	private String personaID="";
	/**
	 * The list getters return this field itself, so changes a caller makes to the returned list
	 * change the bean.
	 */
	private ArrayList<String> allergyID = new ArrayList<String>();
	private String timeStamp="";
	private ArrayList<String> parentSelectedIds = new ArrayList<String>();
	private String selectedLocation ="";
	private String allergyStringValue = "";
	private String zipCode = "";
	
	
	public String getSelectedLocation() 
	{
	    if(null == selectedLocation)
	    {
	        this.selectedLocation = "";
	    }
		return selectedLocation;
	}
	public void setSelectedLocation(String selectedLocation)
	{
		this.selectedLocation = selectedLocation;
	}
	
	
	public String getAllergyStringValue() 
	{
	    if(null == allergyStringValue)
        {
            this.allergyStringValue = "";
        }
		return allergyStringValue;
	}
	public void setAllergyStringValue(String allergyStringValue)
	{
		this.allergyStringValue = allergyStringValue;
	}

	public String getClientID() {
	    if(null == clientID)
	    {
	        this.clientID = "";
	    }
		return clientID;
	}
	public void setClientID(String clientID) {
		this.clientID = clientID;
	}
	public String getRemoteID() {
	    if(null == remoteID)
        {
            this.remoteID = "";
        }
		return remoteID;
	}
	public void setRemoteID(String remoteID) {
		this.remoteID = remoteID;
	}
	public int getAllergyIDIntValue() 
	{
		return allergyIDIntValue;
	}
	public void setAllergyIDIntValue(int allergyIDIntValue)
	{
		this.allergyIDIntValue = allergyIDIntValue;
	}
	public String getPersonaID() 
	{
	    if(null == personaID)
        {
            this.personaID = "";
        }
		return personaID;
	}
	public void setPersonaID(String personaID)
	{
		this.personaID = personaID;
	}
	public ArrayList<String> getAllergyID()
	{
	    if(null == allergyID)
        {
	        this.allergyID = new ArrayList<String>();
        }
		return allergyID;
	}
	public void setAllergyID(ArrayList<String> allergyID)
	{
		this.allergyID = allergyID;
	}
	public ArrayList<String> getParentSelectedIds() 
	{
	    if(null == parentSelectedIds)
        {
            this.parentSelectedIds = new ArrayList<String>();
        }
		return parentSelectedIds;
	}
	public void setParentSelectedIds(ArrayList<String> parentSelectedIds) 
	{
		this.parentSelectedIds = parentSelectedIds;
	}
	public String getTimeStamp() 
	{
		// No null replacement here; a timestamp set to null is returned as null.
		return timeStamp;
	}
	public void setTimeStamp(String timeStamp) 
	{
		this.timeStamp = timeStamp;
	}

    /**
     * @return the zipCode
     */
    public String getZipCode()
    {
        // Returns null if set to null, unlike the location getter.
        return zipCode;
    }

    /**
     * @param zipCode the zipCode to set
     */
    public void setZipCode(String zipCode)
    {
        this.zipCode = zipCode;
    }
	
}
