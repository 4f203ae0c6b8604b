package com.beltenex.allergy.tracker.beans;

import java.util.ArrayList;

/**
 * Holds one entry for the summary view. No field is initialised, so every String and list reads
 * null and moodValue reads 0 until a setter runs.
 */
public class AllergySummaryDataBean {
	String displayDate;
	int moodValue;
	ArrayList<String> arrSymptoms;
	ArrayList<String> arrMedications;
	String note;
	String zip;
	
	/**
	 * @return the displayDate
	 */
	public String getDisplayDate() {
		return displayDate;
	}
	/**
	 * @param displayDate the displayDate to set
	 */
	public void setDisplayDate(String displayDate) {
		this.displayDate = displayDate;
	}
	/**
	 * @return the moodValue
	 */
	public int getMoodValue() {
		return moodValue;
	}
	/**
	 * @param moodValue the moodValue to set
	 */
	public void setMoodValue(int moodValue) {
		this.moodValue = moodValue;
	}
	/**
	 * @return the arrSymptoms
	 */
	public ArrayList<String> getArrSymptoms() {
		// Returns the stored list itself, so changes made by the caller show up in this bean too.
		return arrSymptoms;
	}
	/**
	 * @param arrSymptoms the arrSymptoms to set
	 */
	public void setArrSymptoms(ArrayList<String> arrSymptoms) {
		// Keeps the caller's list rather than a copy; later changes to that list are seen here.
		this.arrSymptoms = arrSymptoms;
	}
	/**
	 * @return the arrMedications
	 */
	public ArrayList<String> getArrMedications() {
		return arrMedications;
	}
	/**
	 * @param arrMedications the arrMedications to set
	 */
	public void setArrMedications(ArrayList<String> arrMedications) {
		this.arrMedications = arrMedications;
	}
	/**
	 * @return the note
	 */
	public String getNote() {
		return note;
	}
	/**
	 * @param note the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}
	public String getZip() {
		return zip;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}
	
	
	

}
