package com.oa.utils;

import com.oa.module.office.Adapter_Invoice;

/**
 * 读取照片的旋转角度
 */
public class Camera_Rotate {

	/**
	 * 读取图片EXIF中的旋转角度：0、90、180或270（与发票列表同一读法）
	 */
	public static int readPictureDegree(String path) {
		return Adapter_Invoice.readPictureDegree(path);
	}

}
