/*
 * Holds a zip code, a display date and five int readings for grass, mold, dust, tree and weed, set
 * and read through plain accessors.
 */
package com.beltenex.allergy.tracker.beans;

public class WeatherTimeAndPlaceBean {
	private String mZipCode;
	private String mDisplayDate;
	/**
	 * The five int readings start at 0 and the two strings at null, since no constructor sets
	 * them.
	 */
	private int mGrassVal;
	private int mMoldVal;
	private int mDustVal;
	private int mTreeVal;
	private int mWeedVal;
	
	
	
	public String getZipCode() {
		return mZipCode;
	}
	public void setZipCode(String mZipCode) {
		this.mZipCode = mZipCode;
	}
	public String getDisplayDate() {
		return mDisplayDate;
	}
	public void setDisplayDate(String mDisplayDate) {
		this.mDisplayDate = mDisplayDate;
	}
	public int getGrassVal() {
		return mGrassVal;
	}
	public void setGrassVal(int mGrassVal) {
		this.mGrassVal = mGrassVal;
	}
	public int getMoldVal() {
		return mMoldVal;
	}
	public void setMoldVal(int mMoldVal) {
		this.mMoldVal = mMoldVal;
	}
	public int getDustVal() {
		return mDustVal;
	}
	public void setDustVal(int mDustVal) {
		this.mDustVal = mDustVal;
	}
	public int getTreeVal() {
		return mTreeVal;
	}
	public void setTreeVal(int mTreeVal) {
		this.mTreeVal = mTreeVal;
	}
	public int getWeedVal() {
		return mWeedVal;
	}
	public void setWeedVal(int mWeedVal) {
		this.mWeedVal = mWeedVal;
	}
	
	
	/**
	 * Builds one line in the order date, zip, dust, grass, mold, tree, weed; for a fresh bean it
	 * gives "date: null zip: null dustVal: 0 grassVal: 0 moldVal: 0 treeVal: 0 weedVal: 0".
	 */
	public String toString (){
		return "date: "+mDisplayDate+" zip: "+mZipCode+" dustVal: "+mDustVal+" grassVal: "+mGrassVal+" moldVal: "+mMoldVal+" treeVal: "+mTreeVal+" weedVal: "+mWeedVal;
	}
	

}
