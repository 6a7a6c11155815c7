package com.oa.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.oa.activity.R;

/**
 * 已上传图片的操作弹出框。
 * control中的每一位数字显示一个按钮：1查看图片，3重新拍照，4删除图片；点击交给itemsOnClick。
 */
public class PicPopupWindow2 extends PopupWindow {

	private Button btn_look_photo, btn_take_photo, btn_delete_photo, btn_cancel;
	private View mMenuView;

	public PicPopupWindow2(Activity context, View.OnClickListener itemsOnClick, String control) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pic_popupwindow2, null);
		btn_look_photo = (Button) mMenuView.findViewById(R.id.btn_look_photo);
		btn_take_photo = (Button) mMenuView.findViewById(R.id.btn_take_photo);
		btn_delete_photo = (Button) mMenuView.findViewById(R.id.btn_delete_photo);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);

		// 按control显示按钮
		if (control.contains("1")) {
			btn_look_photo.setVisibility(View.VISIBLE);
		}
		if (control.contains("3")) {
			btn_take_photo.setVisibility(View.VISIBLE);
		}
		if (control.contains("4")) {
			btn_delete_photo.setVisibility(View.VISIBLE);
		}

		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
		// 设置按钮监听
		btn_look_photo.setOnClickListener(itemsOnClick);
		btn_take_photo.setOnClickListener(itemsOnClick);
		btn_delete_photo.setOnClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// 点击外面关闭
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

}
