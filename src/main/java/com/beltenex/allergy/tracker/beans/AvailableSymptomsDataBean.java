/*
 * A plain mutable bean with no logic: a string id and name plus two int status flags, each read
 * and written only through its own getter and setter.
 */
package com.beltenex.allergy.tracker.beans;

/**
 * One symptom the user can track. The status values are 1 for yes and 0 for no.
 */
public class AvailableSymptomsDataBean {

	private String mSymptomId;
	private String mSymptomName;
	/**
	 * Both int statuses start at 0, and the strings start at null, until a setter runs.
	 */
	private int mCustomStatus;
	private int mSelectedStatus;

	public String getSymptomId() {
		return mSymptomId;
	}

	public void setSymptomId(String mSymptomId) {
		this.mSymptomId = mSymptomId;
	}

	public String getSymptomName() {
		return mSymptomName;
	}

	public void setSymptomName(String mSymptomName) {
		this.mSymptomName = mSymptomName;
	}

	public int getCustomStatus() {
		return mCustomStatus;
	}

	public void setCustomStatus(int mCustomStatus) {
		this.mCustomStatus = mCustomStatus;
	}

	public int getSelectedStatus() {
		return mSelectedStatus;
	}

	public void setSelectedStatus(int mSelectedStatus) {
		this.mSelectedStatus = mSelectedStatus;
	}
}
