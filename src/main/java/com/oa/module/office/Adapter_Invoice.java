/*
 * Shows invoice photos as a grid of tiles, each a square image a third of the given width, decoded
 * from the bean's stored file path and paired with a delete button. Tapping an image opens
 * Activity_ImageLook with the bean's path and angle. Tapping delete asks for confirmation, then
 * removes the bean from the ORMLite DAO and from the list, and asks the host Activity_Invoice_Main
 * to refresh its visibility. The static helpers read a JPEG's EXIF rotation and rotate a bitmap by
 * a given angle. The context is cast to Activity_Invoice_Main when deleting and to Activity when
 * opening an image, so the host must be of those types.
 */
package com.oa.module.office;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.j256.ormlite.dao.Dao;
import com.oa.activity.R;
import com.oa.module.apply.Activity_ImageLook;
import com.oa.util.domain.InvoiceBean;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class Adapter_Invoice extends BaseAdapter {
	private List<InvoiceBean> listbean;
	private int width;
	/**
	 * Holds only the bitmap most recently decoded by getView, so bitmap_recycle reaches just that
	 * one tile's image.
	 */
	Bitmap bitmap;
	private ImageView imageView;
	private Context context;

	private int height;
	private Dao<InvoiceBean, Integer> dao;

	public Adapter_Invoice(Context context, List<InvoiceBean> listbean, int width, Dao<InvoiceBean, Integer> dao) {
		this.context = context;
		this.listbean = listbean;
		this.width = width;
		this.dao = dao;
	}

	@Override
	public int getCount() {
		return listbean.size();
	}

	@Override
	public Object getItem(int position) {
		return listbean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so each row gets new
		// listeners bound to its current position.
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_invoice_pic, null);
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.invoice_root);
		// Square tile: with width 1080, each image is 360 by 360 pixels.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width / 3, width / 3);
		imageView = (ImageView) view.findViewById(R.id.adapter_invoice_img);
		imageView.setLayoutParams(layoutParams);
		ImageView del = (ImageView) view.findViewById(R.id.del);
		// Decodes the file at full size; BitmapFactory.decodeFile returns null when the file
		// cannot be decoded, which leaves the tile blank.
		bitmap = BitmapFactory.decodeFile(listbean.get(position).getImg_data());
		imageView.setImageBitmap(bitmap);
		// Positions are captured now; after a deletion, notifyDataSetChanged rebuilds the rows, so
		// the captured indexes line up with the shortened list again.
		imageView.setOnClickListener(new MyOnclickListener(position));
		del.setOnClickListener(new MyOnclickListener1(position));
		return view;
	}

	/**
	 * Keeps the caller's list reference, so later deletions remove items from that same list.
	 */
	public void update(List<InvoiceBean> listbean) {
		this.listbean = listbean;
		System.out.println(listbean.size() + "-------------------");
		this.notifyDataSetChanged();
	}

	public void deleteDialog(final int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_deletedialog, null);
		new AlertDialog.Builder(context).setTitle("温馨提示").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The database row is deleted first; if that throws SQLException, the
							// list and the view stay as they were.
							dao.delete(listbean.get(position));
							// remove(int) removes by index, so position must still point at the
							// same bean in this list.
							listbean.remove(position);
							((Activity_Invoice_Main) context).SetViewVisibility();
							notifyDataSetChanged();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show().setCanceledOnTouchOutside(false);
	}

	// 释放图片
	public void bitmap_recycle() {
		// Recycling makes the bitmap unusable, so call this only once the tile showing it is no
		// longer drawn.
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	public class MyOnclickListener implements View.OnClickListener {
		int poistion;

		public MyOnclickListener(int position) {
			this.poistion = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, Activity_ImageLook.class);
			// The path and angle are read from the list at tap time, not when the row was built.
			intent.putExtra("path", listbean.get(poistion).getImg_data());
			System.out.println(listbean.get(poistion).getAngel() + "!!!!!!!!!!!!!!!!!!111");
			intent.putExtra("angle", listbean.get(poistion).getAngel());
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		}

	}

	/**
	 * 获取图片旋转角度
	 * 
	 * @param path
	 *            图片路径
	 * @return 旋转角度
	 */
	public static int readPictureDegree(String path) {
		System.out.println(path);
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// A missing tag reads as ORIENTATION_NORMAL, and it, like every code other than the
			// three rotations, gives 0; an unreadable file also gives 0 because the IOException is
			// caught.
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			System.out.println(exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) + "!!!!!!!!!!!!!!!!!!!");
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;

			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将图片按照某个角度进行旋转
	 * 
	 * @param angle
	 *            旋转角度
	 * @param bitmap
	 *            需要旋转的图片
	 * @return 旋转后的图片
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// createBitmap fits the output to the rotated bounds, so a 400 by 300 image turned by 90
		// comes back 300 by 400.
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	public class MyOnclickListener1 implements View.OnClickListener {
		int poistion;

		public MyOnclickListener1(int position) {
			this.poistion = position;
		}

		@Override
		public void onClick(View v) {
			// This only opens the confirmation; the delete itself runs in the dialog's positive
			// button.
			deleteDialog(poistion);
		}

	}

	private int angle;

	public void angle(int angle) {
		this.angle = angle;
	}
}
