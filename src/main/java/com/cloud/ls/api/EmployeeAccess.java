/*
 * Loads every department and employee through GetAllDeptAndEmployee_v2 on the employee service and
 * parses the JSON array into Employee objects. Entries with no name are skipped. Each kept entry
 * gets an uppercase firstLetter taken from PinyinUtils, and the list is stored in
 * GlobalVar.ENT_EMPLOYEE_LIST and returned.
 */
package com.cloud.ls.api;

import android.annotation.SuppressLint;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.util.PinyinUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取部门列表
 *
 */
public class EmployeeAccess {
	
	private WebServiceAccessV2 mWebServiceAccess;
	private static Gson mGson = new Gson();
	
	public EmployeeAccess() {
		WSUrl mWsUrl = WSUrl.getInstance();
		String SERVER_URL = mWsUrl.wsEmployeeURL();
		String NAME_SPACE = "http://tempuri.org/";
		String GET_EMPLOYEE = "GetAllDeptAndEmployee_v2";
		mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, NAME_SPACE, GET_EMPLOYEE);
	}
	
	/**
	 * The lint suppression covers the toUpperCase() call below, which uses the default locale.
	 */
	@SuppressLint("DefaultLocale")
	public ArrayList<Employee> accessDeptList(String token, String entID, String eeID) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("entId", entID);
		params.put("eeId", eeID);
		String result = mWebServiceAccess.call(params); //访问		
		ArrayList<Employee> empList = null;
		// When the call returns null, the method returns null and the global list is left as it
		// was.
		if (result != null) {
			empList = new ArrayList<Employee>();
			Employee[] empArray = mGson.fromJson(result, Employee[].class);
			for (int i = 0, length = empArray.length; i < length; i++) {
				String name = empArray[i].Name;
				if (name != null
						&& !name.isEmpty()) {					
					// firstLetter is the first character of the pinyin, uppercased; if getPingYin
					// returns "li", the letter is "L".
					empArray[i].firstLetter = PinyinUtils.getPingYin(name).substring(0, 1).toUpperCase();
					empList.add(empArray[i]);
				}
			}
			// Each successful call replaces the shared global list.
			GlobalVar.ENT_EMPLOYEE_LIST = empList;
		}
		return empList;
	}
}
