/*
 * Loads the user's reminders from the server and lists those whose type is above 4, with each row
 * opening the screen that matches its type. onCreate sets up the views and calls initNetWork. The
 * response handler either fills the list through Adapter_Comfirm or, when no entry qualifies,
 * shows an OK dialog that closes the activity. Each row starts its screen with
 * startActivityForResult, and onActivityResult calls initNetWork again when a screen returns
 * result code 1, so the list refreshes after each item is handled.
 */
package com.oa.module.vectoring;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.DialogUtil;
import com.oa.utils.ListViewItemHeightUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.MyActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class Activity_Thanks extends MyActivity implements OnClickListener {
	private ListView listView;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This has to run before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thanks);
		initViews();
		initNetWork();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listView);
		imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the user on this screen; in this code it is closed by the
		// image view click or by the all-done dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initNetWork() {
		// The URL is the application's HTTP base, then the getMyRemind method, then the session
		// key; the handler decodes the reply as GBK.
		String url = new StringBuilder(String.valueOf(OA_Application.getInstance().HTTP))
				.append("phone5_61.do?method=getMyRemind")
				.append("&key=" + OA_Application.getInstance().key).toString();
		get(url, new MyJsonResponseHandler(url, this, "GBK", httpClient) {

			@Override
			public void onExecute(JSONArray response) {
				try {
					// This is set once at least one entry has a type above 4; entries of type 4 or
					// lower never produce a row.
					Boolean isToThanksActivity = false;
					for (int i = 0; i < response.length(); i++) {
						if (response.getJSONObject(i).getInt("type") > 4) {
							isToThanksActivity = true;
						}
					}
					if (isToThanksActivity) {
						// The adapter applies the same type filter again, so the list holds only
						// the qualifying entries, in server order.
						listView.setAdapter(new Adapter_Comfirm(response));
						ListViewItemHeightUtil.setListViewHeightBasedOnChildren(listView);
					} else {
						// No qualifying entry: confirming the dialog dismisses it and finishes the
						// activity.
						DialogUtil.showOKDialog(Activity_Thanks.this, "恭喜您，所有的待办事项都已完成", new OnSweetClickListener() {
							
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
								Activity_Thanks.this.finish();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed entry stops the whole pass, so neither the list nor the dialog
					// appears; only a toast is shown.
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}

	/**
	 * The adapter reads from its own array, which holds only the entries with a type greater than
	 * 4, copied in order at construction.
	 */
	class Adapter_Comfirm extends BaseAdapter {

		private JSONArray jsonArray = new JSONArray();

		public Adapter_Comfirm(JSONArray jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					if (jsonArray.getJSONObject(i).getInt("type") > 4) {
						this.jsonArray.put(jsonArray.getJSONObject(i));
					}
				} catch (JSONException e) {
					// A bad entry is skipped with a toast, and the loop continues with the next
					// one.
					e.printStackTrace();
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		}

		@Override
		public int getCount() {
			return jsonArray != null ? jsonArray.length() : 0;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; rows read jsonArray directly by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// convertView is not reused, so a new row is inflated on every call.
			View view = getLayoutInflater().inflate(R.layout.item_comfirms, null);
			TextView index_TextView = (TextView) view.findViewById(R.id.index_TextView);
			TextView title_TextView = (TextView) view.findViewById(R.id.title_TextView);
			// The shown index is 1-based: position 0 displays "1".
			index_TextView.setText(position + 1 + "");
			try {
				title_TextView.setText(jsonArray.getJSONObject(position).getString("title"));
			} catch (JSONException e) {
				e.printStackTrace();
				JToast.show(getApplicationContext(), "服务器返回数据异常");
			}
			view.setBackground(getResources().getDrawable(R.drawable.selector_click_touming));
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Every case launches its screen with request code 1. Types 5 and 6 pass
						// the entry's url, and 12 passes its content. A type with no case, such as
						// 11, does nothing on click.
						switch (jsonArray.getJSONObject(position).getInt("type")) {
						case 5:
						case 6:
							Intent intent5 = new Intent(Activity_Thanks.this, Activity_ConfirmWebView.class);
							intent5.putExtra("url", jsonArray.getJSONObject(position).getString("url"));
							startActivityForResult(intent5, 1);
							break;
						case 7:// 邮箱密码
							Intent intent7 = new Intent(Activity_Thanks.this, Activity_ConfirmEmail.class);
							startActivityForResult(intent7, 1);
							break;
						case 8:// 电话
							Intent intent8 = new Intent(Activity_Thanks.this, Activity_ConfirmTel.class);
							startActivityForResult(intent8, 1);
							break;
						case 9:
							Intent intent9 = new Intent(Activity_Thanks.this, Activity_Baoxiao.class);
							startActivityForResult(intent9, 1);
							break;
						case 10:
							Intent intent10 = new Intent(Activity_Thanks.this, Activity_Confirm_social.class);
							startActivityForResult(intent10, 1);
							break;
						case 12://法律
							Intent intent12 = new Intent(Activity_Thanks.this, Activity_Law.class);
							intent12.putExtra("content", jsonArray.getJSONObject(position).getString("content"));
							startActivityForResult(intent12, 1);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						JToast.show(getApplicationContext(), "服务器返回数据异常");
					}
				}
			});
			return view;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 1 triggers a reload, and requestCode is not checked, so any child that
		// returns 1 refreshes the list.
		if (resultCode == 1) {
			initNetWork();
		}
	}
}
