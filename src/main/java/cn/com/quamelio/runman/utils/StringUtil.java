/*
 * Replaces backslash-u escapes of four hex digits with the characters they encode and leaves all
 * other text as is.
 */
package cn.com.quamelio.runman.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtil {

	// 反斜杠u加四位十六进制的Unicode转义
	private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

	/**
	 * 将推送内容中的Unicode转义还原为字符
	 */
	public static String convert(String str) {
		Matcher matcher = UNICODE.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// For example, group "0041" parses to 65, the character A.
			char c = (char) Integer.parseInt(matcher.group(1), 16);
			// quoteReplacement keeps a decoded '$' or '\' from being read as a group reference or
			// an escape by appendReplacement.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
		}
		// Copies the text after the last match, so a string with no escapes comes back unchanged.
		matcher.appendTail(sb);
		return sb.toString();
	}
}
