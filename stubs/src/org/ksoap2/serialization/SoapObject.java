/*
 * Stand-in for org.ksoap2.serialization.SoapObject of the ksoap2-android SOAP client, which no
 * registry serves. A named element in a namespace whose properties (child elements) are kept in the
 * order they were added.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {

	private String namespace;
	private String name;
	private ArrayList<String> propertyNames = new ArrayList<String>();
	private ArrayList<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	public int getPropertyCount() {
		return propertyNames.size();
	}

	public String getPropertyName(int index) {
		return propertyNames.get(index);
	}

	public Object getProperty(int index) {
		return propertyValues.get(index);
	}
}
