/*
 * Handles the Cordova action "insertClipboard" for an attachment path passed from a web page.
 * Image paths open an in-app image viewer. Other paths get a dialog that offers to open the link
 * in a browser or to copy it to the clipboard. The host activity is looked up on every call from
 * static fields of two screens.
 */
package com.oa.phonegap;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jj.tool.pop.JToast;
import com.oa.application.OA_Application;
import com.oa.module.apply.Activity_ImageLook;
import com.oa.module.auditing.Activity_Auditing;
import com.oa.module.main.Activity_Agreement;
import com.oa.utils.DialogUtil;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

//判断文件类型，对于图片直接显示进入图片详情界面
public class ClipboardPlugin extends CordovaPlugin {
	/**
	 * Kept across calls: if neither static field is set, the activity from the previous call is
	 * reused, and it is null on the first call.
	 */
	Activity activity = null;

	@Override
	public boolean execute(String action, final JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean retval = false;
		System.out.println("ClipboardPlugin");

		if (Activity_Auditing.instance != null) {
			activity = Activity_Auditing.instance;

		}
		// 查看协议
		else if (Activity_Agreement.activity != null) {
			activity = Activity_Agreement.activity;
		}

		// Any other action returns false.
		if (action.equals("insertClipboard")) {
			if(args.length()==0){
				DialogUtil.showIKnowDialog(activity, "无附件下载", new SweetAlertDialog.OnSweetClickListener() {
					
					@Override
					public void onClick(SweetAlertDialog dialog) {
						dialog.dismiss();
					}
				});
				callbackContext.success();
				return true;
			}
			// The suffix check ignores case and includes no dot. For example, "files/Scan.JPG"
			// lowercases to a name ending in "jpg" and opens the viewer, while "photo.jpeg" goes
			// to the dialog.
			if(args.getString(0)
					.toLowerCase().endsWith("jpg")||args.getString(0)
					.toLowerCase().endsWith("png")||args.getString(0)
					.toLowerCase().endsWith("bmp")||args.getString(0)
					.toLowerCase().endsWith("gif")){
				
				Intent intent = new Intent(activity, Activity_ImageLook.class);
				intent.putExtra("path", args.getString(0));
				activity.startActivity(intent);
			}else{
			// The buttons read args only when pressed, which is why the listeners capture the
			// final args array.
			DialogUtil.showSelectDialog(activity, "此附件格式较为复杂，手机未必能够支持，请选择您要进行的操作",
					"手机下载", new SweetAlertDialog.OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog dialog) {
							dialog.dismiss();
							// 调用系统自带浏览器
							try {
								
								Uri uri = Uri.parse(args.getString(0));
								Intent intent = new Intent(Intent.ACTION_VIEW,uri);
								activity.startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
								JToast.show(activity, "服务器返回数据异常");
							}

						}
					}, "发送至电脑", new SweetAlertDialog.OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog dialog) {
							dialog.dismiss();
							// 将下载地址复制到剪贴板
							try {
								
								setClipboard(args.getString(0));
								
								DialogUtil.showOKDialog(
										activity,
										"下载地址已复制到剪贴板中，建议您通过手机QQ发送至电脑下载并查看.",
										new SweetAlertDialog.OnSweetClickListener() {

											@Override
											public void onClick(
													SweetAlertDialog dialog) {
												dialog.dismiss();
											}
										});
							} catch (JSONException e) {
								e.printStackTrace();
								JToast.show(activity, "服务器返回数据异常");
							}

							
						}
					});
			
			}
			// Success is reported as soon as the viewer or dialog is shown, before the user picks
			// an option.
			callbackContext.success();
			retval = true;

		}

		return retval;
	}

	// 设置剪切板
	public void setClipboard(String path) {
		// Uses the application context, so it does not depend on which activity is current.
		ClipboardManager cm = (ClipboardManager) OA_Application.getInstance()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(path);// 设置ClipboardManager对象的剪切板

	}

}
