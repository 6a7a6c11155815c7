/*
 * Base fragment that owns an AsyncHttpClient, initializes the image loader and the preferences
 * helper, and reads the server base URL into http during onCreate. get and post remember the
 * context they were given so that onDestroy can cancel requests made under it. After that, the
 * client and context are dropped.
 */
package com.oa.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.example.log.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.oa.utils.Util_ImageLoader;
import com.oa.utils.Util_XML;

import org.apache.http.client.params.ClientPNames;

public class MyFragment extends Fragment {
	Context context;
	protected AsyncHttpClient httpClient;
	protected String tag;
	protected boolean alowDebug = true;
	public String key;
	/**
	 * Server base URL, loaded in onCreate from preferences or the built-in default.
	 */
	public String http;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = getString(R.string.app_name);
		initHttpClientConfig();
		Util_ImageLoader.initImageLoader(getActivity());
		// Must come before the next call, which reads the static context set here. The application
		// context is passed, not the activity.
		Util_XML.setContext(getActivity().getApplicationContext());
		// 获取地址。
		http = Util_XML.getDetaultServerURL();
	}

	/**
	 * 配置httpClient。
	 */
	private void initHttpClientConfig() {
		httpClient = new AsyncHttpClient();
		httpClient.setTimeout(AsyncHttpClient.DEFAULT_SOCKET_TIMEOUT);
		httpClient.getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
	}

	/**
	 * 销毁时，关闭网络请求。放掉对象，并手动垃圾回收。
	 */
	@Override
	public void onDestroy() {
		if (httpClient != null) {
			// Cancels only requests made under the context last passed to get or post.
			httpClient.cancelRequests(context, true);
		}
		context = null;
		httpClient = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * 封装的http get请求,其实还是AsyncHttpClient
	 */
	public void get(Context context, String url, ResponseHandlerInterface responseHandler) {
		this.context = context;
		httpClient.setTimeout(AsyncHttpClient.DEFAULT_SOCKET_TIMEOUT);
		httpClient.get(context, url, responseHandler);
	}

	/**
	 * 封装的http post请求,其实还是AsyncHttpClient
	 */
	public void post(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		this.context = context;
		// The timeout stays on the shared client for later calls. post uses three times the
		// default.
		httpClient.setTimeout(AsyncHttpClient.DEFAULT_SOCKET_TIMEOUT * 3);
		httpClient.post(context, url, params, responseHandler);
	}

	/**
	 * 封装的http post请求,其实还是AsyncHttpClient
	 */
	public void post(Context context_, String url, RequestParams params, JsonHttpResponseHandler responseHandler, int time) {
		this.context = context_;
		// time is in seconds, so 15 becomes 15000 ms.
		httpClient.setTimeout(time * 1000);
		httpClient.post(context_, url, params, responseHandler);
	}

}
