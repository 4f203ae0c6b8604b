/*
 * Base for the record beans: it holds a deletion flag, client and remote ids, a timestamp and an
 * integer group type that each subclass sets in its constructor. String getters store back "" for
 * a null, so reads never return null.
 */
package com.beltenex.allergylib.webservices.beans;

public class SSSDataGroupBean 
{
	private boolean isDeleted 			= false;	
	private String client_id 			= "";
	private String remote_id 			= "";
	private String timeStamp 			= "";
	/**
	 * Stays -1 on a bare instance; among the subclasses shown the values are 1, 2, 3, 6, 7, 8 and
	 * 9, each used once.
	 */
	private int dataGroupType 			= -1;	
	
	public SSSDataGroupBean(){ super();}
	
	public int getSSSDataGroupType() 
	{
		return dataGroupType; 
	}

	public void setSSSDataGroupType(int dataGroupType) 
	{
		this.dataGroupType = dataGroupType;
	}
	
	public String getClient_id() 
	{
		if (client_id == null) client_id = "";
		return client_id; 
	}

	public void setClient_id(String client_id)
	{
		this.client_id = client_id;
	}

	public String getRemote_id() 
	{
		if (remote_id == null) remote_id = "";
		return remote_id; 
	}

	public void setRemote_id(String remote_id)
	{
		this.remote_id = remote_id;
	}
	
	public String getTimeStamp() 
	{
		if (timeStamp == null) timeStamp = "";
		return timeStamp; 
	}

	public void setTimeStamp(String timeStamp) 
	{
		this.timeStamp = timeStamp;
	}	

	public boolean isDeleted() 
	{
		return isDeleted; 
	}

	public void setDeleted(boolean isDeleted)
	{
		this.isDeleted = isDeleted;
	}	
}
