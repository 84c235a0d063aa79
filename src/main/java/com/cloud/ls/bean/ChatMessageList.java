/*
 * Pairs one ChatMessage with the list of its Attachment records.
 */
package com.cloud.ls.bean;

import java.util.ArrayList;

public class ChatMessageList {
	public ChatMessage      msgList;   
	public ArrayList<Attachment> attachment;   
	

}
