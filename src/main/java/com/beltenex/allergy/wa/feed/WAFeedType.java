/*
 * Feed entry kinds; the feed shows articles as image cards and tips as text-only cards.
 */
package com.beltenex.allergy.wa.feed;

public enum WAFeedType {
	WAFeedTypeArticle, WAFeedTypeTip, WAFeedTypeFact
}
