/*
 * Synchronizes departments and employees from the server into the local database. getEmployeeList
 * sends the token, the enterprise id and, when known, the last update time with the
 * GetDeptAndEmployee_V2 request. The response is parsed with Gson and handled on a new thread,
 * which fills pinyin names and per-department head counts before writing to the database. If the
 * local employee count then matches EmployeeNum, the listener is told of success, the dialog is
 * dismissed through the handler and the new update time is stored. Otherwise the stored time is
 * cleared and the sync runs again, deleting local data first.
 */
package com.cloud.ls.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.cloud.ls.bean.DeptAndEmployees;
import com.cloud.ls.bean.Depts;
import com.cloud.ls.bean.Employees;
import com.cloud.ls.bean.v2.Info;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.sqlite.DBManager;
import com.cloud.ls.ui.LtoolsApplication;
import com.cloud.ls.ui.fragment.AddressBookFragment;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 同步通讯录工具类
 */
public class UpdateAddBooks  {
    private Context mContext;
    private OnUpdateAddBooks onUpdateAddBooks;
    private DBManager db;
    private boolean delete = false;
    private CustomProgressDialog mCustomProgressDialog;
    /**
     * Message 1 dismisses the progress dialog, so the worker thread never touches the dialog
     * directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
           switch (msg.what) {
		case 1:{
			if (mCustomProgressDialog!=null) {
				mCustomProgressDialog.dismiss();
			}
			break;
		}   
		default:
			break;
	}
           
        };
    };
    /*
     * 获取员工和部门列表并同步到本地
     */
    public void getEmployeeList(final CustomProgressDialog mCustomProgressDialog) {
    	mContext = LtoolsApplication.getContext();
    	this.mCustomProgressDialog=mCustomProgressDialog;
        db=DBManager.getInstant(mContext);
        String lastTime = AddressBookFragment.getLastTimeByLoad(mContext, GlobalVar.getEntUserId());
        GlobalVar.logger.d("lastTime="+lastTime);
        GlobalVar.logger.d("GlobalVar.getEntUserId()="+GlobalVar.getEntUserId());
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", GlobalVar.getTokenWithDb());
        params.put("entID", GlobalVar.getEntId());
        // The mismatch path clears the stored time, so a retry sends no updateTime.
        if (lastTime!=null&&!"".equals(lastTime)) {
            // 两位年份的时间补全为四位年份
            if (lastTime.length()=="15-09-24 15:02:45".length()) {
                SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
                String nian=yearFormat.format(new Date());
                // For example, "15-09-24 15:02:45" (17 characters) becomes "2015-09-24 15:02:45",
                // using the current year's century.
                lastTime=nian.substring(0, 2)+lastTime;
              }
               params.put("updateTime", lastTime);
		}
        // index is raised once per handled response and is never reset, so mismatch retries stop
        // once it exceeds GlobalVar.TRY_CONNECT_COUNT, counted across every call on this instance.
        if (index<=GlobalVar.TRY_CONNECT_COUNT) {
            WebApi web = new WebApi(params, "GetDeptAndEmployee_V2");
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                GlobalVar.logger.d(response);
                if (response!=null) {
					final DeptAndEmployees deptAndEmployees=new Gson().fromJson(response.toString(), DeptAndEmployees.class);
					if (deptAndEmployees!=null) {
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								index++;
								ArrayList<Employees> employeeList = deptAndEmployees.Employees;
								ArrayList<Depts> deptes = deptAndEmployees.Depts;
								// delete is set only by the mismatch branch, so local data is
								// wiped just before the retry's response is stored, and never on a
								// first run.
								if (delete) {
		                            //清空本地员工和部门数据
									db.deleteEmplpyeesAndDeptsByEntId();
									delete=false;
								}
								//生成联系人全拼
									getQuanPinyin(employeeList);
								//生成部门员工数量
								getDetpNum(deptes,employeeList);
								//更新通讯录数据到数据库
								db.updateLocalDatabase(deptAndEmployees);
								
								int count=db.getEmplpyeeCountByEntId(); 
								GlobalVar.logger.d("count="+count);
								GlobalVar.logger.d("EmployeeNum="+deptAndEmployees.EmployeeNum);
								//当服务器返回的员工数量和本地数据库的员工数量相等时证明同步通讯录没有发生错误
								if (count==deptAndEmployees.EmployeeNum) {
                                     //通知同步成功
									if (onUpdateAddBooks!=null) {
										onUpdateAddBooks.over(true);
									}
									mHandler.sendEmptyMessage(1);
									//设置最后的时间
								
									AddressBookFragment.setLastTimeByLoad(mContext, GlobalVar.getEntUserId(),deptAndEmployees.UpdateTime);
									GlobalVar.logger.d("deptAndEmployees.UpdateTime="+deptAndEmployees.UpdateTime);
								}else{
									//当本地数据库员工数量和服务器返回数量不对时通过修改时间为""初始成批量更新
									delete=true;
					                AddressBookFragment.setLastTimeByLoad(mContext, GlobalVar.getEntUserId(), "");
									getEmployeeList(mCustomProgressDialog);
								}
							}
						}).start();
					}
				}
                }
            };
            web.request(listener, null);
        }

    }
    /**
     * 统计部门人员数量
     * @param deptes 部门列表
     * @param emps 人员列表
     */
    private void getDetpNum(ArrayList<Depts> deptes,ArrayList<Employees> emps){
      // For each department, counts the employees whose UserTag is 0 and whose comma-separated
      // DeptIdx contains the department's Idx; DeptIdx "3,7" counts toward departments 3 and 7.
      for (int i = 0; i < deptes.size(); i++) {
			Depts dept=deptes.get(i);
			int count=0;
			String idx=dept.Info.Idx+"";
			for (int j = 0; j < emps.size(); j++) {
				Employees emp=emps.get(j);
				String DeptIdx=emp.Info.DeptIdx;
				if (emp!=null&&emp.Info.UserTag==0&&DeptIdx!=null) {
					String[] s= DeptIdx.split(",");
					for (int k = 0; k < s.length; k++) {
						if (idx.equals(s[k])) {
							count++;
						}
					}
				}
			}
			dept.Info.Number_of_employee=count;
		}
    }
    /**
     * 生成联系人全拼
     */
    private  void getQuanPinyin(ArrayList<Employees> arr){
    	int size=arr.size();
    	for (int i = 0; i < size; i++) {
    		Employees emp=arr.get(i);
    		Info info=emp.Info;
        	if (info.Name == null||info.Name.equals("")) {
        		info.PinYing="#";
    			continue;
    		}
    		String name=info.Name.trim();
    		info.PinYing="";
    		// Each character in the CJK ranges is replaced by its PinyinUtils.getPingYin output
    		// and every other character is kept, so "Li" followed by a Chinese character gives
    		// "Li" plus that character's pinyin.
    		for (int j = 0; j < name.length(); j++) {
    			String s = name.substring(j, j+1);
    			if (s.matches("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D]+$")) {
    				info.PinYing+=PinyinUtils.getPingYin(s);
    			}else{
    				info.PinYing+=s;
    			}
			}
		}
		
    }
    
    private int index;
    //回调接口
    public interface  OnUpdateAddBooks{
    	void over(boolean flag);
    }
    //设置回调接口
    public void setOnupdateAddbooks(OnUpdateAddBooks onUpdateAddBooks) {
		this.onUpdateAddBooks = onUpdateAddBooks;
	}
}
