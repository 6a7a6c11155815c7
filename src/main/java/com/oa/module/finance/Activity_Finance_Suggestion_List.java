/*
 * Lists the user's finance appeals and lets them open the submit form, remind someone to reply, or
 * read a reply. The list reloads in onStart and on every pull. Each request asks for size*page
 * items from the start, so the server resends the whole list rather than one more page. The
 * refresh listener changes page, and the response handler sets jsonArray, which the next footer
 * pull reads to decide whether page may grow. Each response builds a fresh Adapter_Suggestion,
 * which turns each item's state into a status button: remind and reload, a waiting notice, or
 * opening Activity_Finance_Reply.
 */
package com.oa.module.finance;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.view.MyActivity;
import com.oa.application.OA_Application;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.JJListView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// *********************************************** 意 见 反 馈 讨 论 页 面 *******************************************
public class Activity_Finance_Suggestion_List extends MyActivity implements View.OnClickListener {
	private ImageView left_Button;
	private ImageView right_Button;
	private Button create_Button;

	private JJListView listView;
	/**
	 * The last array the server returned. It is null until the first successful response, and a
	 * footer pull then leaves page unchanged.
	 */
	JSONArray jsonArray;

	private PullToRefreshScrollView pullToRefreshScrollView;
	private ScrollView mScrollView;
	private ListView listView_Refreshable;

	protected Adapter_Suggestion adapter_Suggestion;

	private int lastFirstVisibleItem = 0;
	private boolean isToUp;// 判断是下拉还是上滑
	private int recordnum = 20;
	/**
	 * page multiplies size in the request. For example, page 3 asks for 45 items, and a header
	 * pull resets it to 1.
	 */
	private int page = 1;
	/**
	 * The step by which each footer pull can grow the requested count.
	 */
	private int size = 15;

