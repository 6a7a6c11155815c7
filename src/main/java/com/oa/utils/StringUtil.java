package com.oa.utils;

import android.util.Base64;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * base64编码
	 */
	public static String base64Encoder(String str) {
		return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
	}

	/**
	 * base64解码，与base64Encoder互逆
	 */
	public static String base64Decoder(String str) {
		return new String(Base64.decode(str, Base64.NO_WRAP));
	}

	/**
	 * 验证是否为手机号码（中国大陆11位手机号）
	 */
	public static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 验证是否为邮箱地址
	 */
	public static boolean isEmail(String email) {
		Pattern p = Pattern.compile("^[\\w\\.\\-]+@([\\w\\-]+\\.)+[a-zA-Z]{2,}$");
		Matcher m = p.matcher(email);
		return m.matches();
	}

}
