/*
 * Shows the user's personnel record: contract terms, remaining leave and a list of certificates.
 * onCreate binds the views and replaces the action bar with a custom one. It then sends one GET to
 * the myPersonnel endpoint with the application key. The response callback fills the contract and
 * leave text views and hands the certificate array to an inner adapter, or shows the empty-state
 * text when that array is empty. The back button in the custom bar finishes the activity.
 */
package com.oa.module.personnel;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.JJListView;
import com.oa.view.MyActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人事
 */
public class Activity_Personnel extends MyActivity implements View.OnClickListener{
	private JJListView listView;
	private ImageView left_Button;
	private ImageView right_Button;
	/**
	 * Empty-state message, swapped with listView by visibility so that only one of the two shows
	 * after a successful load.
	 */
	private TextView none_TextView;
	private TextView type_TextView;//合同类型
	private TextView startDate_TextView;//开始日期
	private TextView endDate_TextView;//结束日期
	private TextView pay_TextView;//薪水
	private TextView annualLeave;//年假
	private TextView dayOff;//调休
	private TextView maritalLeave;//婚假
	private TextView maternityLeave;//产假
	
	protected Adaper_Attestation adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personnel_new);
		// Views must be bound before the request is sent, because the response callback writes
		// straight into these fields.
		initViews();
		initActionBar();
		initNetWork();
	}

	private void initViews() {
		type_TextView = (TextView) findViewById(R.id.type_TextView);
		startDate_TextView = (TextView) findViewById(R.id.startDate_TextView);
		endDate_TextView = (TextView) findViewById(R.id.endDate_TextView);
		pay_TextView = (TextView) findViewById(R.id.pay_TextView);
		annualLeave = (TextView) findViewById(R.id.annualLeave);
		dayOff = (TextView) findViewById(R.id.dayOff);
		maritalLeave = (TextView) findViewById(R.id.maritalLeave);
		maternityLeave = (TextView) findViewById(R.id.maternityLeave);
		listView = (JJListView) findViewById(R.id.listView);
		none_TextView = (TextView) findViewById(R.id.none_TextView);
	}

	private void initNetWork() {
		// The key query parameter comes from the application-wide instance, and the handler
		// decodes the reply as GBK.
		String url=OA_Application.getInstance().HTTP+"phone5_5.do?method=myPersonnel&key="+OA_Application.getInstance().key;
		get(url,new MyJsonResponseHandler(url, this,"GBK") {
			@Override
			public void onfail(JSONObject response) {
				super.onfail(response);
				// On failure, cancels the requests tied to this activity through the shared
				// client, with interruption of running ones allowed.
				Activity_Personnel.this.httpClient.cancelRequests(Activity_Personnel.this, true);
			}

			@Override
			public void onExecute(JSONObject response) {
				super.onExecute(response);
				// The three blocks run in order and share one catch, and a missing key throws
				// JSONException. Sections filled before the failure stay on screen, while later
				// ones keep their previous text. For example, if holiday is absent, the contract
				// fields show, but the leave values and the certificate list are left unchanged.
				try {
					{//合同
						JSONObject agreement= response.getJSONObject("agreement");
						type_TextView.setText(agreement.getString("type"));//合同类型
						startDate_TextView.setText(agreement.getString("startDate"));//开始日期
						endDate_TextView.setText(agreement.getString("endDate"));//结束日期
						pay_TextView.setText(agreement.getString("pay"));//薪水
					}
					{//假期
						JSONObject holiday= response.getJSONObject("holiday");
						annualLeave.setText(holiday.getString("annualLeave"));//年假
						dayOff.setText(holiday.getString("dayOff"));//调休
						maritalLeave.setText(holiday.getString("maritalLeave"));//婚假
						maternityLeave.setText(holiday.getString("maternityLeave"));//产假
					}
					{//执业资格证书
						JSONArray attestation= response.getJSONArray("attestation");
						// An empty array hides the list and shows the none message; a non-empty
						// one gets a fresh adapter, replacing any earlier one.
						if(attestation.length()==0){
							none_TextView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}else{
							none_TextView.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							listView.setAdapter(new Adaper_Attestation(attestation));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					JToast.show(getApplicationContext(), "服务器返回数据异常");
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Only the action-bar back button is handled; clicks from the custom bar view itself also
		// arrive here and do nothing.
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			break;
		}
	}

	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
		actionBarView.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.blue_actionbar));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		left_Button = (ImageView) actionBarView.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		((TextView)actionBarView.findViewById(R.id.title_ActionBar)).setText("我的人事");
		// Looked up from the activity content and set invisible, so it keeps its space but
		// receives no taps.
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	/**
	 * Adapter over the raw certificate array; each row reads name, grade, element and netType from
	 * the object at its position.
	 */
	class Adaper_Attestation extends BaseAdapter {
		private JSONArray jsonArray;

		public Adaper_Attestation(JSONArray jsonArray) {
			this.jsonArray = jsonArray;
		}

		/**
		 * Row count is the array length whenever an array was supplied.
		 */
		public int getCount() {
			return jsonArray != null ? jsonArray.length() : 1;
		}

		/**
		 * Returns the position itself, not the JSON object; callers needing data must read
		 * jsonArray.
		 */
		public Object getItem(final int position) {
			return position;
		}

		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			// Inflates a new row on every call and does not reuse convertView. For an entry with
			// grade 2, element X and netType 4G, the second line reads 等级:2 | 网元:X | 网络类型:4G. A
			// missing field shows a toast and keeps whatever text was set before it.
			View view = getLayoutInflater().inflate(R.layout.item_attestation, null);
			TextView name=(TextView)view.findViewById(R.id.name);
			TextView grade=(TextView)view.findViewById(R.id.grade);
			try {
				name.setText("证书名称:"+jsonArray.getJSONObject(position).getString("name"));
				grade.setText("等级:"+jsonArray.getJSONObject(position).getString("grade")+
						" | 网元:"+jsonArray.getJSONObject(position).getString("element")+
						" | 网络类型:"+jsonArray.getJSONObject(position).getString("netType"));
			} catch (JSONException e) {
				e.printStackTrace();
				JToast.show(getApplicationContext(), "服务器返回数据异常");
			}
			return view;
		}

	}
}
