/*
 * Removes the characters that are invalid in Windows file names by splitting the name on them and
 * concatenating the pieces that remain.
 */
package com.sap.translation.core.doc;

import java.util.regex.Pattern;

/**
 * File Utility
 */
public class FileUtil
{
	// remove characters from the String that are invalid in Win32 path names:  ? \ : < > * | " /
	public static String removeInvalidChar(String fileName)
	{
		// split on the invalid characters and join the remaining parts
		StringBuffer newFileName = new StringBuffer();
		Pattern pat = Pattern.compile("[?\\\\:<>*|\"/]");
		// For example "a:b/c" splits into a, b and c and becomes "abc". The name must not be null.
		String[] split = pat.split(fileName);
		for (int i = 0; i < split.length; i++)
		{
			newFileName.append(split[i]);
		}
		return newFileName.toString();
	}
}
