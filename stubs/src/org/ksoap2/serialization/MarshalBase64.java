/*
 * Stand-in for org.ksoap2.serialization.MarshalBase64 of the ksoap2-android SOAP client, which no
 * registry serves. Once registered on an envelope, byte[] property values are written as base64
 * text typed d:base64Binary.
 */
package org.ksoap2.serialization;

import android.util.Base64;

public class MarshalBase64 {

	public String writeInstance(byte[] value) {
		return Base64.encodeToString(value, Base64.NO_WRAP);
	}

	public void register(SoapSerializationEnvelope envelope) {
		envelope.base64 = this;
	}
}
