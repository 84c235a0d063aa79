/*
 * Carries one avatar string in a field that shares the class's name, which Java allows.
 */
package com.cloud.ls.bean;

/**
 * 头像Base64编码
 * 
 */
public class Face {
	public String Face;
}
