/*
 * Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope of the ksoap2-android SOAP
 * client, which no registry serves. Writes a SoapObject as the body element with one child per
 * property and reads the reply's result element as a SoapPrimitive.
 *
 * Request body: dotNet=true gives <Method xmlns="ns"><param i:type="d:string">value</param>...;
 * dotNet=false gives <n0:Method xmlns:n0="ns"> with unqualified children. Types: String d:string,
 * Integer d:int, Long d:long, Boolean d:boolean, Float d:float, Double d:double, byte[] d:base64Binary
 * (MarshalBase64 must be registered), null i:null="true", anything else its toString() as d:string.
 * Reply body: <MethodResponse><MethodResult>text</MethodResult></MethodResponse>; getResponse() is the
 * first child of the response element (null if it has none or it is i:nil).
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;
	MarshalBase64 base64;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public Object getResponse() {
		if (bodyIn instanceof SoapObject) {
			SoapObject response = (SoapObject) bodyIn;
			return response.getPropertyCount() == 0 ? null : response.getProperty(0);
		}
		return bodyIn;
	}

	@Override
	protected void writeBody(XmlSerializer writer) throws IOException {
		if (!(bodyOut instanceof SoapObject)) {
			return;
		}
		SoapObject request = (SoapObject) bodyOut;
		String ns = request.getNamespace();
		writer.setPrefix(dotNet ? "" : "n0", ns);
		writer.startTag(ns, request.getName());
		String childNs = dotNet ? ns : "";
		for (int i = 0; i < request.getPropertyCount(); i++) {
			String name = request.getPropertyName(i);
			Object value = request.getProperty(i);
			writer.startTag(childNs, name);
			if (value == null) {
				writer.attribute(XSI, "null", "true");
			} else {
				writer.attribute(XSI, "type", "d:" + typeOf(value));
				if (value instanceof byte[]) {
					writer.text(base64.writeInstance((byte[]) value));
				} else {
					writer.text(value.toString());
				}
			}
			writer.endTag(childNs, name);
		}
		writer.endTag(ns, request.getName());
	}

	private String typeOf(Object value) {
		if (value instanceof byte[]) {
			if (base64 == null) {
				throw new RuntimeException("Cannot serialize byte[]: MarshalBase64 not registered");
			}
			return "base64Binary";
		} else if (value instanceof Integer) {
			return "int";
		} else if (value instanceof Long) {
			return "long";
		} else if (value instanceof Boolean) {
			return "boolean";
		} else if (value instanceof Float) {
			return "float";
		} else if (value instanceof Double) {
			return "double";
		}
		return "string";
	}

	@Override
	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject response = new SoapObject(parser.getNamespace(), parser.getName());
		int depth = parser.getDepth();
		int type;
		while (!((type = parser.next()) == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (type == XmlPullParser.START_TAG && parser.getDepth() == depth + 1) {
				String name = parser.getName();
				String namespace = parser.getNamespace();
				String nil = parser.getAttributeValue(XSI, "nil");
				String text = readText(parser);
				response.addProperty(name, "true".equals(nil) ? null : new SoapPrimitive(namespace, name, text));
			}
		}
		bodyIn = response;
	}
}
