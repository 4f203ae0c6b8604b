/*
 * Holds a local reminder's on/off flag, a prepopulated flag and its fire time as text and as a
 * Date, which are set separately. getSelectedTime parses the text with the pattern yyyy-MM-dd
 * hh:mm a and returns null when the text is null or does not match, since the catch covers both
 * cases.
 */
package com.beltenex.allergy.settings;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocalNotificationItemBean {
	boolean isSelected;
	boolean isPrePopulated;
	String strFire;
	Date dtFire;
	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd hh:mm a");

	public Date getSelectedTime() {
		Date alarmdate = null;
		try {
			alarmdate = sdf1.parse(getStrFire());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return alarmdate;

	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isPrePopulated() {
		return isPrePopulated;
	}

	public void setPrePopulated(boolean isPrePopulated) {
		this.isPrePopulated = isPrePopulated;
	}

	public String getStrFire() {
		return strFire;
	}

	public void setStrFire(String strFire) {
		this.strFire = strFire;
	}

	public Date getDtFire() {
		return dtFire;
	}

	public void setDtFire(Date dtFire) {
		this.dtFire = dtFire;
	}

}
