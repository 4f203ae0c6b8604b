/*
 * Sends one GET or POST and packs the outcome into an HttpResponseObject. Each public entry point
 * goes through request, which sets timeouts, the cookie, the content type and extra headers,
 * writes any POST body, then reads a 2xx body into the response data or the error stream into the
 * error, and disconnects in every case. Each call opens its own connection, and no state is shared
 * between calls.
 */
package com.beltenex.allergylib.httputil;

import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.HttpResponseObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * GET and POST over HttpURLConnection. Failures never throw: they come back in the
 * HttpResponseObject (status -1 and the message in error when no response arrived).
 */
public class HttpUtils {

	private static final String TAG = "HttpUtils";

	public static HttpResponseObject getHttpsUrlResponseWithCookies(String url, String cookie) {
		return request(ApiConstants.GET_METHOD, url, cookie, null, null, null);
	}

	public static HttpResponseObject postHttpsUrlResponseWithCookies(String url, String cookie, String body, String contentType) {
		return request(ApiConstants.POST_METHOD, url, cookie, body, contentType, null);
	}

	public static HttpResponseObject postHttpsUrlResponseWithCookies(String url, String cookie, String body, String contentType,
			Map<String, String> headers) {
		return request(ApiConstants.POST_METHOD, url, cookie, body, contentType, headers);
	}

	private static HttpResponseObject request(String method, String url, String cookie, String body, String contentType,
			Map<String, String> headers) {
		HttpResponseObject response = new HttpResponseObject();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(ApiConstants.HTTP_TIMEOUT);
			conn.setReadTimeout(ApiConstants.HTTP_TIMEOUT);
			conn.setUseCaches(false);
			// A null or empty cookie adds no Cookie header.
			if (cookie != null && cookie.length() > 0) {
				conn.setRequestProperty("Cookie", cookie);
			}
			if (contentType != null) {
				conn.setRequestProperty("Content-Type", contentType);
			}
			// Set after Content-Type, so a "Content-Type" entry in headers replaces the
			// contentType argument.
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (ApiConstants.POST_METHOD.equals(method)) {
				// The body is encoded before the length is set because the fixed length counts
				// bytes, not chars: "é" is one char but two UTF-8 bytes. A null body posts zero
				// bytes.
				byte[] bytes = (body == null ? "" : body).getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
			}

			// getResponseCode sends the request if it has not gone out yet, so every request
			// property has to be set before this point.
			int code = conn.getResponseCode();
			response.setResponseCode(code);
			// A 204 reads its possibly empty body into the response data; a 404 or 500 reads the
			// error stream into the error, which stays null when the server sent no error body.
			if (code >= 200 && code < 300) {
				response.setResponseData(readStream(conn.getInputStream()));
			} else {
				response.setError(readStream(conn.getErrorStream()));
			}
		} catch (Exception e) {
			// Also reached when reading the body fails after the status arrived; the response code
			// then stays set while the error holds the exception text.
			Trace.e(TAG, method + " " + url + " failed: " + e);
			response.setError(e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Logged for every call, failures included.
		Trace.d(TAG, method + " " + url + " -> " + response.getResponseCode());
		return response;
	}

	/**
	 * Reads to the end of the stream and decodes the bytes as UTF-8 whatever charset the response
	 * declares; a null stream gives null.
	 */
	private static String readStream(InputStream in) throws java.io.IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
