/*
 * Holds four service base addresses as Strings: web app, web service, SignalR and web API.
 */
package com.cloud.ls.bean;

public class URLResult {

	public String WebAppUrl;
	public String WebserviceUrl;
	public String SignalRUrl;
	public String WebAPIUrl;
}
