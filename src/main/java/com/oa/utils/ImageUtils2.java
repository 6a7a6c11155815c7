package com.oa.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * 图片工具：把拍照或相册的图片压缩后写到指定的文件。
 */
public class ImageUtils2 {

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		return ImageUtils.dip2px(context, dpValue);
	}

	/**
	 * 压缩srcPath的图片，写到destFilePath，返回要使用的图片路径
	 */
	public static String getsaveimage(String srcPath, String destFilePath) {
		Bitmap bitmap = ImageUtils.decodeScaled(srcPath);
		// 无法解码时仍使用原图
		if (bitmap == null) {
			return srcPath;
		}
		// 保存失败时仍使用原图
		if (!ImageUtils.writeJPEG(bitmap, new File(destFilePath))) {
			return srcPath;
		}
		return destFilePath;
	}

}
