/*
 * Plain holder for one watched location of a persona: local row id, client and remote ids, allergy
 * id, zip, city and state text, threshold and timestamp. Accessors copy values in and out with no
 * checks; unset strings are null, and _id and timestamp start at 0.
 */
package com.beltenex.allergy.personas;

public class PersonaWatchBean 
{
	private int _id;
	private String clientId;
	private String personaId;
	/**
	 * Allergy id and threshold are held as strings, so any parsing to numbers is left to the
	 * caller.
	 */
	private String allergyId;
	private String zip;
	private String threshold;
	private String cityState;
	private String remoteId;
	private long timestamp;
	
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public String getPersonaId() {
		return personaId;
	}
	public void setPersonaId(String personaId) {
		this.personaId = personaId;
	}
	public String getAllergyId() 
	{
		return allergyId;
	}
	public void setAllergyId(String allergyId)
	{
		this.allergyId = allergyId;
	}
	public String getZip() {
		return zip;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}
	public String getThreshold() {
		return threshold;
	}
	public void setThreshold(String threshold) {
		this.threshold = threshold;
	}
	public String getCityState() 
	{
		return cityState;
	}
	public void setCityState(String cityState)
	{
		this.cityState = cityState;
	}
    public String getRemoteId() {
        return remoteId;
    }
    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }
    public long getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
