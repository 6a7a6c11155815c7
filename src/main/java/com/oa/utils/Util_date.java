package com.oa.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Util_date {

	/**
	 * 把"yyyy-MM-dd HH:mm"格式的字符串转换成Date
	 */
	public static Date getDateFromString(String str) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.parse(str);
	}

}
