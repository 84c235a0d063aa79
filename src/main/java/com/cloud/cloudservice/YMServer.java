/*
 * Wraps calls to a SOAP web service through ksoap2. Each public call builds a request named after
 * the remote method and adds the login name and, where the method needs it, the password from
 * CloudUser. It posts the request to SERVICE_URL with HOST_URL plus the method name as the SOAP
 * action and returns the response text. Failures are printed and turned into an empty string,
 * except in login, which returns the exception message. The instance from getInstence also caches
 * the upload folder list, which is loaded on a background thread.
 */
package com.cloud.cloudservice;

import android.util.Base64;

import com.cloud.bean.CloudUser;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class YMServer {
	/**
	 * Base for both the endpoint and every SOAP action; change it through setHostURL so that
	 * SERVICE_URL follows.
	 */
	public static String HOST_URL = "http://www.cloudvendor.example:5080/"; 
	/**
	 * Computed once at class load from the initial HOST_URL; only setHostURL recomputes it.
	 */
	private static String SERVICE_URL = HOST_URL + "service/ClientWebService";
	/**
	 * Attempt count used by login, getFolderInfos and getFileInfos; the other calls try once.
	 */
	private static final int TRY_TIME = 3;
	
	private static YMServer g_ymserver = null;
	private static final String NAMESPACE = "http://web.app.bzt.com";

	/**
	 * Creates the instance lazily on the first call and returns the same one afterwards.
	 */
	public static YMServer getInstence() {
		if (g_ymserver == null) {
			g_ymserver = new YMServer();
		}
		return g_ymserver;
	}
	
	public static void setHostURL(String hosturl) {
		// An empty argument is ignored and leaves the current host in place.
		if (!hosturl.equals("")) {
			HOST_URL = hosturl;
			if (HOST_URL.charAt(HOST_URL.length()-1) != '/')
				HOST_URL = HOST_URL+'/';
			SERVICE_URL = HOST_URL + "service/ClientWebService";
		}
	}
	
	public static boolean isJSONArray(String result)
	{
		// Treats the empty result of a failed call and the literal "failure" as non-JSON; only the
		// first character is inspected, not the full syntax.
		if (result.equals("") || result.equals("failure"))
			return false;
		
		if (result.charAt(0) != '[')
			return false;
		
		return true;
	}
	
	public static boolean isJSONObj(String result)
	{
		// Same rule as isJSONArray, but for an object opening with '{'.
		if (result.equals("") || result.equals("failure"))
			return false;
		
		if (result.charAt(0) != '{')
			return false;
		
		return true;
	}

	/**
	 * Unlike the other calls, this gives up only after TRY_TIME failed attempts. It then returns
	 * the last exception's message, or its toString when the message is null, instead of an empty
	 * string, so callers must inspect the text itself.
	 */
	public String login(String loginname, String password) {
		SoapObject request = new SoapObject(NAMESPACE, "login");
		request.addProperty("loginname", loginname);
		request.addProperty("password", password);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = request;
		// Tells ksoap2 to format the envelope for .NET-style services; every call here sets it the
		// same way.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// The envelope and transport are built once and reused across the retry attempts.
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		
		SoapPrimitive oResponse;
		String strResult = "";
		int nTryTime = 0;
		while (nTryTime < TRY_TIME) {
			nTryTime++;
			try {
				ht.call((HOST_URL + "login"), envelope);
				oResponse = (SoapPrimitive) envelope.getResponse();
				strResult = oResponse.toString();
				// Leaves the loop on the first response that casts to SoapPrimitive.
				break;
			} catch (Exception e) {
				e.printStackTrace();
				if (e.getMessage() != null) {
					strResult = e.getMessage().toString();
				}
				else {
					strResult = e.toString();
				}
			}
		}
		
		return strResult;
	}
	
	/**
	 * Single attempt; returns "" on any failure, including a response that is not a SoapPrimitive.
	 */
	public String getDiskInfos(String loginname) {
		SoapObject request;
		SoapPrimitive oResponse;
		
		String strResult = "";
		try {
			request = new SoapObject(NAMESPACE, "getDiskInfos");
			request.addProperty("loginname", loginname);
			// The password is read from CloudUser at call time, so it must be set before this
			// call.
			request.addProperty("password", CloudUser.LOGIN_PASSWORD);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			
			HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
			ht.debug = true;
			ht.call(HOST_URL + "getDiskInfos", envelope);
					
			oResponse = (SoapPrimitive) envelope.getResponse();
			strResult = oResponse.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strResult;
	}
	
	
	/**
	 * Retries up to TRY_TIME times, rebuilding the request, envelope and transport on each
	 * attempt; returns "" if all attempts fail.
	 */
	public String getFolderInfos(String loginname, String diskid, String parentid) {
		SoapObject request;
		SoapPrimitive oResponse;
		
		String strResult = "";
		int nTryTime = 0;
		while(nTryTime < TRY_TIME) {
			nTryTime++;
			try {
				request = new SoapObject(NAMESPACE, "getFolderInfos");
				request.addProperty("loginname", loginname);
				request.addProperty("password", CloudUser.LOGIN_PASSWORD);
				request.addProperty("diskid", diskid);
				request.addProperty("parentid", parentid);
				SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = request;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				
				HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
				ht.debug = true;
				ht.call(HOST_URL + "getFolderInfos", envelope);
						
				oResponse = (SoapPrimitive) envelope.getResponse();
				strResult = oResponse.toString();
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return strResult;
	}
	
	/**
	 * Same retry pattern as getFolderInfos, with folderid in place of parentid.
	 */
	public String getFileInfos(String loginname, String diskid, String folderid) {
		SoapObject request;
		SoapPrimitive oResponse;
		
		String strResult = "";
		int nTryTime = 0;
		while(nTryTime < TRY_TIME) {
			nTryTime++;
			try {
				request = new SoapObject(NAMESPACE, "getFileInfos");
				request.addProperty("loginname", loginname);
				request.addProperty("password", CloudUser.LOGIN_PASSWORD);
				request.addProperty("diskid", diskid);
				request.addProperty("folderid", folderid);
				SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.bodyOut = request;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				
				HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
				ht.debug = true;
				ht.call(HOST_URL + "getFileInfos", envelope);
						
				oResponse = (SoapPrimitive) envelope.getResponse();
				strResult = oResponse.toString();
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return strResult;
	}
	
	/**
	 * Single-attempt lookup keyed by folderid only, without a disk id.
	 */
	public String getFolderInfo(String loginname, String folderid) {
		SoapObject request;
		SoapPrimitive oResponse;
		
		String strResult = "";
		try {
			request = new SoapObject(NAMESPACE, "getFolderInfo");
			request.addProperty("loginname", loginname);
			request.addProperty("password", CloudUser.LOGIN_PASSWORD);
			request.addProperty("folderid", folderid);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			
			HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
			ht.debug = true;
			ht.call(HOST_URL + "getFolderInfo", envelope);
					
			oResponse = (SoapPrimitive) envelope.getResponse();
			strResult = oResponse.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strResult;
	}
	
	/**
	 * Sends no login name or password, unlike every other call in this class.
	 */
	public String getFtpInfo()
	{
		SoapObject request;
		SoapPrimitive oResponse;
		
		String strResult = "";
		try {
			request = new SoapObject(NAMESPACE, "getFtpInfo");
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			
			HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
			ht.debug = true;
			ht.call(HOST_URL + "getFtpInfo", envelope);
					
			oResponse = (SoapPrimitive) envelope.getResponse();
			strResult = oResponse.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strResult;
	}

	/**
	 * The new name is sent as given, while addFolder and addFile Base64-encode theirs.
	 */
	public String updateFilename(String loginname, String fileid, String filename) {
		SoapObject request;
		SoapPrimitive oResponse;
		
		String strResult = "";
		try {
			request = new SoapObject(NAMESPACE, "updateFilename");
			request.addProperty("loginname", loginname);
			request.addProperty("password", CloudUser.LOGIN_PASSWORD);
			request.addProperty("fileid", fileid);
			request.addProperty("filename", filename);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			
			HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
			ht.debug = true;
			ht.call(HOST_URL + "updateFilename", envelope);
					
			oResponse = (SoapPrimitive) envelope.getResponse();
			strResult = oResponse.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strResult;
	}
	
	public String addFolder(String loginname, String diskid, String folderid, String foldername) {
		SoapObject request;
		SoapPrimitive oResponse;
		
		String strResult = "";
		try {
			request = new SoapObject(NAMESPACE, "addFolder");
			request.addProperty("loginname", loginname);
			request.addProperty("password", CloudUser.LOGIN_PASSWORD);
			request.addProperty("diskid", diskid);
			// An empty folderid is sent as "0"; non-empty ids pass through unchanged.
			if (folderid.equals("")) {
				request.addProperty("folderid", "0");
			}
			else {
				request.addProperty("folderid", folderid);
			}
			
			// The name travels as Base64 of its GBK bytes, so the server side has to decode it
			// with GBK; an UnsupportedEncodingException would land in the catch and yield "".
			String strFoldername = Base64.encodeToString(foldername.getBytes("GBK"), Base64.DEFAULT);
			request.addProperty("foldername", strFoldername);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			
			HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
			ht.debug = true;
			ht.call(HOST_URL + "addFolder", envelope);
					
			oResponse = (SoapPrimitive) envelope.getResponse();
			strResult = oResponse.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strResult;
	}
	
	public String addFile(String loginname, String diskid, String folderid,
						  String filename, String filetype, String savepath, long filesize, String md5, String needcheck) {
		SoapObject request;
		SoapPrimitive oResponse;
		
		String strResult = "";
		try {
			request = new SoapObject(NAMESPACE, "addFile");
			request.addProperty("loginname", loginname);
			request.addProperty("password", CloudUser.LOGIN_PASSWORD);
			request.addProperty("diskid", diskid);
			if (folderid.equals("")) {
				request.addProperty("folderid", "0");
			}
			else {
				request.addProperty("folderid", folderid);
			}
			
			String strFileName = Base64.encodeToString(filename.getBytes("GBK"), Base64.DEFAULT);

			request.addProperty("filename", strFileName);
			request.addProperty("filetype", filetype);
			request.addProperty("savepath", savepath);
			// addProperty takes an Object, so the long is boxed explicitly.
			request.addProperty("filesize", Long.valueOf(filesize));
			request.addProperty("md5", md5);
			request.addProperty("needcheck", needcheck);
			// The cover flag is always sent as "0" from this method.
			request.addProperty("cover", "0");

			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			
			HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
			ht.debug = true;
			ht.call(HOST_URL + "addFile", envelope);
					
			oResponse = (SoapPrimitive) envelope.getResponse();
			strResult = oResponse.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strResult;
	}
	
	/**
	 * Identifies the file only by fileid; the disk and folder are not sent.
	 */
	public String delFile(String loginname, String fileid) {
		SoapObject request;
		SoapPrimitive oResponse;
		
		String strResult = "";
		try {
			request = new SoapObject(NAMESPACE, "delFile");
			request.addProperty("loginname", loginname);
			request.addProperty("password", CloudUser.LOGIN_PASSWORD);
			request.addProperty("fileid", fileid);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			
			HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
			ht.debug = true;
			ht.call(HOST_URL + "delFile", envelope);
					
			oResponse = (SoapPrimitive) envelope.getResponse();
			strResult = oResponse.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strResult;
	}
	
	public String getDiskPower(String diskId)
	{
		SoapObject request;
		SoapPrimitive oResponse;
		
		String strResult = "";
		try {
			request = new SoapObject(NAMESPACE, "getDiskPower");
			// Uses CloudUser.LOGIN_NAME instead of a parameter, so the login name must already be
			// set.
			request.addProperty("loginname", CloudUser.LOGIN_NAME);
			request.addProperty("password", CloudUser.LOGIN_PASSWORD);
			request.addProperty("diskid", diskId);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			
			HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
			ht.debug = true;
			ht.call(HOST_URL + "getDiskPower", envelope);
					
			oResponse = (SoapPrimitive) envelope.getResponse();
			strResult = oResponse.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strResult;
	}

	/**
	 * Fetches the upload folder list off the calling thread, turns it into a
	 * folderid-to-foldername map and publishes it to mUploadFolderList.
	 */
	private class GetUploadFolderInfosThread extends Thread
	{
		String mLoginName;
		public GetUploadFolderInfosThread(String loginname)
		{
			mLoginName = loginname;
		}
		
		@Override
		public void run() {
			String strResult = getUploadFolderInfos(mLoginName);
			// A non-array result (a failed call or "failure") leaves mUploadFolderList null, so a
			// later initUploadFolderList call retries.
			boolean isArray = YMServer.isJSONArray(strResult);
			try {
				if (isArray) {
					JSONArray folderArray = new JSONArray(strResult);
					HashMap<String, String> folderList = new HashMap<String, String>();
					for (int i =0; i < folderArray.length(); i++)
					{
						// Duplicate folderid entries keep the last foldername; a missing key
						// throws JSONException, which discards the whole list.
						JSONObject jsonObject = (JSONObject)folderArray.opt(i);
						folderList.put(jsonObject.getString("folderid"), jsonObject.getString("foldername"));
					}
					// The map is filled completely before this single assignment, so readers of
					// the volatile field never see a half-built map.
					mUploadFolderList = folderList;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Clears the flag under the same lock as initUploadFolderList, and does so in
				// finally so a parse error cannot leave it stuck at true.
				synchronized (YMServer.this) {
					mUploadFolderLoading = false;
				}
			}
		}
	}
	
	/**
	 * Calls the same remote getFolderInfos method as getFolderInfos, but without diskid and
	 * parentid; single attempt, "" on failure.
	 */
	public String getUploadFolderInfos(String loginname)
	{
		SoapObject request;
		SoapPrimitive oResponse;
		
		String strResult = "";
		
		try {
			request = new SoapObject(NAMESPACE, "getFolderInfos");
			request.addProperty("loginname", loginname);
			request.addProperty("password", CloudUser.LOGIN_PASSWORD);
			SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			
			HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
			ht.debug = true;
			ht.call(HOST_URL + "getFolderInfos", envelope);
					
			oResponse = (SoapPrimitive) envelope.getResponse();
			strResult = oResponse.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strResult;
	}
	
	/**
	 * Null until the first successful load; volatile so that the background thread's assignment is
	 * visible to getUploadFolderList.
	 */
	private volatile HashMap<String, String> mUploadFolderList;
	/**
	 * Guarded by this instance's monitor; true while a load thread is running.
	 */
	private boolean mUploadFolderLoading;
	/**
	 * Starts at most one load at a time and none once a list exists; later calls do nothing, so
	 * the list is never refreshed.
	 */
	public synchronized void initUploadFolderList(String loginname)
	{
		if (mUploadFolderList == null && !mUploadFolderLoading) {
			mUploadFolderLoading = true;
			new GetUploadFolderInfosThread(loginname).start();
		}
	}
	
	/**
	 * Returns a new empty map until loading succeeds, so callers never get null; afterwards every
	 * caller shares the same cached map.
	 */
	public HashMap<String, String> getUploadFolderList()
	{
		if (mUploadFolderList == null)
			return new HashMap<String, String>();
		return mUploadFolderList;
	}
}
