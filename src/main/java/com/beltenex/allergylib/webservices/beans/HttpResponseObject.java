package com.beltenex.allergylib.webservices.beans;

/**
 * Result of one request made by HttpUtils. responseCode is the HTTP status, or -1 when no
 * response arrived. responseData holds the body of a 2xx response and is null otherwise; error
 * holds the error body or the failure message.
 */
public class HttpResponseObject {
	private int responseCode = -1;
	private String responseData;
	private String error;

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseData() {
		return responseData;
	}

	public void setResponseData(String responseData) {
		this.responseData = responseData;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	@Override
	public String toString() {
		return "HttpResponseObject [code=" + responseCode + ", data=" + responseData + ", error=" + error + "]";
	}
}
