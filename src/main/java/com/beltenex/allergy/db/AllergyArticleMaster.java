/*
 * A plain bean with a getter and a setter for each of its five fields; any field is null until
 * set.
 */
package com.beltenex.allergy.db;

/**
 * One allergy category row of allergy_master in the 101 database. The allergy type holds an
 * integer string.
 */
public class AllergyArticleMaster {

	private String allergyName;
	/**
	 * Compared as text with allergy_type in the 101 queries, for example "6".
	 */
	private String allergyType;
	private String colorCode;
	private String iconFileName;
	private String imageFileName;

	public String getAllergyName() {
		return allergyName;
	}

	public void setAllergyName(String allergyName) {
		this.allergyName = allergyName;
	}

	public String getAllergyType() {
		return allergyType;
	}

	public void setAllergyType(String allergyType) {
		this.allergyType = allergyType;
	}

	public String getColorCode() {
		return colorCode;
	}

	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	public String getIconFileName() {
		return iconFileName;
	}

	public void setIconFileName(String iconFileName) {
		this.iconFileName = iconFileName;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}
}
