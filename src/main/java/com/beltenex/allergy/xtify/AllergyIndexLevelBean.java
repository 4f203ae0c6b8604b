package com.beltenex.allergy.xtify;

/**
 * One allergy index (its name, or several names joined with ", ") and its alert level.
 */
public class AllergyIndexLevelBean {

	private String indexName;
	private int indexLevel;

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public int getIndexLevel() {
		return indexLevel;
	}

	public void setIndexLevel(int indexLevel) {
		this.indexLevel = indexLevel;
	}
}
