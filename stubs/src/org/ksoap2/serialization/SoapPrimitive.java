/*
 * Stand-in for org.ksoap2.serialization.SoapPrimitive of the ksoap2-android SOAP client, which no
 * registry serves. A simple-typed reply value; toString() is the element's text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

	private String namespace;
	private String name;
	private String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return value;
	}
}
