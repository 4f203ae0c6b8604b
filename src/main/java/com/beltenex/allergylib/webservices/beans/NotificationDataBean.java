/*
 * Plain holder for one allergy notification setting: an allergy type code, a name, an on/off flag,
 * the chosen alert level and the highest level allowed. Nothing here keeps alertLevel within
 * maxAlertLevel; fields start at Java defaults of 0, false and null, so getNotificationName
 * returns null until it is set.
 */
package com.beltenex.allergylib.webservices.beans;

/**
 * Purpose : Represents the bean for allergy notification
 */
public class NotificationDataBean {
	
	private int allergyType;
	private String notificationName;
	private boolean alertOn;
	private int alertLevel;
	private int maxAlertLevel;
	
	public int getAllergyType() 
	{
		return allergyType;
	}
	
	public void setAllergyType(int allergyType) 
	{
		this.allergyType = allergyType;
	}
	
	public String getNotificationName() 
	{
		return notificationName;
	}
	
	public void setNotificationName(String notificationName) 
	{
		this.notificationName = notificationName;
	}
	
	public boolean isAlertOn() 
	{
		return alertOn;
	}
	
	public void setAlertOn(boolean alertOn) 
	{
		this.alertOn = alertOn;
	}
	
	public int getAlertLevel() 
	{
		return alertLevel;
	}
	
	public void setAlertLevel(int alertLevel) 
	{
		this.alertLevel = alertLevel;
	}

	public int getMaxAlertLevel() 
	{
		return maxAlertLevel;
	}

	public void setMaxAlertLevel(int maxAlertLevel) 
	{
		this.maxAlertLevel = maxAlertLevel;
	}
	
}
