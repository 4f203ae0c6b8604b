/*
 * A plain holder with no checks or defaults, so every field stays null until it is set.
 * metrics_id, secondary_topic_id and subsection have setters but no getters, so this class cannot
 * read them back.
 */
package com.beltenex.allergy.db;

/**
 * One article of remote_library_content picked for the 101 banner. asset_type holds the allergy
 * name shown as the banner title, imageID the banner drawable name.
 */
public class AllergyArticleData {

	/**
	 * Apart from imageID, the field names match the remote_library_content columns that
	 * BelteNexAllergy101SQLHelper selects.
	 */
	private String asset_type;
	private String dctm_id;
	private String asset_title;
	private String imageID;
	private String url;
	private String metrics_id;
	private String topic_id;
	private String secondary_topic_id;
	private String relevance_code;
	private String section;
	private String subsection;
	/**
	 * The allergy type id as text; the 101 queries compare it with strings such as "1".
	 */
	private String allergy_type;

	public String getAsset_type() {
		return asset_type;
	}

	public void setAsset_type(String asset_type) {
		this.asset_type = asset_type;
	}

	public String getDctm_id() {
		return dctm_id;
	}

	public void setDctm_id(String dctm_id) {
		this.dctm_id = dctm_id;
	}

	public String getAsset_title() {
		return asset_title;
	}

	public void setAsset_title(String asset_title) {
		this.asset_title = asset_title;
	}

	public String getImageID() {
		return imageID;
	}

	public void setImageID(String imageID) {
		this.imageID = imageID;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMetrics_id(String metrics_id) {
		this.metrics_id = metrics_id;
	}

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public void setSecondary_topic_id(String secondary_topic_id) {
		this.secondary_topic_id = secondary_topic_id;
	}

	public String getRelevance_code() {
		return relevance_code;
	}

	public void setRelevance_code(String relevance_code) {
		this.relevance_code = relevance_code;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public void setSubsection(String subsection) {
		this.subsection = subsection;
	}

	public String getAllergy_type() {
		return allergy_type;
	}

	public void setAllergy_type(String allergy_type) {
		this.allergy_type = allergy_type;
	}
}
