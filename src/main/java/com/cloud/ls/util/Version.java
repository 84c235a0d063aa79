/*
 * Reads the app's installed version name and compares dotted version strings numerically. compare
 * walks both strings one dot-separated number at a time through getValue and returns at the first
 * unequal part. When all shared parts are equal, the string with parts left over is the larger.
 */
package com.cloud.ls.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Version
{
	public static String getLocalVersion(Context context)
	{
		// Any exception during the package lookup leaves this default as the result.
		String versionName = "0.0.0.0";
		try
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		}
		catch (Exception e)
		{
		}

		return versionName;
	}

	/**
	 * 
	 * @return if version1 > version2 return 1 if version1 = version2 return 0
	 *         if version1 < version2 return -1
	 */
	public static int compare(String version1, String version2)
	{

		int result = -1;
		if (version1 == null || version1.length() == 0 || version2 == null || version2.length() == 0)
		{
			throw new IllegalArgumentException("Invalid parameter!");
		}

		int index1 = 0;
		int index2 = 0;
		while (index1 < version1.length() && index2 < version2.length())
		{

			int[] value1Index = getValue(version1, index1);
			int[] value2Index = getValue(version2, index2);
			if (value1Index[0] < value2Index[0])
			{
				result = -1;
				return result;
			}
			else if (value1Index[0] > value2Index[0])
			{
				result = 1;
				return result;
			}
			else
			{
				index1 = value1Index[1] + 1;
				index2 = value2Index[1] + 1;
			}
		}
		// With equal prefixes, "1.2.1" vs "1.2" gives 1 and "1.2" vs "1.2.1" falls through to -1.
		// "1.2" vs "1.2" gives 0, while "1.2.0" vs "1.2" gives 1.
		if (index1 >= version1.length() && index2 >= version2.length())
		{
			result = 0;
		}
		else if (index1 < version1.length())
		{
			result = 1;
		}

		return result;
	}

	private static int[] getValue(String version, int index)
	{

		int[] value_index = new int[2];
		StringBuilder sb = new StringBuilder();
		while (index < version.length() && version.charAt(index) != '.')
		{
			sb.append(version.charAt(index));
			index++;
		}

		// A non-numeric or empty part, as in "1..2", throws NumberFormatException; value_index[1]
		// is the position of the dot or the string length.
		value_index[0] = Integer.parseInt(sb.toString());
		value_index[1] = index;

		return value_index;
	}
}
