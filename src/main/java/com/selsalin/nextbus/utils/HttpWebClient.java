package com.selsalin.nextbus.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP GET. A network failure is an IOException (an unknown host stays an
 * UnknownHostException); an HTTP error status is a WebClientException.
 */
public class HttpWebClient {

	private final String url;

	private HttpWebClient(String url) {
		this.url = url;
	}

	public static HttpWebClient createHttpGet(String url) {
		return new HttpWebClient(url);
	}

	/**
	 * Sends the request and returns the body as UTF-8 text.
	 */
	public String getOutput() throws IOException, WebClientException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if ( connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST ) {
				throw new WebClientException();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[8192];
				for ( int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}
}
