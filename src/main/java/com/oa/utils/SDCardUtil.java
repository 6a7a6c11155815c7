package com.oa.utils;

import android.os.Environment;

public class SDCardUtil {

	/**
	 * 判断SD卡是否可用
	 */
	public static boolean ExistSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

}
