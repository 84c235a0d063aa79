/*
 * Splits a chat message whose content mixes img tags and text into separate picture and text
 * ChatMessage objects. Both handle methods use the same regex to find the img tags and pass each
 * src to generatePicMessage. They then strip every matched tag and wrap any remaining non-blank
 * text with generateTextMessage. Both generators copy the sender, recipient, type, avatar and time
 * fields from the source message.
 */
package com.cloud.ls.api;

import com.cloud.ls.bean.ChatMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MixedMessageHandler {

	public static void handle(ChatMessage message, List<ChatMessage> messageList) {
		String content = message.getCONTENT();
		// Group 1 lazily captures the src value up to the first quote, '>' or whitespace. group()
		// is the whole tag, which is used later for removal.
		Pattern p = Pattern.compile("<img src=\"?(.*?)(\"|>|\\s+)>");
		Matcher m = p.matcher(content);

		ChatMessage msg;
		while (m.find()) {
			msg = generatePicMessage(m.group(1), message);
			messageList.add(msg);
		}

		// The matcher is recreated because the first loop has already consumed every match.
		m = p.matcher(content);

		ArrayList<String> tempList = new ArrayList<String>();
		while (m.find()) {
			tempList.add(m.group());
		}
		for (String s : tempList) {
			content = content.replace(s, "");
		}

		// Content made only of tags leaves nothing behind, so no text message is added.
		if (content == null || content.trim().length() == 0) {
			return;
		}

		msg = generateTextMessage(content, message);
		messageList.add(msg);

	}
	/**
	 * Single-result variant: it returns a picture message for the first tag only and drops any
	 * text. When no tag matches, it returns the text message, or null if the content is blank.
	 */
	public static ChatMessage handle(ChatMessage message) {
		String content = message.getCONTENT();
		ChatMessage msg = null;
		
		Pattern p = Pattern.compile("<img src=\"?(.*?)(\"|>|\\s+)>");
		Matcher m = p.matcher(content);
		
		if (m.find()) {
			msg = generatePicMessage(m.group(1), message);
			return msg;
		}
		
		
		m = p.matcher(content);

		ArrayList<String> tempList = new ArrayList<String>();
		while (m.find()) {
			tempList.add(m.group());
		}
		for (String s : tempList) {
			content = content.replace(s, "");
		}

		if (content == null || content.trim().length() == 0) {
			return msg;
		}

		msg = generateTextMessage(content, message);
		return msg;

	}

	private static ChatMessage generatePicMessage(String src,
			ChatMessage message) {
		// The src must contain "id=" followed later by "&". For example, "x?id=42&ext=jpg" gives
		// fileId "42", taken between "id=" and the first "&", and ext "jpg", taken from everything
		// after "ext=".
		int start = src.indexOf("id=", 0);
		int end = src.indexOf("&");
		String fileId = src.substring(start + 3, end);

		String ext = src.substring(src.indexOf("ext=", 0) + 4);

		ChatMessage msg = ChatMessage.getNewChatMessage();
		msg.setID(message.getID());
		msg.setNAME(message.getNAME());
		msg.setTASKNAME(message.getTASKNAME());
		msg.setIS_COM_MSG(1);
		// Kind 2 marks a picture here, while the text generator uses 0. The file name is set to
		// the file id.
		msg.setMSG_KIND(2);
		msg.setFILE_ID(fileId);
		msg.setEXT_NAME(ext);
		msg.setFILE_NAME(fileId);
		msg.setMSGTYPE(message.getMSGTYPE());
		msg.setRECID(message.getRECID());
		msg.setSENDERID(message.getSENDERID());
		msg.setAVATAR(message.getAVATAR());
		msg.setCREATE_TIME(message.getCREATE_TIME());
		msg.setLOADING(2);
		return msg;
	}

	private static ChatMessage generateTextMessage(String txt,
			ChatMessage message) {
		ChatMessage msg = ChatMessage.getNewChatMessage();
		msg.setID(message.getID());
		msg.setNAME(message.getNAME());
		msg.setTASKNAME(message.getTASKNAME());
		msg.setIS_COM_MSG(1);
		msg.setMSG_KIND(0);
		msg.setCONTENT(txt);
		msg.setMSGTYPE(message.getMSGTYPE());
		msg.setRECID(message.getRECID());
		msg.setSENDERID(message.getSENDERID());
		msg.setAVATAR(message.getAVATAR());
		msg.setCREATE_TIME(message.getCREATE_TIME());
		msg.setLOADING(2);
		return msg;
	}
}
