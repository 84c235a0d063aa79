/*
 * Catches uncaught exceptions, reports them to the /cpi/crash endpoint, then hands control to a
 * registered Testin handler or the previous default handler. The volatile reported flag ties the
 * steps together: reportAndWait starts a background task and spins until the flag is true, and
 * submitReport sets it on every path. submitReport sends the new report together with any cached
 * one in a single JSON array. It saves the report locally when there is no network, Wi-Fi-only
 * reporting blocks sending, or the server reply is empty, non-zero or fails.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.testin.agent.TestinUncaughtExceptionHandler;
import com.testin.agent.model.ReportParams;
import com.testin.agent.report.CrashReport2;
import com.testin.agent.report.ReportCache;
import com.testin.agent.util.CommonUtils;
import com.testin.agent.util.DeviceInfo;
import com.testin.agent.util.NetworkUtils;
import com.testin.agent.util.ReportFiles;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.Thread.UncaughtExceptionHandler;

public class CrashHandler implements UncaughtExceptionHandler {

    
    private UncaughtExceptionHandler defaultHandler;
    /**
     * Volatile so that the spin loop in reportAndWait sees a write made from another thread.
     */
    volatile boolean reported = false;
    boolean stopped = false;  // 是否已经禁用 CrashHandler
    Context context;

    private static CrashHandler instance;

    private CrashHandler(Context ctx) {
        context = ctx;
        // Captured at construction so that uncaughtException can still delegate to whatever
        // handler was installed before this one.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }
    
    public static CrashHandler getInstance(Context ctx) {
        if (instance == null) {
            instance = new CrashHandler(ctx);
        }
        return instance;
    }
    
    public static void logException(Exception e){
    	try {
    		// Sends only on Wi-Fi unless the config allows any network, and every exception here
    		// is swallowed.
    		if(CommonUtils.isWifi() || !AgentConfig.config.isReportOnlyWifi()) {
				JSONObject json = new JSONObject();
				json.put("et", CommonUtils.getStackTrace(e));
				String value = json.toString();
				if(NetworkUtils.isNetworkAvailable(AgentConfig.context)){
					HttpUtils.post(NetworkUtils.buildUrl("/cpi/crash"), value, "sdkcatch", 30000);
				}
			}
		} catch (Exception e1){ }
    }
    
    // 同步发送
	public void reportAndWait(int crashType, String crashReportId, String ext) {
		if(context == null) {
			logException(new Exception("mContext is null")) ;
		}else{
			CommonUtils.updateTime( null );
			SyncReportTask task = new SyncReportTask(CrashHandler.this, crashType, crashReportId, ext);
			task.start();
			// 等待上报线程结束
			while(!reported){
				try {
					Thread.sleep(1);
				} catch (Exception e) {
					logException(e);
				}
			}
		}
	}
    
    // 异步发送
    public void reportInBackground(int crashType, String crashReportId, String ext) {
    	if(context == null || stopped) return ;
    	CommonUtils.updateTime( null );
		AsyncReportTask task = new AsyncReportTask(CrashHandler.this, crashType, crashReportId, ext);
		task.start();
    }
    
    private void submitReport(CrashReport2 report){
    	ReportParams crashParams = new ReportParams();
		ReportCache cache = new ReportCache(context);
		ReportParams cachedParams = cache.loadCached();
		boolean canSend = true;
		if(!NetworkUtils.isNetworkAvailable(context)) {
			canSend = false;
		}else{
			if((!CommonUtils.isWifi()) && AgentConfig.config.isReportOnlyWifi()){
				canSend = false;
			}
		}
		if(canSend){
			// Type 10 builds a submit payload and type 11 an exception payload; any other type
			// sets neither the type nor the data of crashParams.
			switch(Integer.valueOf(report.getType())){
				case 10: {
					crashParams.setType("submit");
					crashParams.setData(ReportFiles.buildSubmitData(report));
					break;
				}
				case 11: {
					crashParams.setType("exception");
					crashParams.setData(ReportFiles.buildExceptionData(report));
					break;
				}
			}
			JSONArray array = new JSONArray();
			array.put(crashParams.toJson());
			// The cached report goes out in the same request, so one server reply decides whether
			// markSent or markFailed applies to it.
			if(cachedParams != null){
				array.put(cachedParams.toJson());
			}
			try{
				CommonUtils.updateTime( null );
				int connectTimeOut = DeviceInfo.getConnectTimeout(context);
				String result = HttpUtils.post(NetworkUtils.buildUrl("/cpi/crash"), array.toString(), "submore", connectTimeOut);
				if((!TextUtils.isEmpty(result))){
					JSONObject json = new JSONObject(result);
					int errorCode = json.getInt("en");
					switch(errorCode){
						case 0: {
							if(cachedParams != null){
								cache.markSent(-1);
							}
							break;
						}
						default: {
							//　发送失败，重新保存崩溃报告
							ReportFiles.save(context, report);
							if(cachedParams != null){
								cache.markFailed(-1);
							}
							break;
						}
					}
				}else{
					//　发送失败，重新保存崩溃报告
					ReportFiles.save(context, report);
				}
			}catch(Exception ex){
				ReportFiles.save(context, report);
				logException(ex);
			}finally{
				reported = true;
			}
		}else{
			// 当前网络不可用或仅限WiFi上报，保存本地
			ReportFiles.save(context, report);
			reported = true;
		}
    }

	public static TestinUncaughtExceptionHandler testinHandler;
    @Override
	public void uncaughtException(Thread thread, Throwable ex) {
    		// A crash arriving after a report has already gone out kills the process instead of
    		// reporting again.
    		if(reported){
    			Process.killProcess(Process.myPid());
    		}else{
    			// 同步发送
    			reportAndWait(0, CommonUtils.getStackTrace(ex), "");
    		}
    		if (testinHandler != null) {
    			try {
    				// Waits two seconds before the Testin handler runs, and in that case the
    				// default handler is skipped.
    				Thread.sleep(2000) ;
				} catch (Exception e) {
					logException(e);
				}
    			testinHandler.testinUncaughtException();
    		} else if (defaultHandler != null) {
    			defaultHandler.uncaughtException(thread, ex);
    		} 
	}
}
