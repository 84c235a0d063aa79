/*
 * Parses a string into a JSONObject, returning null rather than throwing when the input is null or
 * malformed.
 */
package com.bralabex.signala.transport.longpolling;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper
{
	
	public JSONHelper()
	{		
		
	}

	public static JSONObject ToJSONObject(String jsonString)
	{		
		JSONObject jsonObj = null;

		if (jsonString != null)
		{
			try {
				jsonObj = new JSONObject(jsonString);
			} catch (JSONException e) {
				
			}			
		}
		
		return jsonObj;
	}
	
}
