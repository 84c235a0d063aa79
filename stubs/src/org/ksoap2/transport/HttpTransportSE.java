/*
 * Stand-in for org.ksoap2.transport.HttpTransportSE of the ksoap2-android SOAP client, which no
 * registry serves. call() writes the envelope as UTF-8 XML, POSTs it to the URL with
 * Content-Type text/xml and the SOAPAction header (the action in double quotes, as SOAP 1.1 asks),
 * and parses the reply into the envelope. A SOAP fault throws SoapFault; a non-2xx status or an
 * unreadable reply throws IOException or XmlPullParserException.
 */
package org.ksoap2.transport;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {

	private static final String TAG = "HttpTransportSE";

	private String url;
	private int timeout;
	/** When true, request and reply are written to the log. */
	public boolean debug;

	public HttpTransportSE(String url) {
		this(url, 20000);
	}

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlSerializer writer = factory.newSerializer();
		writer.setOutput(request, "UTF-8");
		writer.startDocument("UTF-8", null);
		envelope.write(writer);
		writer.endDocument();
		writer.flush();
		byte[] body = request.toByteArray();
		if (debug) {
			Log.d(TAG, "POST " + url + " SOAPAction " + soapAction + "\n" + new String(body, "UTF-8"));
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			String reply = in == null ? "" : readAll(in);
			if (debug) {
				Log.d(TAG, "HTTP " + status + "\n" + reply);
			}
			if (status < 200 || status >= 300) {
				if (reply.contains("Fault>")) {
					parse(envelope, reply);
				}
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			parse(envelope, reply);
		} finally {
			connection.disconnect();
		}
	}

	private void parse(SoapEnvelope envelope, String reply) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(new StringReader(reply));
		envelope.parse(parser);
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int count;
		while ((count = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, count);
		}
		in.close();
		return buffer.toString("UTF-8");
	}
}
