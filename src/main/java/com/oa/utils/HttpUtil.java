package com.oa.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 全局共用的http请求，其实还是AsyncHttpClient。
 * 调用方自己用URLEncoder（GBK）编码参数；AsyncHttpClient的URL编码只把空格换成%20，不会再次编码。
 */
public class HttpUtil {

	public static AsyncHttpClient httpclient = new AsyncHttpClient();

	/**
	 * get请求
	 */
	public static void get(String url, ResponseHandlerInterface responseHandler) {
		httpclient.get(url, responseHandler);
	}

	/**
	 * get请求，按context记录，可用httpclient.cancelRequests(context,true)取消
	 */
	public static void get(Context context, String url, ResponseHandlerInterface responseHandler) {
		httpclient.get(context, url, responseHandler);
	}

	/**
	 * 用传入的client发get请求
	 */
	public static void get(AsyncHttpClient client, String url, ResponseHandlerInterface responseHandler) {
		client.get(url, responseHandler);
	}

	/**
	 * post请求
	 */
	public static void post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		httpclient.post(url, params, responseHandler);
	}

}
