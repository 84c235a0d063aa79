package com.cloud.ls.api.v2;

import com.cloud.ls.config.GlobalVar;

import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Blocking SOAP 1.1 client that hands the result back as text. Same exchange as
 * com.cloud.ls.api.WebServiceAccess, but without a listener: call() returns the result string
 * (usually JSON), "SoapFault" when the service answered with a fault, and null when the call did
 * not get through. Callers run it on a worker thread and retry on null.
 */
public class WebServiceAccessV2 {
    /**
     * The literal returned for a service fault. Callers compare with it, and they do not retry it.
     */
    private static final String SOAP_FAULT = "SoapFault";

    /**
     * Time-out of a long call (file contents sent as base64), in ms.
     */
    private static final int LONG_TIME_OUT = 5 * 60 * 1000;

    private String methodName;
    private String nameSpace;
    private String soapAction;
    private String strUrl;

    public WebServiceAccessV2(String strUrl, String nameSpace, String methodName) {
        this.nameSpace = nameSpace;
        this.methodName = methodName;
        this.strUrl = strUrl;
        // The SOAP action is nameSpace immediately followed by methodName.
        this.soapAction = new StringBuilder(nameSpace).append(methodName).toString();
    }

    /**
     * Blocks for the round trip, with the GlobalVar.TIME_OUT time-out (seconds).
     */
    public String call(HashMap<String, Object> params) {
        return call(params, false);
    }

    /**
     * @param isLongTimeOut true for calls that carry a lot of data (uploads)
     */
    public String call(HashMap<String, Object> params, boolean isLongTimeOut) {
        int timeOut = isLongTimeOut ? LONG_TIME_OUT : GlobalVar.TIME_OUT * 1000;
        try {
            // A fresh envelope and SoapObject on each call: instances are shared between
            // worker threads, and earlier parameters must not be resent.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Parameters in the form .NET web services expect.
            envelope.dotNet = true;
            // byte[] values in params are sent as base64.
            MarshalBase64 mb = new MarshalBase64();
            mb.register(envelope);
            SoapObject request = new SoapObject(nameSpace, methodName);
            for (String key : params.keySet()) {
                request.addProperty(key, params.get(key));
            }
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(strUrl, timeOut);
            androidHttpTransport.call(soapAction, envelope);
            Object response = envelope.getResponse();
            if (response == null) {
                return null;
            }
            return response.toString();
        } catch (SoapFault e) {
            e.printStackTrace();
            return SOAP_FAULT;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
