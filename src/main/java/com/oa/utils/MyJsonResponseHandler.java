/*
 * Wraps loopj JSON callbacks for the app's requests. It shows a JProgressDialog from onStart to
 * onFinish and turns every failure into onfail(null) plus a toast. JSON object replies are
 * screened by their status field before being handed to onExecute. Subclasses supply behaviour by
 * overriding onExecute and onfail, which do nothing here. A status of 0 with info text containing
 * loginout sends the user to Activity_Login and finishes both the current activity and the main
 * screen.
 */
package com.oa.utils;

import android.app.Activity;
import android.content.Intent;

import com.jj.tool.pop.JToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.oa.activity.R;
import com.oa.module.login.Activity_Login;
import com.oa.module.main6_0.Activity_Main6_0;
import com.oa.view.JProgressDialog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJsonResponseHandler extends JsonHttpResponseHandler
{
	/**
	 * 访问的网址
	 */
	private String url;
	/**
	 * 该Activity对象用来加载进度条以及展示提示信息
	 */
	private Activity context;
	/**
	 * 进度条提示框
	 */
	private JProgressDialog progressDialog = null;

	/**
	 * When this flag is false, every callback skips starting and stopping the progress dialog.
	 */
	private boolean allowProgressDialog = true;

	/**
	 * This field is set only by the AsyncHttpClient constructor; onCancel uses it to cancel all
	 * requests tied to the activity.
	 */
	private AsyncHttpClient httpClient;

	/**
	 * 
	 * @param url
	 *            请求网址
	 * @param c
	 *            用来创建进度条Dialog
	 * @param charset
	 *            utf-8
	 */
	public MyJsonResponseHandler(String url, Activity c, String charset)
	{
		super(charset);
		this.url = url;
		this.context = c;
		progressDialog = JProgressDialog.createDialog(c);
	}

	/**
	 * 
	 * @param url
	 *            请求网址
	 * @param c
	 *            用来展示提示信息
	 * @param charset
	 *            utf-8
	 * @param isShow
	 *            暂无作用
	 */
	public MyJsonResponseHandler(String url, Activity c, String charset,
			int isShow)
	{
		// The isShow value is never read, and this constructor creates no progress dialog.
		super(charset);
		this.url = url;
		this.context = c;
	}

	/**
	 * 构造
	 * 
	 * @param url
	 * @param c
	 * @param charset
	 * @param httpClient
	 *            取消请求
	 */
	public MyJsonResponseHandler(String url, Activity c, String charset,
			AsyncHttpClient httpClient)
	{
		super(charset);
		this.url = url;
		this.context = c;
		progressDialog = JProgressDialog.createDialog(c);
		this.httpClient = httpClient;
	}

	/**
	 * 
	 * @param url
	 *            请求网址
	 * @param c
	 *            用来创建进度条Dialog
	 * @param charset
	 *            utf-8
	 * @param allowProgressDialog
	 *            是否显示进度条
	 */
	public MyJsonResponseHandler(String url, Activity c, String charset,
			boolean allowProgressDialog)
	{
		super(charset);
		this.url = url;
		this.context = c;
		progressDialog = JProgressDialog.createDialog(c);
		this.allowProgressDialog = allowProgressDialog;

	}

	@Override
	public void onCancel()
	{
		super.onCancel();
		if (httpClient != null)
		{
			this.httpClient.cancelRequests(context, true);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		System.out.println("请求网络" + this.url);
		if (allowProgressDialog)
		{
			Util_JProgressDialog.start(progressDialog, context);
		}
	}

	@Override
	public void onFinish()
	{
		super.onFinish();
		if (allowProgressDialog)
		{
			Util_JProgressDialog.stop(progressDialog, context);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse)
	{
		super.onFailure(statusCode, headers, throwable, errorResponse);
		if (allowProgressDialog)
		{
			Util_JProgressDialog.stop(progressDialog, context);
		}
		// onfail receives null on transport failures, so overrides must not assume a response
		// object.
		onfail(null);
		JToast.show(context, "访问服务器失败，请稍后重试···");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseBody, Throwable e)
	{
		if (allowProgressDialog)
		{
			Util_JProgressDialog.stop(progressDialog, context);
		}
		onfail(null);
		System.out.println("onFailure----访问服务器失败");

		JToast.show(context, "访问服务器失败，请稍后重试···");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONArray errorResponse)
	{
		if (allowProgressDialog)
		{
			Util_JProgressDialog.stop(progressDialog, context);
		}
		onfail(null);
		JToast.show(context, "访问服务器失败，请稍后重试···");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response)
	{
		super.onSuccess(statusCode, headers, response);
		try
		{
			System.out.println("onSuccess--" + response);
			// 统一在这里先判断status
			if (!response.isNull("status"))
			{

				// Traced cases: {"status":0,"info":"loginout"} goes to the login screen.
				// {"status":0} without info, {"status":1} and replies with no status all reach
				// onExecute.
				if (response.getInt("status") == 0 && !response.isNull("info"))
				{// 服务器拒绝
						String info =response.getString("info");
						if (info != null)
						{
							JToast.show(context.getApplicationContext(), info);
								// 处理session过期
								if (info.contains("loginout"))
								{
									Intent intent = new Intent(context, Activity_Login.class);
									context.startActivity(intent);
									 context.overridePendingTransition(R.anim.push_left_in,
									 R.anim.push_left_out);
									 context.finish();
									 // The main screen is finished only when getInstance returns a
									 // non-null instance.
									 Activity_Main6_0 act6_0=Activity_Main6_0.getInstance();
									if( act6_0!= null){
										act6_0.finish();
									}

								}else{
									// 继续下一步,通知请求失败
									this.onfail(response);
									// The rejected reply goes to onfail rather than onExecute. The
									// dialog is stopped right away here and again in onFinish.
									if (allowProgressDialog)
									{
										Util_JProgressDialog.stop(
												progressDialog, context);
									}
								}
						} else
						{
							JToast.show(context, "服务器拒绝了您的请求");
						}

				} else
				{
					this.onExecute(response);
				}

			} else
			{
				this.onExecute(response);
			}

		} catch (JSONException e)
		{
			// 处理json解析异常
			Util_Toast.show_Exception_Json(context.getApplicationContext());

			// A non-numeric status makes getInt throw JSONException, which lands here without
			// calling onfail or onExecute.
			e.printStackTrace();
		}
	}

	/**
	 * This is called with the server's reply when status is 0 and info lacks loginout, and with
	 * null on failures; the default does nothing.
	 */
	public void onfail(JSONObject response)
	{
		
	}
	
	public void onUploadFail(){

		
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response)
	{
		// Array replies skip the status check and go straight to onExecute(JSONArray).
		onExecute(response);
	}

	public void onExecute(JSONObject response)
	{
	}

	public void onExecute(JSONArray response)
	{
	}

}
