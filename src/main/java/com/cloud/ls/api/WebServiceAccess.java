/*
 * Performs a synchronous SOAP 1.1 call with ksoap2. The constructor fixes namespace, operation and
 * SOAP action and prepares one envelope. Each call fills a new request object from a parameter
 * map, posts it and reports the outcome to the registered listener. setOnCallListener has to run
 * before call, because call returns nothing and both outcomes are delivered only through that
 * listener.
 */
package com.cloud.ls.api;

import com.cloud.ls.ui.listener.OnWebServiceCallListener;

import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceAccess {
    private String methodName;
    private String nameSpace;
    private String soapAction;
    private String strUrl;
    private SoapSerializationEnvelope envelope;
    private SoapObject request;
    private HttpTransportSE androidHttpTransport;
    private OnWebServiceCallListener listener;
    
    public WebServiceAccess(String strUrl,String nameSpace,String methodName) {
        this.nameSpace = nameSpace;
        this.methodName = methodName;
        this.strUrl = strUrl;
        StringBuilder strBuild = new StringBuilder(nameSpace);
        this.soapAction = strBuild.append(methodName).toString();
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 shape the request the way ASP.NET services expect, and MarshalBase64
        // lets byte arrays travel as base64.
        envelope.dotNet = true;
        MarshalBase64 mb = new MarshalBase64();
        mb.register(envelope);
    }
    
    public void setOnCallListener(OnWebServiceCallListener listener) {
        this.listener = listener;
    }
    
    /**
     * Blocks on network I/O, with a 5000 ms transport timeout. The envelope is reused across
     * calls, and any exception, including a timeout or SOAP fault, reaches onWebServiceAccessFail
     * with its message.
     */
    public void call(HashMap<String,Object> params) {
        try {
            request = new SoapObject(nameSpace, methodName);
            for(String key:params.keySet()) {
                request.addProperty(key, params.get(key));
            }
            envelope.setOutputSoapObject(request);
            androidHttpTransport = new HttpTransportSE(strUrl, 5000);
            androidHttpTransport.call(soapAction, envelope);
            listener.onWebServiceAccessSuccess(envelope.getResponse());
        } catch (Exception e) {
            e.printStackTrace();
            listener.onWebServiceAccessFail(e.getMessage());
        }
    }
}
