/*
 * Mutable holder filled field by field from one feed row; any field never set reads as null, and
 * feedId as 0.
 */
package com.beltenex.allergy.wa.feed;

/**
 * One article or tip of the feed table of the 101 database.
 */
public class WAFeedData {
	/**
	 * Row id; it stays 0 when setFeedId is never called.
	 */
	private int feedId;
	private String title;
	private String articleDesc;
	private String dctmid;
	private String articleUrl;
	/**
	 * Holds only a name, never the image itself; it is null when the row gave none.
	 */
	private String imageName;
	private WAFeedType feedType;

	public void setFeedId(int feedId) {
		this.feedId = feedId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArticleDesc() {
		return articleDesc;
	}

	public void setArticleDesc(String articleDesc) {
		this.articleDesc = articleDesc;
	}

	public String getDctmid() {
		return dctmid;
	}

	public void setDctmid(String dctmid) {
		this.dctmid = dctmid;
	}

	public String getArticleUrl() {
		return articleUrl;
	}

	public void setArticleUrl(String articleUrl) {
		this.articleUrl = articleUrl;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public WAFeedType getFeedType() {
		return feedType;
	}

	public void setFeedType(WAFeedType feedType) {
		this.feedType = feedType;
	}
}
