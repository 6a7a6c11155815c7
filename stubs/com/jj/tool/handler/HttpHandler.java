/*
 * Stand-in for the HttpHandler of the com.jj.tool library: a Handler on the main looper, bound to
 * a screen, that tells the user about the failures a download thread reports with
 * sendEmptyMessage (3: the server answered against the protocol, 4: network or file error).
 * Subclasses handle their own codes and call super.handleMessage.
 */
package com.jj.tool.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jj.tool.pop.JToast;

public class HttpHandler extends Handler {

	/** 协议错误 */
	private static final int PROTOCOL_ERROR = 3;
	/** 网络或文件读写错误 */
	private static final int IO_ERROR = 4;

	private Context context;

	public HttpHandler(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case PROTOCOL_ERROR:
			JToast.show(context, "服务器响应异常，请稍后重试···");
			break;
		case IO_ERROR:
			JToast.show(context, "网络连接失败，请检查网络···");
			break;
		}
	}
}
