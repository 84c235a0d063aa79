/*
 * Sends fixed name, password, forced and isAutoLogin values to one HTTP endpoint in three ways:
 * postTest as a UTF-8 form post, post as a single form field that holds a JSON string, and appadd
 * as a raw JSON body over HttpURLConnection. Each method opens its own client or connection, logs
 * the response text under the LoginDemo tag, hands it to Gson to build a LoginResult, and releases
 * the connection in a finally block. showResponseResult reads a response entity into the same log.
 */
package com.cloud.ls.api;

import android.util.Log;

import com.cloud.ls.bean.LoginResult;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginWebApi {
	String API_URL = "http://192.168.3.109:9980/api/SystemLogin/Login?name=demo_user&password=YOUR_PASSWORD&forced=1&isAutoLogin=true";
 	/**
 	 * Static because post() is static and reads it; postTest and appadd use the same address, so
 	 * all three requests go to one endpoint.
 	 */
 	static String baseURL="http://192.168.3.109:9980/api/Customer/GetEntCustomer";
 	String baseURL_1="http://192.168.3.109:9980/api/SystemLogin/Login1";
	public void postTest()
	{	
 		// Each call makes a fresh client. The finally block shuts down its connection manager, so
 		// the client can't be used again after the method returns.
 		HttpClient httpClient  = new DefaultHttpClient();
 		try
		{
			     HttpPost httpPost=new HttpPost(baseURL);
			     HttpPost httpPost_1=new HttpPost(baseURL_1);            
			     List<NameValuePair> nameValuePair=new ArrayList<NameValuePair>();
			   
			     nameValuePair.add(new BasicNameValuePair("name", "demo_user"));
			     nameValuePair.add(new BasicNameValuePair("password", "YOUR_PASSWORD"));
			     nameValuePair.add(new BasicNameValuePair("forced", "1"));
			     nameValuePair.add(new BasicNameValuePair("isAutoLogin", "true"));
			     
			     // only used for logging, so the password is left out
			     HashMap<String,Object> map=new HashMap<String, Object>();
			     map.put("name", "demo_user");
			     map.put("forced", "1");
			     map.put("isAutoLogin", "true");
			     Gson gson=new Gson();
			     String json=gson.toJson(map);
			     Log.i("LoginDemo", "showResponseResult json="+json);
			     // The UTF-8 argument sets the charset used to percent-encode the four pairs,
			     // which go in list order: name, password, forced, isAutoLogin.
			     httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair,HTTP.UTF_8));  
			     httpPost_1.setEntity(new UrlEncodedFormEntity(nameValuePair,HTTP.UTF_8));
			     HttpResponse httpResponse=httpClient.execute(httpPost);
			     
				// Only a 200 status leads to reading the body. Any other status leaves the entity
				// unread, and the method ends after the finally block.
				if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
				    String result = EntityUtils.toString(httpResponse.getEntity());
				    Log.i("LoginDemo", "showResponseResult result="+result);
				    LoginResult loginResult=gson.fromJson(result, LoginResult.class);
				}
		}catch (Exception e) {
 		} finally {
			// Runs whether the request succeeds or throws, releasing every connection this client
			// opened.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Unlike postTest, this method declares its checked exceptions, so a network or JSON error
	 * reaches the caller after the finally block has shut the client down.
	 */
	public static void post() throws JSONException, ClientProtocolException, IOException{  
        HttpClient httpClient = new DefaultHttpClient();  
        try {
        HttpPost httpPost = new HttpPost(baseURL);
        List<NameValuePair> nameValuePair=new ArrayList<NameValuePair>(); 
        JSONObject json=new JSONObject();
        JSONObject json_2=new JSONObject();
        json.put("name", "demo_user");
	    json.put("password", "YOUR_PASSWORD");
	    json.put("forced", "1");
	    json.put("isAutoLogin", "true");
	    json_2.put("userbean",json);
        // The four values travel as one form field, jsonString, whose value is the JSON text, e.g.
        // jsonString={"name":"demo_user",...}, instead of as four separate pairs.
        nameValuePair.add(new BasicNameValuePair("jsonString", json.toString())); 
      	  
        // No charset is given here, so the library default applies rather than the UTF-8 named in
        // postTest.
        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
       
        HttpResponse httpResponse=httpClient.execute(httpPost);
        
        if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
        {
       	 String response = EntityUtils.toString(httpResponse.getEntity());
       	 Log.i("LoginDemo", "post result="+response);  
       	 Gson gson=new Gson();
       	 LoginResult result=gson.fromJson(response, LoginResult.class);
        } 
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
	}
	
	public void appadd(){  
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		try {  
		URL url =new URL(baseURL);  
		connection =(HttpURLConnection) url.openConnection();  
		connection.setDoOutput(true);  
		connection.setDoInput(true);  
		connection.setRequestMethod("POST");  
		connection.setUseCaches(false);  
		connection.setInstanceFollowRedirects(true);  
		connection.setRequestProperty("Content-Type","application/json");  
		// Every setter above has to run before connect(), because HttpURLConnection rejects
		// changes to request settings once it is connected.
		connection.connect();  
		
		DataOutputStream dos=new DataOutputStream( connection.getOutputStream() );  
		JSONObject paramJson =new JSONObject();  
		try {  
			paramJson.put("name", "demo_user");  
			paramJson.put("password", "YOUR_PASSWORD");  
			paramJson.put("forced", "1");  
			paramJson.put("isAutoLogin", "true");

		} catch (JSONException e) {  
			e.printStackTrace();  
		}  
		// writeBytes writes one byte per char, the low eight bits, with no charset conversion.
		dos.writeBytes(paramJson.toString());  
		dos.flush();  
		// Closing the output stream ends the request body before the response is read.
		dos.close();  
		// getInputStream throws an IOException when the server answers with an error status. That
		// exception lands in the IOException handler below, and parsing is skipped.
		reader=new BufferedReader(new InputStreamReader(connection.getInputStream())); 
		 
		StringBuffer sb=new StringBuffer("");  
		String line="";  
		         
		// readLine strips line terminators, so a multi-line body is joined into one string.
		while((line=reader.readLine())!=null){  
			line=new String(line.getBytes(), "utf-8");  
			sb.append(line);  
		}
		if(sb!=null)
		{
			Log.i("LoginDemo", "appadd result="+sb);
			String response=sb.toString();
			Gson gson=new Gson();
			LoginResult result=gson.fromJson(response, LoginResult.class);
		}
		 
		} catch (MalformedURLException e) {  
			e.printStackTrace();  
		} catch (UnsupportedEncodingException e) {  
			e.printStackTrace();  
		} catch (IOException e) {  
		 e.printStackTrace();  
		} finally {
			// reader is still null if the failure came before the response was opened, hence the
			// check. The connection is disconnected last, after its stream is closed.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}         
	} 
	 /** 
	 * 将结果显示到控制台（LogCat） 
	 *  
	 * @param httpResponse 
	 */  
	private void showResponseResult(HttpResponse httpResponse) {  
		if (null == httpResponse) {  
			return;  
		}  
		  
		// getEntity can return null for a response without a body. The NullPointerException that
		// getContent then throws is inside the try, so it is printed rather than passed to the
		// caller.
		HttpEntity httpEntity    = httpResponse.getEntity();   
		try  
		{  
		InputStream inputStream  = httpEntity.getContent();  
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));  
		String line = "";  
		String result="";  
		while((line=reader.readLine()) != null) {  
		    // Lines are joined without separators, the same way appadd builds its string.
		    result+=line;  
		}  
		Log.i("LoginDemo", "showResponseResult result="+result);
		}  
		catch (Exception e) {  
		    e.printStackTrace();  
		}   
	}
}
