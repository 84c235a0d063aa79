/*
 * A plain login response holding the code, description, token, user and enterprise ids and chat
 * address, plus lists of enterprises and roles.
 */
package com.cloud.ls.bean;

import java.util.ArrayList;

public class LoginResult 
{
	
	public int Code;
	
	public String Description;
	
	public String Name;
	
	public String Version;
	
	public String Token;
	
	public String Avatar;
	
	public String EntId;
	/**
	 * 用户在企业的ID
	 */
	public String EntUserId;
	
	public String ChatUrl;
	
	/**
	 * Roles and RolesCode are separate lists; nothing here keeps them the same length or order.
	 */
	public ArrayList<String> Roles;
	public ArrayList<Long> RolesCode;
	
	/**
	 * 1点击推广金进入，需要判断是否会自动开通为企业 
	 */
	public ArrayList<PopularizeEnt> PopularizeEnts;
	
	public ArrayList<Ents> Ents;
	
	public String DBName;
	

}
