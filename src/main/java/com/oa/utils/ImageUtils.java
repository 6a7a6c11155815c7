package com.oa.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：尺寸换算，以及把拍照或相册的图片压缩后另存到SD卡。
 */
public class ImageUtils {

	// 压缩后的最大宽高
	private static final float MAX_WIDTH = 480f;
	private static final float MAX_HEIGHT = 800f;
	// JPEG质量
	private static final int QUALITY = 80;

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 头像：压缩后保存到 /sdcard/OA/head，返回新文件路径
	 */
	public static String getsaveimage(String path) {
		return saveCompressed(path, "/OA/head");
	}

	/**
	 * 发票：压缩后保存到 /sdcard/OA/invoice，返回新文件路径
	 */
	public static String invoicegetsaveimage(String path) {
		return saveCompressed(path, "/OA/invoice");
	}

	/**
	 * 用车照片：压缩后保存到 /sdcard/OA/car，返回新文件路径
	 */
	public static String mygetsaveimage(String path) {
		return saveCompressed(path, "/OA/car");
	}

	/**
	 * 把Bitmap保存到 /sdcard/OA/car，返回文件路径
	 */
	public static String saveImageToSDCard(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		File file = newFile("/OA/car");
		if (!writeJPEG(bitmap, file)) {
			return null;
		}
		return file.getPath();
	}

	/**
	 * 按比例缩小图片（按最大宽高计算采样率）
	 */
	static Bitmap decodeScaled(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 只读取图片的宽高
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		int be = 1;
		if (w >= h && w > MAX_WIDTH) {
			be = (int) (w / MAX_WIDTH);
		} else if (w < h && h > MAX_HEIGHT) {
			be = (int) (h / MAX_HEIGHT);
		}
		if (be <= 0) {
			be = 1;
		}
		newOpts.inSampleSize = be;
		return BitmapFactory.decodeFile(srcPath, newOpts);
	}

	/**
	 * 以JPEG格式写入文件，返回文件是否写出了内容
	 */
	static boolean writeJPEG(Bitmap bitmap, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.length() > 0;
	}

	private static String saveCompressed(String srcPath, String dir) {
		Bitmap bitmap = decodeScaled(srcPath);
		// 无法解码时仍使用原图
		if (bitmap == null) {
			return srcPath;
		}
		File file = newFile(dir);
		// 保存失败时仍使用原图
		if (!writeJPEG(bitmap, file)) {
			return srcPath;
		}
		return file.getPath();
	}

	private static File newFile(String dir) {
		File folder = new File(Environment.getExternalStorageDirectory() + dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return new File(folder, MD5.getMD5(String.valueOf(Math.random())) + ".jpg");
	}

}
