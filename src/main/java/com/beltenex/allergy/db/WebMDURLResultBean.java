package com.beltenex.allergy.db;

/**
 * The site-search row at the end of the 101 search results: its title and search URL.
 */
public class WebMDURLResultBean {

	private String urlTitle;
	private String urlResult;

	public String getUrlTitle() {
		return urlTitle;
	}

	public void setUrlTitle(String urlTitle) {
		this.urlTitle = urlTitle;
	}

	public String getUrlResult() {
		return urlResult;
	}

	public void setUrlResult(String urlResult) {
		this.urlResult = urlResult;
	}
}
