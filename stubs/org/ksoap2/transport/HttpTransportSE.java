/*
 * Stand-in for HttpTransportSE of ksoap2 (org.ksoap2.transport): posts the envelope's SOAP 1.1
 * request to the service URL with the SOAPAction header, over HttpURLConnection, and lets the
 * envelope read the reply into bodyIn. With debug set, the request and reply texts are kept in
 * requestDump and responseDump.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

	private final String url;
	private static final int TIMEOUT = 20000;

	public boolean debug;
	public String requestDump;
	public String responseDump;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		// The envelope is written and read here as whole strings through writeRequest and
		// parseResponse, while ksoap2's HttpTransportSE writes the envelope through an
		// XmlSerializer and parses the reply stream with an XmlPullParser.
		String request = envelope.writeRequest();
		byte[] body = request.getBytes("UTF-8");
		requestDump = debug ? request : null;

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			int code = conn.getResponseCode();
			// SOAP Fault 随 500 返回，正文在错误流里
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + code);
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			String reply = new String(buf.toByteArray(), charsetOf(conn.getContentType()));
			responseDump = debug ? reply : null;
			if (code >= 400 && reply.indexOf("Fault") < 0) {
				throw new IOException("HTTP " + code);
			}
			envelope.parseResponse(reply);
		} finally {
			conn.disconnect();
		}
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			int i = contentType.toLowerCase().indexOf("charset=");
			if (i >= 0) {
				String cs = contentType.substring(i + 8).trim();
				int end = cs.indexOf(';');
				if (end >= 0) {
					cs = cs.substring(0, end);
				}
				return cs.replace("\"", "").trim();
			}
		}
		return "UTF-8";
	}
}
