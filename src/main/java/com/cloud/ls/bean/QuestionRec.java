/*
 * Plain question record with string IDs and int Level and BusinessType.
 */
package com.cloud.ls.bean;

public class QuestionRec {
	public String RecID;
	public String ClassID;
	public String Descrtion;
	public int Level;
	public String EeID;
	public String ID;
	public int BusinessType;
}
