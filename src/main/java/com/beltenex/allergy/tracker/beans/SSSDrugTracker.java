/*
 * Holds one drug-tracking record as private string fields plus a deleted flag, read and written
 * through plain getters and setters with no checks or conversion.
 */
package com.beltenex.allergy.tracker.beans;

public class SSSDrugTracker {

	private String mClientID;
	private String mRemoteID;
	private String mTimeStamp;
	private String mEntryDate;
	private String mSource;
	private String mDrugID;
	private String mDrugName;
	/**
	 * Starts false, because the constructor leaves it at the Java default.
	 */
	private boolean mIsDeleted;

	/**
	 * Sets every string field to an empty string, so a getter returns "" instead of null until a
	 * setter stores null.
	 */
	public SSSDrugTracker() {

		mClientID = "";
		mRemoteID = "";
		mTimeStamp = "";
		mEntryDate = "";
		mSource = "";
		mDrugID = "";
		mDrugName = "";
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
	
	public void setEntryDate(String mEntryDate) {
		this.mEntryDate = mEntryDate;
	}
	
	public String getSource() {
		return mSource;
	}
	
	public void setSource(String mSource) {
		this.mSource = mSource;
	}

	public String getDrugID() {
		return mDrugID;
	}

	public void setDrugID(String mDrugID) {
		this.mDrugID = mDrugID;
	}

	public String getDrugName() {
		return mDrugName;
	}
	
	public void setDrugName(String mDrugName) {
		this.mDrugName = mDrugName;
	}
	
	/**
	 * Reads the flag that setIsDeleted writes; the two names differ, so callers must pair them by
	 * hand.
	 */
	public boolean ismIsDeleted() {
		return mIsDeleted;
	}

	public void setIsDeleted(boolean mIsDeleted) {
		this.mIsDeleted = mIsDeleted;
	}

}
