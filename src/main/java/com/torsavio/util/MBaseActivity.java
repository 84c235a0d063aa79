/*
 * Base activity that hands itself to MExceptionHandler.getInstence and joins the shared activity
 * list on create, and leaves that list on destroy. It calls the subclass's findId and setListener
 * right after a content view is set.
 */
package com.torsavio.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public abstract class MBaseActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MExceptionHandler.getInstence(this);
		MActivityManager.getInstant().addActivity(this);
	}
	
	/**
	 * Both overloads run findId before setListener, so listeners can be attached to views found in
	 * findId.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		findId();
		setListener();
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		findId();
		setListener();
	}
	
	public abstract void findId();
	public abstract void setListener();

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MActivityManager.getInstant().removeActivity(this);
	}
	
	/**
	 * Finishes every activity still registered, this one included.
	 */
	public void finishALL(){
		MActivityManager.getInstant().finish();
	}

}
