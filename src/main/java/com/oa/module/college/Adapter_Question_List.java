/*
 * Turns a flat list of string lists into the rows of a question list, choosing one of three
 * layouts for each row from its first element.
 */
package com.oa.module.college;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oa.activity.R;

import java.util.ArrayList;

/**
 * 题目列表：每行一个视图，按第一个元素区分行类型。
 * "0" 分组标题 [类型, 标题]，"1" 题目 [类型, 题目名称, 题目Id, 索引]，"2" 分组结束 [类型]。
 */
public class Adapter_Question_List extends BaseAdapter {

	private Context context;
	private ArrayList<ArrayList<String>> arrayList;

	public Adapter_Question_List(Context context,
			ArrayList<ArrayList<String>> arrayList) {
		super();
		this.context = context;
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		// Counts the caller's list itself, since the constructor keeps the reference, so later
		// changes show here once the view refreshes.
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 三种行使用不同布局，每次重新生成视图
		View view;
		LayoutInflater inflater = LayoutInflater.from(context);
		ArrayList<String> arrayString = arrayList.get(position);
		String type = arrayString.get(0);
		// Any first element other than "0" or "1" gets the group-end layout, whatever else the row
		// holds.
		if (type.equals("0")) {
			// 分组标题
			view = inflater.inflate(R.layout.item_question_list_title, null);
			TextView tv_title = (TextView) view
					.findViewById(R.id.tv_question_title);
			tv_title.setText(arrayString.get(1));
		} else if (type.equals("1")) {
			// 题目：索引、题目名称
			view = inflater.inflate(R.layout.item_question_list, null);
			ItemControls itemControls = new ItemControls();
			itemControls.tv_index = (TextView) view
					.findViewById(R.id.tv_question_index);
			itemControls.tv_name = (TextView) view
					.findViewById(R.id.tv_question_name);
			// Example: the row ["1", "Q", "17", "3"] shows "3、" and then "Q". Element 2, the id,
			// is not displayed.
			itemControls.tv_index.setText(arrayString.get(3) + "、");
			itemControls.tv_name.setText(arrayString.get(1));
		} else {
			// 分组结束
			view = inflater.inflate(R.layout.item_question_list_end, null);
		}
		return view;
	}

	class ItemControls {
		public TextView tv_index;
		public TextView tv_name;
	}
}
