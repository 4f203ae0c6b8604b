package com.beltenex.allergylib.webservices;

import com.beltenex.allergylib.httputil.HttpUtils;
import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.HttpRequestObject;
import com.beltenex.allergylib.webservices.beans.HttpResponseObject;
import com.beltenex.allergylib.webservices.beans.UpdateData;
import com.beltenex.allergylib.webservices.handlers.VerXmlParser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Static helpers that fetch the app update descriptor and turn it into UpdateData.
 */
public class ContentUpdateServices {

	private static final String TAG = "ContentUpdates";

	public static HttpResponseObject getAppUpdatesInfoFile() {
		HttpRequestObject reqObj = new HttpRequestObject();
		reqObj.setUrl(ApiConstants.URL_MASTER_UPDATE);
		reqObj.setRequestMethod("GET");
		Trace.d(TAG, reqObj.toString());

		// The URL is passed directly and no cookie string is sent; reqObj is built only for the
		// trace line above.
		HttpResponseObject httpResponseObject = HttpUtils.getHttpsUrlResponseWithCookies(ApiConstants.URL_MASTER_UPDATE,
				null);
		return httpResponseObject;
	}

	public static UpdateData parseAppUpdatesInfo(HttpResponseObject httpResponseObject) {
		UpdateData updateData = null;
		// Returns null when there is no response or no body; no request is made here.
		if (httpResponseObject != null && httpResponseObject.getResponseData() != null) {
			try {
				VerXmlParser parser = new VerXmlParser();
				SAXParserFactory spf = SAXParserFactory.newInstance();
				// VerXmlParser compares localName only, which is filled in by a namespace aware parser
				spf.setNamespaceAware(true);
				// external entities are not resolved
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser sp = spf.newSAXParser();
				// The body is trimmed first because leading whitespace before the XML declaration
				// makes SAX reject the document.
				sp.parse(new ByteArrayInputStream(httpResponseObject.getResponseData().trim().getBytes()), parser);
				updateData = parser.getUpdateData();
			} catch (Exception e) {
				e.printStackTrace();
				Trace.d(TAG, "SAXXMLParser: parse() failed");
			}
		}
		return updateData;
	}

	/*
	 * This is the highest level function. This 
	 * will fetch the appUpdate information file, and parse it and
	 * return the UpdateData. Use the updateData to set as model for your
	 * service depending on your application.
	 */
	public static UpdateData getAppUpdatesInfo() {
		HttpResponseObject httpResponseObject = getAppUpdatesInfoFile();

		UpdateData updateData = null;
		// Only a 200 response with a body is parsed; any other status yields null, the same as a
		// parse failure.
		if (httpResponseObject != null && httpResponseObject.getResponseCode() == 200
				&& httpResponseObject.getResponseData() != null) {
			return parseAppUpdatesInfo(httpResponseObject);
		}
		return updateData;
	}

}
