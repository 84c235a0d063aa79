/*
 * Stand-in for org.ksoap2.SoapFault of the ksoap2-android SOAP client, which no registry serves.
 * The SOAP 1.1 fault a service answered with, thrown by HttpTransportSE.call.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	public String faultcode;
	public String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultcode + ": " + faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}
