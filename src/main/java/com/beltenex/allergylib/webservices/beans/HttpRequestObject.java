package com.beltenex.allergylib.webservices.beans;

/**
 * Describes a request to be made: its URL and method.
 */
public class HttpRequestObject {
	private String url;
	private String requestMethod;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	@Override
	public String toString() {
		return "HttpRequestObject [" + requestMethod + " " + url + "]";
	}
}
