/*
 * Holds one search result as seven string fields that are set one at a time. Nothing is computed
 * or checked, and each field is null until its setter runs.
 */
package com.beltenex.allergylib.webservices.beans;

/**
 * One location search result.
 */
public class LocationDetails {
	private String city;
	private String country;
	/**
	 * StringUtils.isLocationSupported accepts "US", "CA" and "PR" here, ignoring case, and rejects
	 * null.
	 */
	private String countryCode;
	private String adminArea;
	/**
	 * zipCode and primaryPostalCode are separate, unlinked fields; setting one leaves the other
	 * unchanged.
	 */
	private String zipCode;
	private String primaryPostalCode;
	private String location;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getAdminArea() {
		return adminArea;
	}

	public void setAdminArea(String adminArea) {
		this.adminArea = adminArea;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getPrimaryPostalCode() {
		return primaryPostalCode;
	}

	public void setPrimaryPostalCode(String primaryPostalCode) {
		this.primaryPostalCode = primaryPostalCode;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
