/*
 * Handles the Cordova "closeWindow" action for the agreement and confirmation web screens. If a
 * saved preference says confirmation is still required, it asks the server for the user's pending
 * reminders. Depending on the first entry's type, it opens the agreement screen, the exam page or
 * a thanks screen, then closes the current screen. Otherwise it finishes whichever of the two
 * screens is open. The confirmation screen gets result code 1 whenever it is finished.
 */
package com.oa.phonegap;

import android.app.Activity;
import android.content.Intent;

import com.jj.tool.pop.JToast;
import com.oa.application.OA_Application;
import com.oa.module.main.Activity_Agreement;
import com.oa.module.vectoring.Activity_ConfirmWebView;
import com.oa.module.vectoring.Activity_Thanks;
import com.oa.utils.HttpUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.utils.Util_XML;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class closePlugin extends CordovaPlugin {

	/**
	 * Set in initNetWork and read again in the response callback, so a later call can replace it
	 * before an earlier response arrives.
	 */
	private Activity activity;

	@Override
	public boolean execute(String action, String rawArgs,
			CallbackContext callbackContext) throws JSONException {
		boolean retval = false;
		if (action.equals("closeWindow")) {
			
			// This preference is written from the server's answer: true when the first reminder
			// type is 4 or lower, false when it is above 4.
			if(Util_XML.getBooleanValue("confirm", "isMustConfirm", false)){
				initNetWork();
			}else{
				
				if (Activity_Agreement.activity != null) {
					Activity_Agreement.activity.finish();
				}

				if (Activity_ConfirmWebView.ativity != null) {
					Activity_ConfirmWebView.ativity.setResult(1);
					Activity_ConfirmWebView.ativity.finish();
				}
				
			}
			// Success is sent at once; the network path completes later, asynchronously.
			callbackContext.success();
			retval = true;
		}
		return retval;
	}
	// 访问网络获取服务器当前状态
		private void initNetWork() {
			activity = null;

			if (Activity_Agreement.activity != null) {
				activity = Activity_Agreement.activity;
			}

			// If both screens are open, the confirmation screen wins because it is checked last.
			if (Activity_ConfirmWebView.ativity != null) {
				activity = Activity_ConfirmWebView.ativity;
			}

			// With no live screen, nothing is requested and nothing is closed.
			if (activity != null && !activity.isFinishing()) {
				String url = OA_Application.getInstance().HTTP
						+ "phone5_61.do?method=getMyRemind&key="
						+ OA_Application.getInstance().key;
				HttpUtil.get(url, new MyJsonResponseHandler(url,
						activity, "GBK") {
					@Override
					public void onExecute(JSONArray response) {
						try {
							// 当用户未通过协议、公告、考试
							if (response.length() > 0
									&& response.getJSONObject(0).getInt("type") <= 4) {
								// Types 1 and 3 open a screen, while types 2 and 4 only set the
								// preference before the close below. An empty response changes
								// nothing but still leads to the close.
								Util_XML.setValue("confirm", "isMustConfirm", true);
								// 跳转至协议界面
								if (response.getJSONObject(0).getInt("type") == 1) {
									Intent intent = new Intent(
											activity,
											Activity_Agreement.class);
									intent.putExtra("url", OA_Application
											.getInstance().agreement
											.getString("url"));
									activity
											.startActivity(intent);
								}
								else if (response.getJSONObject(0)
										.getInt("type") == 3) {
									// Once the exam page has been shown, the thanks screen opens
									// only if some entry has a type above 4, as with
									// [{type:3},{type:5}]. Otherwise the first entry's exam URL is
									// opened and marked as shown.
									if (OA_Application.getInstance().isShowedExam) {
										Boolean isToThanksActivity=false;
										for(int i=0;i<response.length();i++){
											if (response
													.getJSONObject(i)
													.getInt("type")>4) {
												isToThanksActivity=true;
											}
										}
										
										if(isToThanksActivity && Activity_Agreement.activity != null){
											Intent intent = new Intent(
													Activity_Agreement.activity,
													Activity_Thanks.class);
											Activity_Agreement.activity
													.startActivity(intent);
										}
										
									} else {
										Intent intent = new Intent(
												activity,
												Activity_Agreement.class);
										intent.putExtra("url", response
												.getJSONObject(0)
												.getString("url"));
										activity
												.startActivity(intent);
										OA_Application.getInstance().isShowedExam = true;
									}
								}
							}

							// 当通过了协议、公告、考试，跳转至感谢页面
							else if (response.length() > 0
									&& response.getJSONObject(0).getInt("type") > 4) {

								if (Activity_Agreement.activity != null
										&& !Activity_Agreement.activity
												.isFinishing()) {
									Intent intent = new Intent(
											Activity_Agreement.activity,
											Activity_Thanks.class);
									Activity_Agreement.activity
											.startActivity(intent);
								}
								Util_XML.setValue("confirm", "isMustConfirm",
										false);
							}

							// Runs for every response that parses, so the current screen is
							// finished after any screen started above.
							if (closePlugin.this.activity != null && !closePlugin.this.activity.isFinishing()) {
								if (Activity_ConfirmWebView.ativity != null) {
									Activity_ConfirmWebView.ativity
											.setResult(1);
								}
								
								closePlugin.this.activity.finish();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							JToast.show(Activity_Agreement.activity, "服务器返回数据异常");
						}
					}
				});
			}
		}
}
