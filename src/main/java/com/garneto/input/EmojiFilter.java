/*
 * Reports whether text contains any character matched by a fixed regular expression; ChatLayout
 * refuses to send text that matches.
 */
package com.garneto.input;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情筛选器
 *
 */
public class EmojiFilter
{

	/**
	 * 判断是否含有表情
	 */
	public static boolean CheckHasEmoji(String contentString)
	{
		boolean isEmoji = false;
		String regString = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]";

		Pattern pattern = Pattern.compile(regString, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		Matcher matcher = pattern.matcher(contentString);

		// find matches anywhere in the string, so a single such character is enough.
		if (matcher.find())
		{
			isEmoji = true;
		}

		return isEmoji;
	}

}
