/*
 * A plain menu entry built in one step from an icon resource id, a title and a message.
 */
package com.cloud.ls.bean;

public class MenuItem {

	public int menuIconRes;
	public String menuTitle;
	public String menuMsg;
	
	public MenuItem(int menuIconRes, String menuTitle, String menuMsg) {
		super();
		this.menuIconRes = menuIconRes;
		this.menuTitle = menuTitle;
		this.menuMsg = menuMsg;
	}
	
	
}
