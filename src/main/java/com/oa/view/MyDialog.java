/*
 * Builds and shows an alert dialog as soon as it is constructed, with one, two or three buttons
 * depending on the constructor. Each button reports the choice to the given handler as a message
 * with what 1 and an int under result: 3 for the positive button, 2 for the negative and 1 for the
 * neutral. Dismissing the dialog without pressing a button sends nothing.
 */
package com.oa.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MyDialog {
	private Context context;
	private Handler handler;
	private String title;
	private String message;
	private String yes;
	private String no;
	/**
	 * Set only by the three-button constructor; the others leave it null.
	 */
	private String cancel;
	private AlertDialog.Builder builder;

	/**
	 * Two buttons: yes sends 3 and no sends 2.
	 */
	public MyDialog(Context context, String title, String message, String yes, String no, Handler handler) {
		this.context = context;
		this.title = title;
		this.message = message;
		this.yes = yes;
		this.no = no;
		this.handler = handler;
		showDialog2();
	}

	/**
	 * One button: yes sends 3, and no and cancel stay null.
	 */
	public MyDialog(Context context, String title, String message, String yes, Handler handler) {
		this.context = context;
		this.title = title;
		this.message = message;
		this.yes = yes;
		this.handler = handler;
		showDialog1();
	}

	/**
	 * Three buttons: yes sends 3, no sends 2 and cancel sends 1.
	 */
	public MyDialog(Context context, String title, String message, String yes, String no, String cancel, Handler handler) {
		this.context = context;
		this.title = title;
		this.message = message;
		this.yes = yes;
		this.no = no;
		this.cancel = cancel;
		this.handler = handler;
		showDialog3();
	}

	public void showDialog1() {
		builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendData(3);
			}
		});
		builder.show();
	}

	public void showDialog2() {
		builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendData(3);

			}
		});
		builder.setNegativeButton(no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendData(2);

			}
		});
		builder.show();
	}

	public void showDialog3() {
		builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendData(3);
			}
		});
		builder.setNegativeButton(no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendData(2);
			}
		});
		builder.setNeutralButton(cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendData(1);
			}
		});
		builder.show();
	}

	/**
	 * handler must be non-null. The message is delivered on the handler's looper thread, so a
	 * handler bound to the main thread can update views directly.
	 */
	public void sendData(int type) {
		Message msg = new Message();
		// getData creates an empty bundle if the message has none; setData then stores the same
		// bundle again.
		Bundle bundle = msg.getData();
		bundle.putInt("result", type);
		msg.setData(bundle);
		msg.what = 1;
		handler.sendMessage(msg);
	}

}
