/*
 * Serializable thumbnail entry: an image path and cache path, a photo id, a key, a click flag and
 * a position.
 */
package com.cloud.ls.bean;

import java.io.Serializable;

public class Thumb implements Serializable {
	
	/**
	 * 缩略图对象
	 */
	private static final long serialVersionUID = 123233L;
	public String path;
	//缓存路径
	public String cachePath;
	public int photoId;
	/**
	 * Starts as an empty string rather than null.
	 */
	public String key = "";
	public boolean isClick;
	public int position;

	@Override
	public String toString() {
		// Leaves out cachePath; every other field is printed.
		return "Thumb [path=" + path + ", photoId=" + photoId + ", key=" + key + ", isClick="
				+ isClick + ", position=" + position + "]";
	}

}
