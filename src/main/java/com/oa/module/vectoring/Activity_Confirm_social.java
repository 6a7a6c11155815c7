/*
 * Shows the user's social-security contribution details, fetched when the screen opens, and lets
 * the user confirm them. onCreate sets the layout, action bar and views, then starts the detail
 * request. Its success path fills the effective date, the personal and company totals (with the
 * amounts in red through Html.fromHtml) and a grid with one cell per item, and it sets
 * isCanSubmit. The submit button reads that flag: before a successful load it offers to retry the
 * detail request, and afterwards it sends the confirmation, whose dialog closes the screen with
 * result code 1.
 */
package com.oa.module.vectoring;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.DialogUtil;
import com.oa.utils.GridViewItemHeightUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.MyActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Confirm_social extends MyActivity implements OnClickListener
{
	private ImageView left_Button;
	private Button submit_Button;
	private TextView time_TextView, person_TextView, company_TextView;
	private GridView gridView;
	/**
	 * Stays false until the detail request reaches onExecute. It is set before any field is read,
	 * so a reply that then fails to parse still allows submit, and nothing resets it to false.
	 */
	protected boolean isCanSubmit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Here the layout is set first; initNetWork must come after initViews because its callback
		// writes to the view fields.
		setContentView(R.layout.activity_confirm_social);
		initActionBar();
		initViews();
		initNetWork();
	}

	private void initNetWork()
	{
		final String url = OA_Application.getInstance().HTTP
				+ "phone5_61.do?method=getSocialSecurityDetail&key="
				+ OA_Application.getInstance().key;
		get(url, new MyJsonResponseHandler(url, this, "GBK", httpClient)
		{
			@Override
			public void onExecute(JSONObject response)
			{
				isCanSubmit = true;
				try
				{
					// The amounts are wrapped in font tags so that Html.fromHtml shows them in
					// red; for example, a persionTotal of 350 shows as a red ￥350 after the prefix
					// text.
					String person = "社保每月从您的工资中总共扣除￥<font color='#ff0000'>"
							+ response.getString("persionTotal") + "</font>";
					String company = "公司每月为您缴纳社保￥<font color='#ff0000'>"
							+ response.getString("companyTotal") + "</font>";
					time_TextView.setText("从" + response.getString("effectiveDate")
							+ "起");
					person_TextView.setText(Html.fromHtml(person));
					company_TextView.setText(Html.fromHtml(company));
					// Each element of data becomes one grid cell, and the adapter reads that
					// element's fields only when getView is called.
					gridView.setAdapter(new Adapter_GridView(response
							.getJSONArray("data")));
					// The grid is resized to fit its items; the scroll reset that follows restores
					// the top of the page after this change.
					GridViewItemHeightUtil.setGridViewHeightBaseOnChildrenByCustom(
							gridView, Activity_Confirm_social.this, 2);
					final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
					// The reset is posted to run 200 ms later rather than now, so it comes after
					// the grid's height change.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							// 列表高度调整后滚回顶部
							scrollView.setScrollY(0);
						}
					}, 200);
				} catch (JSONException e)
				{
					e.printStackTrace();
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}

			@Override
			public void onfail(JSONObject response)
			{
				// A reply that carries a body has its info shown in a dialog; isCanSubmit stays
				// false, so the next submit tap offers a retry instead.
				if (response == null) return; // 网络失败：处理器已提示
				try
				{
					DialogUtil.showIKnowDialog(Activity_Confirm_social.this,
							response.getString("info"),
							new OnSweetClickListener()
							{
								@Override
								public void onClick(SweetAlertDialog dialog)
								{
									dialog.dismiss();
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

	private void initViews()
	{
		time_TextView = (TextView) findViewById(R.id.time_TextView);
		person_TextView = (TextView) findViewById(R.id.person_TextView);
		company_TextView = (TextView) findViewById(R.id.company_TextView);
		gridView = (GridView) findViewById(R.id.gridView);
		submit_Button = (Button) findViewById(R.id.submit_Button);
		submit_Button.setOnClickListener(this);
	}

	/**
	 * Same custom bar setup as above, except that the title view is never looked up or cleared.
	 */
	private void initActionBar()
	{
		View view = getLayoutInflater().inflate(R.layout.actionbar_white, null);
		view.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.white));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setCustomView(view);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		left_Button = (ImageView) view.findViewById(R.id.left_ActionBar_Button);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.left_ActionBar_Button:
				finish();
				break;
			case R.id.submit_Button:
				// Retry calls initNetWork again; once that succeeds the flag becomes true, and the
				// next tap sends the confirmation.
				if (!isCanSubmit)
				{
					DialogUtil.showConfirmDialog(this, "获取您的社保变动信息失败，是否重试",
							new OnSweetClickListener()
							{
								@Override
								public void onClick(SweetAlertDialog dialog)
								{
									dialog.dismiss();
									initNetWork();
								}
							});
				} else
				{
					initNetWork_Submit();
				}
				break;

			default:
				break;
		}
	}

	private void initNetWork_Submit()
	{
		// The request carries only the session key and no values from the screen.
		final String url = OA_Application.getInstance().HTTP
				+ "phone5_61.do?method=submitSocialSecurityConfirm&key="
				+ OA_Application.getInstance().key;
		get(url, new MyJsonResponseHandler(url, this, "GBK", httpClient)
		{
			@Override
			public void onExecute(JSONObject response)
			{
				super.onExecute(response);
				try
				{
					DialogUtil.showOKDialog(Activity_Confirm_social.this,
							response.getString("info"),
							new OnSweetClickListener()
							{
								@Override
								public void onClick(SweetAlertDialog dialog)
								{
									dialog.dismiss();
									// Result code 1 is set only after the user dismisses the
									// success dialog.
									setResult(1);
									finish();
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
	 * Wraps the data array without copying it; getItem and getItemId return placeholders, so the
	 * grid uses only getCount and getView.
	 */
	class Adapter_GridView extends BaseAdapter
	{
		private JSONArray jsonArray;

		public Adapter_GridView(JSONArray dataItem)
		{
			jsonArray = dataItem;
		}

		@Override
		public int getCount()
		{
			// A null array produces an empty grid instead of a NullPointerException.
			if (jsonArray != null)
			{
				return this.jsonArray.length();
			}
			return 0;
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
			// 偶数位置用左侧布局，奇数位置用右侧布局
			View view;
			// convertView is never reused; every call inflates a new row from the layout that
			// matches the position's parity, for example position 3 gives 3 % 2 = 1 and so the
			// right layout.
			if (position % 2 == 0)
			{
				view = getLayoutInflater().inflate(R.layout.item_social_left, null);
			} else
			{
				view = getLayoutInflater()
						.inflate(R.layout.item_social_right, null);
			}
			TextView type_TextView = (TextView) view.findViewById(R.id.type_TextView);
			TextView company_TextView = (TextView) view
					.findViewById(R.id.company_TextView);
			TextView person_TextView = (TextView) view
					.findViewById(R.id.person_TextView);
			TextView total_TextView = (TextView) view.findViewById(R.id.total_TextView);
			TextView base_TextView = (TextView) view.findViewById(R.id.base_TextView);
			try
			{
				// The keys are read as named, including persion. A missing key stops filling at
				// that field, leaves the later text views at their layout defaults, and shows a
				// toast.
				type_TextView.setText(jsonArray.getJSONObject(position).getString(
						"type"));
				company_TextView.setText(jsonArray.getJSONObject(position).getString(
						"company"));
				person_TextView.setText(jsonArray.getJSONObject(position).getString(
						"persion"));
				total_TextView.setText(jsonArray.getJSONObject(position).getString(
						"total"));
				base_TextView.setText(jsonArray.getJSONObject(position).getString(
						"base"));
			} catch (JSONException e)
			{
				e.printStackTrace();
				JToast.show(getApplicationContext(), "服务器返回数据异常");
			}
			return view;
		}
	}
}
