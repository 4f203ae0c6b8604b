/*
 * Holds one profile's fields behind plain setters and getters, and converts the relationship
 * number to and from its stored text. getServerRelationship undoes getRelationshipString for every
 * int, and it reads no field, so any instance can do the conversion.
 */
package com.beltenex.allergylib.webservices.beans;

import com.beltenex.allergylib.util.ApiConstants;

import java.util.Date;

/**
 * A user or dependant profile. The relationship is the server's number (12 = owner); it is
 * stored in the database as text, "Owner" for the owner and the number for the others.
 */
public class PersonaBean {
	/**
	 * Read back ignoring case, so "owner" also maps to the owner number; it is always written with
	 * this exact casing.
	 */
	private static final String OWNER = "Owner";

	private String personaID;
	private String userID;
	private String screenName;
	private String email;
	private String firstName;
	private String lastName;
	private String photoUrl;
	private String zip;
	private Date dob;
	private int gender;
	/**
	 * Defaults to 0 until set. That is the same value getServerRelationship returns for unreadable
	 * text, so the two cases cannot be told apart afterwards.
	 */
	private int relationship;

	public String getPersonaID() {
		return personaID;
	}

	public void setPersonaID(String personaID) {
		this.personaID = personaID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public Date getDob() {
		return dob;
	}

	public void setDob(Date dob) {
		this.dob = dob;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getRelationship() {
		return relationship;
	}

	public void setRelationship(int relationship) {
		this.relationship = relationship;
	}

	public String getRelationshipString() {
		// Example: relationship 3 gives "3", which getServerRelationship turns back into 3.
		return relationship == ApiConstants.RELATIONSHIP_OWNER ? OWNER : String.valueOf(relationship);
	}

	/**
	 * The inverse of getRelationshipString; text that is neither "Owner" nor a number gives 0.
	 */
	public int getServerRelationship(String relationshipString) {
		// A null argument fails this test and then makes parseInt throw, so null also gives 0.
		if (OWNER.equalsIgnoreCase(relationshipString)) {
			return ApiConstants.RELATIONSHIP_OWNER;
		}
		try {
			// parseInt does not trim: "-1" gives -1, but " 3" with a leading space gives 0.
			return Integer.parseInt(relationshipString);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