	// ********************** 初始化actionbar *********************************︽
	private void initActionBar() {
		// // 设置ActionBar背景、隐藏主题图标、隐藏标题；
		// 通过查找xml文件View找到ActionBar上的tv或者其他UI控件并设置
		View actionBar = getLayoutInflater().inflate(R.layout.actionbar, null);
		actionBar.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.blue_actionbar));
		// 设置ActionBar回退按钮是否可以点击及左上角图标
		getSupportActionBar().setDisplayShowHomeEnabled(false);// 不显示回退按钮
		getSupportActionBar().setHomeButtonEnabled(false);// 回退按钮不可点击
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		// 设置ActionBar标题
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setCustomView(actionBar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		left_Button = (ImageView) actionBar.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.selector_actionbar_left);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);
		TextView title = (TextView) actionBar.findViewById(R.id.title_ActionBar);
		title.setText("申诉列表");
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	// ********************** onCreate监听 *********************************︽
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化ActionBar
		initActionBar();
		setContentView(R.layout.activity_finance_suggestion_list);

		initViews();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on first display and again on each return from another screen, such as the
		// submit form, so a new appeal shows up. The reload keeps the current page, so it asks for
		// size*page items.
		initNetwork_Refresh();
	}

	private void initViews() {
		listView = (JJListView) findViewById(R.id.listView);
		create_Button = (Button) findViewById(R.id.create_Button);
		create_Button.setOnClickListener(this);

		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
		// BOTH enables the header pull for a reset and the footer pull for loading more.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);

		// Set a listener to be invoked when the list should be refreshed.
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A header pull resets to one page. A footer pull raises the page count only when
				// the last response filled the requested count.
				if (refreshView.isHeaderShown()) {
					page = 1;
					initNetwork_Refresh();
				} else {
					// Example: with size 15 and page 1, a response of 15 items lets the next
					// footer pull ask for 30. A response of 9 items keeps the request at 15.
					if (jsonArray != null && jsonArray.length() >= page * size) {
						page++;
					}
					initNetwork_Refresh();
				}
			}
		});
		mScrollView = pullToRefreshScrollView.getRefreshableView();
	}

	private void initNetwork_Refresh() {
		// size here is the total item count wanted (size*page), not a page number. The key is
		// appended without encoding.
		String url = OA_Application.getInstance().HTTP + "/phone5_41.do?method=getMyFinanceSuggestions&key="
				+ OA_Application.getInstance().key + "&size=" + size * page;
		// The response is decoded as GBK rather than with the application charset used when
		// submitting.
		httpClient.get(url, new MyJsonResponseHandler(url, this, "GBK") {
			@Override
			public void onCancel() {
				super.onCancel();
				Activity_Finance_Suggestion_List.this.httpClient.cancelRequests(Activity_Finance_Suggestion_List.this,
						true);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish stops the pull indicator whatever the outcome. Without it the header or
				// footer would keep spinning after a failure.
				pullToRefreshScrollView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				System.out.println(response);
				jsonArray = response;
				// The page advances on a footer pull, and only when this response fills the
				// requested count. For example, page 2 asks for 30 and gets 30, so the next
				// footer pull asks for 45. If it gets 22, page stays 2.
				// Each response builds a new adapter, which replaces the whole list.
				adapter_Suggestion = new Adapter_Suggestion(jsonArray);
				listView.setAdapter(adapter_Suggestion);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.create_Button:
			// Opens the submit form. When it closes, onStart reloads this list.
			Intent intent = new Intent(Activity_Finance_Suggestion_List.this, Activity_Finance_Suggestion.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		default:
			break;
		}

	}

	// ********************** 监听返回键 *********************************︽
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Binds each JSON item to a row with its title, content, status button, suggestion time and
	 * reply time. It reads the array it was built with, and no later change to jsonArray reaches
	 * it.
	 */
	class Adapter_Suggestion extends BaseAdapter {
		private JSONArray response;

		public Adapter_Suggestion(JSONArray jsonArray) {
			response = jsonArray;
		}

		@Override
		public int getCount() {
			// With no array, for example an empty response body, the list shows no rows.
			return response != null ? response.length() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the row index, not the JSON item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			System.out.println("getview");
			final Holder holder;
			// A row view is inflated only when no recycled view is given. Its Holder is stored in
			// the tag, so a recycled row skips the findViewById calls.
			if (convertView == null) {
				holder = new Holder();
				convertView = getLayoutInflater().inflate(R.layout.item_finance_suggest, null);
				holder.title = (TextView) convertView.findViewById(R.id.title_TextView);
				holder.content = (TextView) convertView.findViewById(R.id.content_TextView);
				holder.status = (Button) convertView.findViewById(R.id.status_Button);
				holder.replyTime = (TextView) convertView.findViewById(R.id.reply);
				holder.suggestTime = (TextView) convertView.findViewById(R.id.suggestTime);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			try {
				holder.title.setText(response.getJSONObject(position).getString("title"));
				holder.content.setText(response.getJSONObject(position).getString("content"));
				// state -1 means a reminder can be sent, 0 means waiting for a reply, and 1 means
				// a reply exists. Any other value falls through without touching the button.
				switch (response.getJSONObject(position).getInt("state")) {
				case -1:
					holder.status.setBackgroundResource(R.drawable.selector_tixinghuifu);
					holder.status.setText("提醒回复");
					holder.status.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 提醒回复
							try {
								// position is final, so the listener reads the item this row was
								// bound to when the button was clicked.
								initNetwork_Cui(response.getJSONObject(position).getInt("id"));
							} catch (JSONException e) {
								e.printStackTrace();
								JToast.show(getApplicationContext(), "服务器返回数据异常");
							}
						}

					});
					break;
				case 0:
					holder.status.setBackgroundResource(R.drawable.selector_dengdaihuifu);
					holder.status.setText("等待回复");
					holder.status.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 等待回复
							JToast.show(getApplicationContext(), "请耐心等待回复!");
						}
					});
					break;
				case 1:
					holder.status.setBackgroundResource(R.drawable.selector_yihuifu);
					holder.status.setText("已回复");
					holder.status.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 已回复，跳转页面
							Intent intent = new Intent(Activity_Finance_Suggestion_List.this,
									Activity_Finance_Reply.class);
							System.out.println(position);
							try {
								// If "title" or "answer" is missing, the toast appears, but the
								// reply screen still opens with whichever extras were set.
								intent.putExtra("question", response.getJSONObject(position).getString("title"));
								intent.putExtra("reply", response.getJSONObject(position).getString("answer"));
							} catch (JSONException e) {
								e.printStackTrace();
								JToast.show(getApplicationContext(), "服务器返回数据异常");
							}
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					});
					break;
				}
				holder.suggestTime.setText(response.getJSONObject(position).getString("suggestionTime"));
				// An empty replyTime shows the "暂无回复" placeholder instead of a blank.
				holder.replyTime.setText(response.getJSONObject(position).getString("replyTime").equals("") ? "暂无回复"
						: response.getJSONObject(position).getString("replyTime"));
			} catch (JSONException e) {
				e.printStackTrace();
				JToast.show(getApplicationContext(), "服务器返回数据异常");
			}
			return convertView;
		}

		/**
		 * Sends a remind request for the appeal with this id. Any non-zero status shows the
		 * server's "info" text and reloads the list, so a changed state reaches the buttons.
		 * Status 0 gives no message.
		 */
		protected void initNetwork_Cui(int int1) {
			String url = OA_Application.getInstance().HTTP + "/phone5_41.do?method=remindFinanceReply&key="
					+ OA_Application.getInstance().key + "&id=" + int1;
			get(url, new MyJsonResponseHandler(url, Activity_Finance_Suggestion_List.this, "GBK") {
				@Override
				public void onCancel() {
					super.onCancel();
					Activity_Finance_Suggestion_List.this.httpClient
							.cancelRequests(Activity_Finance_Suggestion_List.this, true);
				}

				@Override
				public void onExecute(JSONObject response) {
					super.onExecute(response);
					try {
						int status = response.getInt("status");
						if (status != 0) {
							JToast.show(getApplicationContext(), response.getString("info"));
							initNetwork_Refresh();
						}
					} catch (JSONException e) {
						JToast.show(getApplicationContext(), "服务器返回数据异常");
						e.printStackTrace();
					}
				}
			});
		}

		/**
		 * Caches the row's child views so recycled rows are rebound without new lookups.
		 */
		class Holder {
			TextView title;
			TextView content;
			Button status;
			TextView replyTime;
			TextView suggestTime;
		}
	}
}
