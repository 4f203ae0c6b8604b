package com.beltenex.allergylib.webservices.beans;

/**
 * One in-market message of the update descriptor.
 */
public class InMarketMessage {
	private String message;
	private String hoText;

	public InMarketMessage(String message, String hoText) {
		this.message = message;
		this.hoText = hoText;
	}
}
