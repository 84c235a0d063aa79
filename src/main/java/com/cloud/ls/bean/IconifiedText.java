package com.cloud.ls.bean;

import android.graphics.drawable.Drawable;

/**
 * A list row of the file browser: a name with its icon. Rows sort by name.
 */
public class IconifiedText implements Comparable<IconifiedText> {

	private String mText;
	private Drawable mIcon;

	public IconifiedText(String text, Drawable bullet) {
		mIcon = bullet;
		mText = text;
	}

	public String getText() {
		return mText;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	/**
	 * Plain String order of the names, so upper case sorts before lower case.
	 */
	@Override
	public int compareTo(IconifiedText other) {
		return mText.compareTo(other.getText());
	}
}
