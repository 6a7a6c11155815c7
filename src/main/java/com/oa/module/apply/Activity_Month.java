/*
 * Shows the current user's saved monthly-claim drafts from the MonthPersonInfoBean table. onCreate
 * takes the DAO from the app's dataHelper_Month. Each onResume then queries the rows whose userID
 * equals the logged-in user's id into personBeans and sets a fresh adapter. The adapter rows and
 * the item-click handler both index into that same personBeans list, so a tapped position always
 * names the draft shown there. The action-bar arrow and the back key both close the screen with
 * the same right-slide animation.
 */
package com.oa.module.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.j256.ormlite.dao.Dao;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.util.domain.MonthPersonInfoBean;

import java.sql.SQLException;
import java.util.List;

/**
 * 月报销首页
 * Lists this user's saved monthly-claim drafts. Tapping a draft reopens it in Activity_Month_Total
 * with the "bean" extra; the new-claim button opens Activity_Month_Total without it.
 */
public class Activity_Month extends SherlockActivity implements
		View.OnClickListener {
	private ImageView left_Button;
	private ImageView right_Button;
	private Button newMonth_Button;
	private ListView month_ListView;
	private TextView empty_TextView;
	/**
	 * Typed by MonthPersonInfoBean with Integer ids; its only use here is the per-user query in
	 * onResume.
	 */
	private Dao<MonthPersonInfoBean, Integer> dao_person;
	/**
	 * Replaced on every resume. After a failed query the previous list stays in place, or null if
	 * it was the first resume.
	 */
	private List<MonthPersonInfoBean> personBeans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// On SQLException a toast is shown and the activity finishes.
		try {
			dao_person = OA_Application.getInstance().dataHelper_Month.getDao(MonthPersonInfoBean.class);
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "数据库初始化失败");
			finish();
		}
		// super.onCreate runs after the DAO lookup, so the layout is still set up even when that
		// lookup failed.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_month);
		initActionBar();
		initView();
	}

	private void initView() {
		newMonth_Button = (Button) findViewById(R.id.newMonth_Button);
		month_ListView = (ListView) findViewById(R.id.month_ListView);
		empty_TextView = (TextView) findViewById(R.id.empty_TextView);
		month_ListView.setEmptyView(empty_TextView);
		newMonth_Button.setOnClickListener(this);
		month_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 继续填写保存的月报销
				Intent intent = new Intent(Activity_Month.this, Activity_Month_Total.class);
				// The position indexes personBeans, the same list the adapter drew, so the draft
				// handed over is the one tapped.
				intent.putExtra("bean", personBeans.get(position));
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-queried on every resume: a draft saved, submitted or deleted in Activity_Month_Total
		// shows up or disappears on return.
		try {
			// Filters on the userID column, so drafts that other users saved on the same device
			// stay hidden.
			personBeans = dao_person.queryBuilder().where()
					.eq("userID", OA_Application.getInstance().userid).query();
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "查询数据库失败");
		}
		// A new adapter is set instead of refreshing the old one; it reads personBeans directly,
		// so it shows the list just queried.
		month_ListView.setAdapter(new Adapter_Month_ListView());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The action-bar back arrow, which closes the screen the same way as the back key in
		// onKeyDown.
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.newMonth_Button:
			// 新建月报销
			Intent intent = new Intent(Activity_Month.this, Activity_Month_Total.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar,
				null);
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
		((TextView) actionBarView.findViewById(R.id.title_ActionBar))
				.setText("月报销");
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		// INVISIBLE rather than GONE, so the button still takes its space in the layout.
		right_Button.setVisibility(View.INVISIBLE);
	}

	class Adapter_Month_ListView extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list, for example after a failed query, gives an empty list.
			return personBeans != null ? personBeans.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return personBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are the row positions, not database ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// One row per draft: claim month, order, total amount.
			convertView = LayoutInflater.from(Activity_Month.this)
					.inflate(R.layout.adapter_month_city_list, null);
			TextView month_TextView = (TextView) convertView
					.findViewById(R.id.month_TextView);
			TextView tool_TextView = (TextView) convertView
					.findViewById(R.id.tool_TextView);
			TextView money_TextView = (TextView) convertView
					.findViewById(R.id.money_TextView);
			month_TextView.setText(personBeans.get(position).getMonth());
			tool_TextView.setText(personBeans.get(position).getOrder());
			money_TextView.setText(personBeans.get(position).getMoney_Total());
			return convertView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Only BACK is consumed here; other keys go to the default handling.
		return true;
	}
}
