/*
 * Carries one article row as fourteen string fields filled through setters. No constructor sets
 * anything, so each field stays null until its setter runs, and each getter hands back whatever
 * was last set, without checking or trimming.
 */
package com.beltenex.allergylib.webservices.beans;

import java.io.Serializable;

/**
 * One allergy 101 article row. Serializable because lists of it travel in Intent extras.
 */
public class AllergyArticleDataBean implements Serializable {

	/**
	 * Deserialization rejects a stream whose stored number differs from this one, so changing it
	 * makes rows serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field is a String, which is itself Serializable, so the row serializes without custom
	 * code. A non-transient field of a non-serializable type added here would make writing the row
	 * fail.
	 */
	private String title;
	private String docType;
	private String url;
	private String fileName;
	private String category;
	private String subcategory;
	private String topic_id;
	private String secondary_topic_id;
	private String metrics_id;
	private String relevanceCode;
	private String section;
	private String subsection;
	private String allergyType;
	private String contentCopy;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSubcategory() {
		return subcategory;
	}

	public void setSubcategory(String subcategory) {
		this.subcategory = subcategory;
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

	public void setMetrics_id(String metrics_id) {
		this.metrics_id = metrics_id;
	}

	public String getRelevanceCode() {
		return relevanceCode;
	}

	public void setRelevanceCode(String relevanceCode) {
		this.relevanceCode = relevanceCode;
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

	public String getAllergyType() {
		return allergyType;
	}

	public void setAllergyType(String allergyType) {
		this.allergyType = allergyType;
	}

	/**
	 * Tip text of a content driver row: "<tip text></b><br><tip subtext>".
	 */
	public String getContentCopy() {
		return contentCopy;
	}

	/**
	 * Stored exactly as given, markup included; nothing here checks it against the format
	 * described on the getter.
	 */
	public void setContentCopy(String contentCopy) {
		this.contentCopy = contentCopy;
	}
}
