/*
 * Plain holder for one persona's notification setting for an allergy type: key, persona id, type,
 * enabled flag and level. Nothing is validated; strings start null and ints start at 0.
 */
package com.beltenex.allergy.personas;

public class PersonaNotificationBean {
	
	private String pri_key;
	private String persona_id;
	private int    allergyType;
	/**
	 * Stored as an int rather than a boolean, so any value passes through unchanged.
	 */
	private int    NotificationsEnabled;
	private int    level;
	
	public int getAllergyType() {
		return allergyType;
	}
	public void setAllergyType(int allergyType) {
		this.allergyType = allergyType;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getNotificationsEnabled() {
		return NotificationsEnabled;
	}
	public void setNotificationsEnabled(int notificationsEnabled) {
		NotificationsEnabled = notificationsEnabled;
	}
	public String getPersona_id() {
		return persona_id;
	}
	public void setPersona_id(String persona_id) {
		this.persona_id = persona_id;
	}
	public String getPri_key() {
		return pri_key;
	}
	public void setPri_key(String pri_key) {
		this.pri_key = pri_key;
	}
}
