/*
 * Stand-in for org.ksoap2.SoapEnvelope of the ksoap2-android SOAP client, which no registry serves.
 * Written from the project's callers: it holds the SOAP version and the outgoing and incoming body,
 * writes the SOAP 1.1 envelope around the body and reads the body (or a SOAP fault) of a reply.
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {

	/** SOAP 1.1; callers also pass the literal 110. */
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public int version;
	/** The request body element, written inside v:Body. */
	public Object bodyOut;
	/** The reply body element, set by parse. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * Writes the whole document: v:Envelope with an empty v:Header and v:Body holding bodyOut.
	 */
	public void write(XmlSerializer writer) throws IOException {
		writer.setPrefix("i", XSI);
		writer.setPrefix("d", XSD);
		writer.setPrefix("c", ENC);
		writer.setPrefix("v", ENV);
		writer.startTag(ENV, "Envelope");
		writer.startTag(ENV, "Header");
		writer.endTag(ENV, "Header");
		writer.startTag(ENV, "Body");
		writeBody(writer);
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
	}

	protected void writeBody(XmlSerializer writer) throws IOException {
	}

	/**
	 * Reads a reply. The parser must be namespace aware. A v:Fault in the body is thrown as a
	 * SoapFault carrying faultcode and faultstring; otherwise the first body element is handed to
	 * parseBody, positioned on its start tag.
	 */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		int type = parser.next();
		while (type != XmlPullParser.END_DOCUMENT
				&& !(type == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
			type = parser.next();
		}
		if (type == XmlPullParser.END_DOCUMENT) {
			throw new IOException("SOAP reply has no Body");
		}
		type = parser.nextTag();
		if (type != XmlPullParser.START_TAG) {
			bodyIn = null;
			return;
		}
		if ("Fault".equals(parser.getName())) {
			String code = null;
			String text = null;
			int depth = parser.getDepth();
			while (!((type = parser.next()) == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
				if (type == XmlPullParser.START_TAG) {
					if ("faultcode".equals(parser.getName())) {
						code = readText(parser);
					} else if ("faultstring".equals(parser.getName())) {
						text = readText(parser);
					}
				}
			}
			throw new SoapFault(code, text);
		}
		parseBody(parser);
	}

	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		bodyIn = readText(parser);
	}

	/**
	 * Returns the text inside the current element, including the text of nested elements, and
	 * leaves the parser on its end tag.
	 */
	protected static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		StringBuilder text = new StringBuilder();
		int depth = parser.getDepth();
		int type;
		while (!((type = parser.next()) == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (type == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		return text.toString();
	}
}
