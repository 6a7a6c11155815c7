/*
 * Collects a recharge application through a chained selection. The user picks a card, then a
 * project for that card, then an order for that project, and each list is fetched by a GET request
 * and shown in a dialog. Picking a row stores its numeric id in cardID, projectID or orderID and
 * blanks the fields that depend on it, so any later choice must be made again. validate only
 * checks that the visible fields are filled. initNetWork_Submit then sends the ids, amounts,
 * remark, last date and a state taken from the toggle, and the screen finishes once the user
 * acknowledges the server's message.
 */
package com.oa.module.apply;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.DialogUtil;
import com.oa.utils.ImageUtils;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.MyActivity;
import com.oa.view.MyEdittext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_ChongZhi extends MyActivity implements View.OnClickListener
{

	private TextView username_TextView;
	private TextView cardNum_TextView;
	private TextView project_TextView;
	private TextView order_TextView;
	private TextView carNum_TextView;
	private TextView lastDate_TextView;
	private ImageView swich_ImageView;
	private MyEdittext lastMoney_EditText;
	private MyEdittext money_EditTExt;
	private Button submit_Button;
	private MyEdittext remark_EditText;

	private ImageView left_Button;
	private ImageView right_Button;
	private TextView tttTextView;
	/**
	 * The most recent selection dialog: each initDialog call replaces it, and the adapters' row
	 * clicks dismiss it.
	 */
	private Dialog dialogDindan1;

	/**
	 * Toggle state of swich_ImageView; true maps to state 0 and false to state -1 at submission.
	 */
	private boolean isSubmit = true;
	/**
	 * Ids picked from the dialogs; they stay 0 until a row is chosen and are sent as query
	 * parameters.
	 */
	protected int orderID;
	protected int cardID;
	protected int projectID;
	private int state;
	private JSONArray cardNum_JSonArray;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chongzhi);
		initActionBar();
		intiViews();
	}

	/**
	 * Requests the card list and shows it with the two-argument initDialog, whose adapter fills
	 * the card name, number and last date on selection. Every request in this screen carries the
	 * key held by OA_Application.
	 */
	private void initNetWork_GetCardNum()
	{
		String url = OA_Application.getInstance().HTTP
				+ "phone5_6.do?method=getCardNo" + "&key="
				+ OA_Application.getInstance().key;

		get(url, new MyJsonResponseHandler(url, this, "GBK", httpClient)
		{
			@Override
			public void onExecute(JSONArray response)
			{
				super.onExecute(response);
				initDialog("选择油卡卡号", response);
			}
		});
	}

	/**
	 * Sends cardID, so the click handler only calls it once a card is shown. The response opens
	 * the dialog in mode 1, which fills the project field.
	 */
	private void initNetWork_GetProjects()
	{
		String url = OA_Application.getInstance().HTTP
				+ "phone5_6.do?method=getProjectByCardNo" + "&key="
				+ OA_Application.getInstance().key + "&cardID=" + cardID;

		get(url, new MyJsonResponseHandler(url, this, "GBK", httpClient)
		{
			@Override
			public void onExecute(JSONArray response)
			{
				super.onExecute(response);
				initDialog(1, "选择项目", response);
			}
		});
	}

	/**
	 * Sends only projectID; the response opens the dialog in mode 2, which fills the order field
	 * and orderID.
	 */
	private void initNetWork_GetOrders()
	{
		String url = OA_Application.getInstance().HTTP
				+ "phone5_6.do?method=getOrderByCardNo" + "&key="
				+ OA_Application.getInstance().key + "&projectID="
				+ projectID;

		get(url, new MyJsonResponseHandler(url, this, "GBK", httpClient)
		{
			@Override
			public void onExecute(JSONArray response)
			{
				super.onExecute(response);
				initDialog(2, "选择订单", response);
			}
		});
	}

	/**
	 * Registers this activity as listener for the three pickers, the number field, the toggle and
	 * submit, and shows the username held by OA_Application.
	 */
	private void intiViews()
	{
		username_TextView = (TextView) findViewById(R.id.username_TextView);
		cardNum_TextView = (TextView) findViewById(R.id.cardNum_TextView);
		project_TextView = (TextView) findViewById(R.id.project_TextView);
		order_TextView = (TextView) findViewById(R.id.order_TextView);
		carNum_TextView = (TextView) findViewById(R.id.carNum_TextView);
		lastDate_TextView = (TextView) findViewById(R.id.lastDate_TextView);
		swich_ImageView = (ImageView) findViewById(R.id.swich_ImageView);
		lastMoney_EditText = (MyEdittext) findViewById(R.id.lastMoney_EditText);
		money_EditTExt = (MyEdittext) findViewById(R.id.money_EditTExt);
		submit_Button = (Button) findViewById(R.id.submit_Button);
		remark_EditText = (MyEdittext) findViewById(R.id.remark_EditText);

		cardNum_TextView.setOnClickListener(this);
		carNum_TextView.setOnClickListener(this);
		project_TextView.setOnClickListener(this);
		order_TextView.setOnClickListener(this);
		swich_ImageView.setOnClickListener(this);
		submit_Button.setOnClickListener(this);

		username_TextView.setText(OA_Application.getInstance().username);

	}

	/**
	 * Same custom action bar setup as the apply menu: only the left button is visible, and it
	 * closes the screen.
	 */
	private void initActionBar()
	{
		LayoutInflater inflater = this.getLayoutInflater();
		View actionBarView = inflater.inflate(R.layout.actionbar, null);
		actionBarView.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		left_Button = (ImageView) actionBarView
				.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);

		tttTextView = (TextView) actionBarView
				.findViewById(R.id.title_ActionBar);
		tttTextView.setText("充值申请");

		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.left_ActionBar_Button:
			this.finish();
			break;
		case R.id.submit_Button:
			// Submission only goes ahead when every required field is filled; otherwise validate
			// shows the first missing one as a toast.
			if (validate())
			{
				try
				{
					initNetWork_Submit();
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
			break;
		case R.id.cardNum_TextView:
			initNetWork_GetCardNum();
			break;
		case R.id.project_TextView:
			// Projects are fetched per card, so a card must be shown first; the check reads the
			// text field, not cardID.
			if (cardNum_TextView.getText().toString().trim().equals(""))
			{
				JToast.show(getApplicationContext(), "请先选择油卡卡号");
			} else
			{
				initNetWork_GetProjects();
			}
			break;
		case R.id.order_TextView:
			// Orders depend on the project, and the project on the card, so both are checked in
			// that order and the first missing one is reported.
			if (cardNum_TextView.getText().toString().trim().equals(""))
			{
				JToast.show(getApplicationContext(), "请先选择油卡卡号");
			} else if (project_TextView.getText().toString().trim().equals(""))
			{
				JToast.show(getApplicationContext(), "请先选择项目");
			} else
			{
				initNetWork_GetOrders();
			}

			break;
		case R.id.swich_ImageView:
			// Flips isSubmit and its icon; the value is read only when the request is built.
			if (isSubmit)
			{
				swich_ImageView.setImageResource(R.drawable.push_close);
				isSubmit = false;
			} else
			{
				swich_ImageView.setImageResource(R.drawable.push_open);
				isSubmit = true;
			}

			break;
		default:
			break;
		}
	}

	private boolean validate()
	{

		// Checks run in form order, so with several blanks only the earliest is reported; the
		// remark and last date are not checked.
		boolean success = false;
		if (cardNum_TextView.getText().toString().trim().equals(""))
		{
			JToast.show(getApplicationContext(), "请选择油卡卡号");
		} else if (project_TextView.getText().toString().trim().equals(""))
		{
			JToast.show(getApplicationContext(), "请选择项目");
		} else if (order_TextView.getText().toString().trim().equals(""))
		{
			JToast.show(getApplicationContext(), "请选择订单");
		} else if (lastMoney_EditText.getText().toString().trim().equals(""))
		{
			JToast.show(getApplicationContext(), "请填写卡上余额");
		} else if (money_EditTExt.getText().toString().trim().equals(""))
		{
			JToast.show(getApplicationContext(), "请填写充值金额");
		} else
		{
			success = true;
		}

		return success;
	}

	private void initNetWork_Submit() throws UnsupportedEncodingException
	{
		// Example: with the toggle switched off, isSubmit is false, state becomes -1, and the
		// reply message gets an extra reminder appended.
		if (isSubmit)
		{
			state = 0;
		} else
		{
			state = -1;
		}
		// All values go into the query string. Only the remark passes through URLEncoder, using
		// GBK, the same charset given to the response handler; the amounts and last date are
		// appended as typed.
		String url = OA_Application.getInstance().HTTP
				+ "phone5_6.do?method=submitRechargeApply" + "&key="
				+ OA_Application.getInstance().key + "&cardID=" + cardID
				+ "&projectID=" + projectID + "&orderID=" + orderID
				+ "&lastMoney="
				+ lastMoney_EditText.getText().toString().trim()
				+ "&rechargeMoney="
				+ money_EditTExt.getText().toString().trim() + "&remark="+
				URLEncoder.encode(remark_EditText.getText().toString().trim(), "GBK")
				+ "&lastDate="+lastDate_TextView.getText().toString()+"&state="+state;
				

		get(url, new MyJsonResponseHandler(url, this, "GBK", httpClient)
		{
			@Override
			public void onExecute(JSONObject response)
			{
				super.onExecute(response);
				try
				{
					String info ;
					// With state -1 a fixed reminder is appended to the server's info text.
					if(state == -1){
						info = response.getString("info") + ",请记得去我的发文中手动提交该条申请至审核流程!";
					}else{
						info = response.getString("info");
					}
					DialogUtil.showOKDialog(Activity_ChongZhi.this, info,
							new SweetAlertDialog.OnSweetClickListener()
							{

								@Override
								public void onClick(
										SweetAlertDialog sweetAlertDialog)
								{
									sweetAlertDialog.dismiss();
									// The screen closes only after the user dismisses the result
									// dialog.
									Activity_ChongZhi.this.finish();
								}
							});
				} catch (JSONException e)
				{
					e.printStackTrace();
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}

	/**
	 * Builds the card picker: a titled list backed by Adapter_Cards, centred, offset 10 dp
	 * vertically and 320 dp wide, with sizes converted to pixels by ImageUtils.dip2px. Each call
	 * creates a new Dialog and overwrites dialogDindan1.
	 */
	protected void initDialog(String title, JSONArray jsonArray)
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		View sViewDindan1 = inflater.inflate(R.layout.to_station_record_listview, null);
		ListView station_type_ListView = (ListView) sViewDindan1
				.findViewById(R.id.listview_shangzhanjilu);
		TextView title_TextView = (TextView) sViewDindan1
				.findViewById(R.id.title_TextView);
		title_TextView.setText(title);
		station_type_ListView.setAdapter(new Adapter_Cards(jsonArray));
	

		dialogDindan1 = new Dialog(this, R.style.dialog);
		dialogDindan1.setContentView(sViewDindan1);

		station_type_ListView.setCacheColorHint(0);
		Window dialogWindow = dialogDindan1.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogDindan1.setCancelable(true);
		dialogDindan1.setCanceledOnTouchOutside(true);
		lp.x = 0;
		lp.y = ImageUtils.dip2px(this, 10);
		lp.width = ImageUtils.dip2px(this, 320);
		dialogWindow.setAttributes(lp);
		dialogDindan1.show();
	}

	/**
	 * Same dialog as the card picker, but backed by Adapter_Commons, whose type picks which field
	 * a selected row fills: 1 for project, 2 for order.
	 */
	protected void initDialog(int type, String title, JSONArray jsonArray)
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		View sViewDindan1 = inflater.inflate(R.layout.to_station_record_listview, null);
		ListView station_type_ListView = (ListView) sViewDindan1
				.findViewById(R.id.listview_shangzhanjilu);
		TextView title_TextView = (TextView) sViewDindan1
				.findViewById(R.id.title_TextView);
		title_TextView.setText(title);
		station_type_ListView.setAdapter(new Adapter_Commons(jsonArray, type));

		dialogDindan1 = new Dialog(this, R.style.dialog);
		dialogDindan1.setContentView(sViewDindan1);
		station_type_ListView.setCacheColorHint(0);
		Window dialogWindow = dialogDindan1.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogDindan1.setCancelable(true);
		dialogDindan1.setCanceledOnTouchOutside(true);
		lp.x = 0;
		lp.y = ImageUtils.dip2px(this, 10);
		lp.width = ImageUtils.dip2px(this, 320);
		dialogWindow.setAttributes(lp);
		dialogDindan1.show();
	}

	/**
	 * Lists cards by their name field. getItem and getItemId return fixed values because each row
	 * installs its own click handler instead of using the ListView's item callbacks.
	 */
	class Adapter_Cards extends BaseAdapter
	{
		private JSONArray jsonArray;

		public Adapter_Cards(JSONArray jsonArray)
		{
			this.jsonArray = jsonArray;
		}

		@Override
		public int getCount()
		{
			// A null array gives an empty list instead of failing on length().
			return (jsonArray != null) ? jsonArray.length() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A fresh row is inflated on every call and convertView is not reused, so each row
			// gets a listener bound to its own position.
			convertView = getLayoutInflater().inflate(R.layout.spinner_testcolor, null);
			TextView projectName_TextView = (TextView) convertView.findViewById(R.id.projectName_TextView);
			try {
				projectName_TextView.setText(jsonArray.getJSONObject(position).getString("name"));
				convertView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						dialogDindan1.dismiss();
						try {
							// Selecting a card fills the card name, number and last date, records
							// cardID, and clears the project and order text. validate then blocks
							// submission until both are chosen again; projectID and orderID keep
							// their old values until that happens.
							JSONObject cardNo_JSonObject = jsonArray.getJSONObject(position);
							cardNum_TextView.setText(cardNo_JSonObject.getString("name"));
							carNum_TextView.setText(cardNo_JSonObject.getString("no"));
							lastDate_TextView.setText(cardNo_JSonObject.getString("lastDate"));
							cardID = cardNo_JSonObject.getInt("id");
							project_TextView.setText("");
							order_TextView.setText("");
						} catch (JSONException e) {
							e.printStackTrace();
							JToast.show(getApplicationContext(), "服务器返回数据异常");
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				JToast.show(getApplicationContext(), "服务器返回数据异常");
			}
			return convertView;
		}

	}

	class Adapter_Commons extends BaseAdapter
	{
		private JSONArray jsonArray;
		/**
		 * 1 targets the project field and 2 the order field; any other value only dismisses the
		 * dialog.
		 */
		protected int type;

		public Adapter_Commons(JSONArray jsonArray, int type)
		{
			this.jsonArray = jsonArray;
			this.type = type;
		}

		@Override
		public int getCount()
		{
			return (jsonArray != null) ? jsonArray.length() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			 convertView = getLayoutInflater().inflate(R.layout.spinner_testcolor, null);
			final TextView textView = (TextView) convertView.findViewById(R.id.projectName_TextView);
			try {
				// id is read before the listener is built and captured as final, so the click uses
				// this row's id even though position is not final here.
				final int id = jsonArray.getJSONObject(position).getInt("id");
				textView.setText(jsonArray.getJSONObject(position).getString("name"));
				convertView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if (type == 1)
						{
							// A new project invalidates the chosen order, so the order text is
							// cleared; orderID is overwritten when a new order is picked.
							project_TextView.setText(textView.getText().toString());
							projectID = id;
							order_TextView.setText("");
						} else if (type == 2)
						{
							order_TextView.setText(textView.getText().toString());
							orderID = id;
						}
						dialogDindan1.dismiss();

					}
				});
			} catch (JSONException e) {
				// A row missing id or name gets no click handler, and a toast reports bad data.
				e.printStackTrace();
				JToast.show(getApplicationContext(), "服务器返回数据异常");
			}
			return convertView;
		}

	}

}
