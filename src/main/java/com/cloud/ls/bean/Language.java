/*
 * A plain entry pairing a language name with its selected flag.
 */
package com.cloud.ls.bean;

/**
 * 语言
 *
 */
public class Language
{
	public String name;
	public boolean selected;
}
