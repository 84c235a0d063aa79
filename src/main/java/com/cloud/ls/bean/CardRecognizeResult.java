package com.cloud.ls.bean;

import java.util.ArrayList;

/**
 * Card recognition result: an int code plus string lists for address, company, email, phones, name
 * and title.
 */
public class CardRecognizeResult {
	public int code;
	public ArrayList<String> addr;
	public ArrayList<String> comp;
	public ArrayList<String> email;
	public ArrayList<String> mobile;
	public ArrayList<String> name;
	public ArrayList<String> tel;
	public ArrayList<String> title;
}
