/*
 * Turns a JSON array of questionnaire entries, passed in the "jsonarray" intent extra, into a
 * grouped list and returns the question the user taps to the calling activity. onCreate sets up
 * the custom action bar, then the list view, then builds the rows in initVal, which must run last
 * because it attaches the adapter to listView. Each row is a list of strings whose first element
 * is its type: "0" is a group heading, "1" is a question, "2" is a separator. Any JSON parse
 * failure during setup shows a toast and leaves the list without an adapter.
 */
package com.oa.module.college;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Question_List extends SherlockActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView listView;
	private ImageView left_Button;
	private ImageView right_Button;
	private Adapter_Question_List adapter;

	/**
	 * Rows handed to Adapter_Question_List; onItemClick reads the same list by position, so row
	 * order and the adapter's order must match.
	 */
	private ArrayList<ArrayList<String>> arrayList;
	private JSONArray jsonArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_list);
		try {
			initActionBar();
			initView();
			initVal();
		} catch (JSONException e) {
			// Also covers an empty array, since initVal reads element 0 before checking the
			// length.
			JToast.show(this, "数据异常");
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
				.setText("示例学院培训效果反馈表");
		// Looked up on the activity layout, not on actionBarView; it is hidden, so it only takes
		// part in onClick.
		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.selector_userinfo);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listview);
	}

	/**
	 * 初始化数据
	 * 
	 * @throws JSONException
	 */
	private void initVal() throws JSONException {
		// Grouping only merges consecutive entries with the same title; a title that comes back
		// later opens a new group with its own heading.
		jsonArray = new JSONArray(getIntent().getStringExtra("jsonarray"));
		ArrayList<String> arrayList_One;
		// The first entry's title seeds both the first heading and the running title that the loop
		// compares against.
		JSONObject jsonObject = jsonArray.getJSONObject(0);
		arrayList = new ArrayList<ArrayList<String>>();
		String title = jsonObject.getString("title");
		// 第一个头作处理
		arrayList_One = new ArrayList<String>();
		arrayList_One.add("0");
		arrayList_One.add(jsonObject.getString("title"));
		arrayList.add(arrayList_One);
		for (int i = 0; i < jsonArray.length(); i++) {
			jsonObject = jsonArray.getJSONObject(i);
			// Example with titles A, A, B: rows become [0,A], [1,q1,id1,1], [1,q2,id2,2], [2],
			// [0,B], [1,q3,id3,3]. The last group gets no closing "2" row.
			if (!title.equals(jsonObject.getString("title"))) {
				// 不相等，则结束上个，生成下个
				arrayList_One = new ArrayList<String>();
				arrayList_One.add("2");
				arrayList.add(arrayList_One);

				arrayList_One = new ArrayList<String>();
				arrayList_One.add("0");
				arrayList_One.add(jsonObject.getString("title"));
				arrayList.add(arrayList_One);

				title = jsonObject.getString("title");
			}
			arrayList_One = new ArrayList<String>();
			// 添加每个条目-----表示类型，题目名称，题目Id，索引
			arrayList_One.add("1");
			arrayList_One.add(jsonObject.getString("qname"));
			arrayList_One.add(jsonObject.getString("qid"));
			// One-based position in the original JSON array, not in the row list, so headings and
			// separators do not shift it.
			arrayList_One.add(String.valueOf(i + 1));
			arrayList.add(arrayList_One);
		}
		adapter = new Adapter_Question_List(this, arrayList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Heading and separator rows fall through and do nothing; only type "1" rows carry an id
		// (index 2) and a position (index 3).
		ArrayList<String> arrayList_One = arrayList.get(position);
		if (arrayList_One.get(0).equals("1")) {
			Intent intent = new Intent();
			intent.putExtra("id", arrayList_One.get(2));
			intent.putExtra("index", Integer.valueOf(arrayList_One.get(3)));
			// 1表示返回一个结果
			setResult(1, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Slide-left animation for screens opened from here; finish below uses the matching
		// slide-right pair.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
