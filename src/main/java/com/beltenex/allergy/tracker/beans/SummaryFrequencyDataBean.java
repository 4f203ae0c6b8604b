/*
 * Pairs an object name with an int count; with no constructor, they start as null and 0.
 */
package com.beltenex.allergy.tracker.beans;

public class SummaryFrequencyDataBean {

	private int mTrackedIncrement;
	private String mObjectName;
	
	public int getTrackedIncrement() {
		return mTrackedIncrement;
	}
	
	public void setTrackedIncrement(int mTrackedIncrement) {
		this.mTrackedIncrement = mTrackedIncrement;
	}
	public String getObjectName() {
		return mObjectName;
	}
	public void setObjectName(String mObjectName) {
		this.mObjectName = mObjectName;
	}
}
