/*
 * Holds the values read from a version-information XML document: content, legal and app-update
 * versions and texts, sponsor ad details, and in-market settings with a list of messages.
 * VerXmlParser creates one instance per verinfo element. It fills the string fields through the
 * setters as each matching element closes, so a field stays null unless its element appeared. The
 * sponsor drawable and the message list are not filled by that parser; they are set through their
 * own methods.
 */
package com.beltenex.allergylib.webservices.beans;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class UpdateData {
	/**
	 * Version fields hold the raw element text; no parsing or comparison happens here.
	 */
	private String contentVersion;
	private String minAppVersion;
	private String contentUrl;
	private String legalVersion;
	private String legalType;
	
	private String updateVersion;
	private String updateText;
	private String mandatoryUpdateText;
	
	/**
	 * The sponsor flag is kept as text, not as a boolean, exactly as the parser read it.
	 */
	private String showSponsor;
	private String sponsorAdUrl;
	private String sponsorDescription;
	private Drawable sponsorAdDrawable;
	
	private String inmarketVersion;
	private String inmarketActivate;
	private String minInMarketBuildNo;
	/**
	 * Created lazily by addInMarketMessage, so it is null until the first message is added.
	 */
	private List<InMarketMessage> inmarketMessages;
	
	
	public UpdateData(){
	}
	
	/**
	 * Appends in call order; duplicates are kept, and each call adds a new InMarketMessage.
	 */
	public void addInMarketMessage(String message, String hoText) {
		if(inmarketMessages == null){
			inmarketMessages = new ArrayList<InMarketMessage>();
		}
		inmarketMessages.add(new InMarketMessage(message, hoText));
	}
	
	/**
	 * Returns the live list, or null when no message was ever added, so callers must check for
	 * null.
	 */
	public List<InMarketMessage> getInMarketMessages() {
		return inmarketMessages;
	}

	public String getContentVersion() {
		return contentVersion;
	}

	public void setContentVersion(String contentVersion) {
		this.contentVersion = contentVersion;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public String getLegalVersion() {
		return legalVersion;
	}

	public void setLegalVersion(String legalVersion) {
		this.legalVersion = legalVersion;
	}
	public String getLegalType() {
		return legalType;
	}

	public void setLegalType(String legalType) {
		this.legalType = legalType;
	}
	
	public String getUpdateVersion() {
		return updateVersion;
	}

	public void setUpdateVersion(String updateVersion) {
		this.updateVersion = updateVersion;
	}
	
	public String getUpdateText() {
		return updateText;
	}
	public void setUpdateText(String updateText) {
		this.updateText = updateText;
	}

	public String getMandatoryUpdateText() {
		return mandatoryUpdateText;
	}
	public void setMandatoryUpdateText(String mandatoryUpdateText) {
		this.mandatoryUpdateText = mandatoryUpdateText;
	}

	public String getMinAppVersion() {
		return minAppVersion;
	}
	public void setMinAppVersion(String minAppVersion) {
		this.minAppVersion = minAppVersion;
	}

	public String getShowSponsor() {
		return showSponsor;
	}
	public void setShowSponsor(String showSponsor) {
		this.showSponsor = showSponsor;
	}

	public String getSponsorAdUrl() {
		return sponsorAdUrl;
	}
	public void setSponsorAdUrl(String sponsorAdUrl) {
		this.sponsorAdUrl = sponsorAdUrl;
	}

	public String getSponsorDescription() {
		return sponsorDescription;
	}
	public void setSponsorDescription(String sponsorDescription) {
		this.sponsorDescription = sponsorDescription;
	}
	
	public Drawable getSponsorAdDrawable() {
		return sponsorAdDrawable;
	}
	
	public void setSponsorAdDrawable(Drawable sponsorAdDrawable) {
		this.sponsorAdDrawable = sponsorAdDrawable;
	}
	
	public String getInmarketVersion() {
		return inmarketVersion;
	}
	
	public void setInmarketVersion(String inmarketVersion) {
		this.inmarketVersion = inmarketVersion;
	}
	
	public String getInmarketActivate() {
		return inmarketActivate;
	}
	public void setInmarketActivate(String inmarketActivate) {
		this.inmarketActivate = inmarketActivate;
	}
	
	public String getMinInmarketBuildNo() {
		return minInMarketBuildNo;
	}
	
	public void setMinInmarketBuildNo(String minInMarketBuildNo) {
		this.minInMarketBuildNo = minInMarketBuildNo;
	}
	
}
