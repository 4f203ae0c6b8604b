/*
 * Holds one medicine-cabinet entry as seven private string fields, with plain getters and setters
 * and no deleted flag, validation or conversion.
 */
package com.beltenex.allergy.tracker.beans;

public class SSSMedCabinetBean {

	private String mClientID;
	private String mRemoteID;
	private String mTimeStamp;
	private String mEntryDate;
	private String mSource;
	private String mDrugID;
	private String mDrugName;

	/**
	 * Sets all seven fields to empty strings, so a getter returns "" instead of null until a
	 * setter stores null.
	 */
	public SSSMedCabinetBean() {

		mClientID= "";
		mRemoteID = "";
		mTimeStamp= "";
		mEntryDate= "";
		mSource = "";
		mDrugID = "";
		mDrugName= "";
	}

	public String getClientID() {
		return mClientID;
	}

	public void setClientID(String mClientID) {
		this.mClientID = mClientID;
	}

	public String getRemoteID() {
		return mRemoteID;
	}

	public void setRemoteID(String mRemoteID) {
		this.mRemoteID = mRemoteID;
	}

	public String getTimeStamp() {
		return mTimeStamp;
	}

	public void setTimeStamp(String mTimeStamp) {
		this.mTimeStamp = mTimeStamp;
	}

	public String getEntryDate() {
		return mEntryDate;
	}
	
	/**
	 * Stores the value as the entry date, whatever the parameter is called; the setters below
	 * likewise store their mValue argument in the field their name gives.
	 */
	public void setEntryDate(String mEntryValue) {
		this.mEntryDate = mEntryValue;
	}
	
	public String getSource() {
		return mSource;
	}
	
	public void setSource(String mValue) {
		this.mSource = mValue;
	}

	public String getDrugID() {
		return mDrugID;
	}

	public void setDrugID(String mValue) {
		this.mDrugID = mValue;
	}

	public String getDrugName() {
		return mDrugName;
	}
	
	public void setDrugName(String mValue) {
		this.mDrugName = mValue;
	}
}
