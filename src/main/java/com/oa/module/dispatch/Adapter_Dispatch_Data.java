/*
 * Renders the detail lines of one dispatch application, where index 0 of each row is a type code
 * from 0 to 4 that picks the layout and how the remaining indexes are read. For codes 0 to 4,
 * getView builds a new view on every call with listType, then hands it to setValue; both parse the
 * same code, so the tag set in listType is the holder type setValue casts to. Types 0 and 2 are
 * key and value lines, 1 is a single text, 3 is an approval step and 4 a name, fun and num line.
 * Rows of type 2 with six entries and type 4 with seven become clickable and open the attachment
 * screen through turnNext.
 */
package com.oa.module.dispatch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.oa.activity.R;
import com.oa.application.OA_Application;

import java.util.ArrayList;

/**
 * 发文申请信息
 */
public class Adapter_Dispatch_Data extends BaseAdapter {
	private Context context;
	private ArrayList<ArrayList<String>> all_list;
	/**
	 * Scratch for the step label built in setValue; it is rewritten before each use.
	 */
	private String str;
	/**
	 * Chinese numerals for 0 through 10, indexed by digit when spelling step numbers.
	 */
	private String[] step;

	public Adapter_Dispatch_Data(Context convert,
			ArrayList<ArrayList<String>> all_list) {
		this.context = convert;
		this.all_list = all_list;
		step = new String[] { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九",
				"十" };

	}

	@Override
	public int getCount() {
		return all_list.size();
	}

	@Override
	public Object getItem(int position) {
		return all_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		view = listType(all_list.get(position), view);
		view = setValue(all_list.get(position), view);

		return view;
	}

	/**
	 * 根据list表的第一位判断显示type
	 * 
	 * @param arrayList
	 * @param view
	 * @return view
	 */
	public View listType(ArrayList<String> arrayList, View view) {
		ItemData_0 id_0;
		ItemData_1 id_1;
		ItemData_2 id_2;
		ItemData_3 id_3;
		ItemData_4 id_4;

		// Index 0 must hold the decimal type code; Integer.valueOf throws NumberFormatException
		// otherwise.
		int type = Integer.valueOf(arrayList.get(0));
		LayoutInflater inflater = LayoutInflater.from(context);

		switch (type) {
		case 0:
			view = inflater.inflate(R.layout.listview_dispatch_data_0, null);
			id_0 = new ItemData_0();
			id_0.tv_dispatch_data_key_0 = (TextView) view
					.findViewById(R.id.tv_dispatch_data_key_0);
			id_0.tv_dispatch_data_value_0 = (TextView) view
					.findViewById(R.id.tv_dispatch_data_value_0);
			view.setTag(id_0);
			break;
		case 1:
			view = inflater.inflate(R.layout.listview_dispatch_data_1, null);
			id_1 = new ItemData_1();
			id_1.tv_dispatch_data_1 = (TextView) view
					.findViewById(R.id.tv_dispatch_data_1);
			view.setTag(id_1);
			break;
		case 2:
			view = inflater.inflate(R.layout.listview_dispatch_data_2, null);
			id_2 = new ItemData_2();
			id_2.tv_dispatch_data_key_2 = (TextView) view
					.findViewById(R.id.tv_dispatch_data_key_2);
			id_2.tv_dispatch_data_value_2 = (TextView) view
					.findViewById(R.id.tv_dispatch_data_value_2);
			view.setTag(id_2);
			break;
		case 3:
			view = inflater.inflate(R.layout.listview_dispatch_data_3, null);
			id_3 = new ItemData_3();
			id_3.tv_dispatch_data_job_3 = (TextView) view
					.findViewById(R.id.tv_dispatch_data_job_3);
			id_3.tv_dispatch_data_name_3 = (TextView) view
					.findViewById(R.id.tv_dispatch_data_name_3);
			id_3.tv_dispatch_data_state_3 = (TextView) view
					.findViewById(R.id.tv_dispatch_data_state_3);
			view.setTag(id_3);
			break;
		case 4:
			view = inflater.inflate(R.layout.listview_dispatch_data_4, null);
			id_4 = new ItemData_4();
			id_4.tv_dispatch_data_name_4 = (TextView) view
					.findViewById(R.id.tv_dispatch_data_name_4);
			id_4.tv_dispatch_data_fun_4 = (TextView) view
					.findViewById(R.id.tv_dispatch_data_fun_4);
			id_4.tv_dispatch_data_num_4 = (TextView) view
					.findViewById(R.id.tv_dispatch_data_num_4);
			view.setTag(id_4);
			break;
		// Any other code leaves view as it was passed in.
		default:
			break;
		}
		return view;
	}

	/**
	 * 向当前视图填入数据
	 * 
	 * @param arrayList
	 * @param view
	 * @return view
	 */
	public View setValue(ArrayList<String> arrayList, View view) {
		ItemData_0 id_0;
		ItemData_1 id_1;
		ItemData_2 id_2;
		ItemData_3 id_3;
		ItemData_4 id_4;

		int type = Integer.valueOf(arrayList.get(0));
		switch (type) {
		case 0:
			id_0 = (ItemData_0) view.getTag();
			id_0.tv_dispatch_data_key_0.setText(arrayList.get(1));
			// A 简历 value containing href is treated as HTML: every href=' gets the application
			// base address with /OA/ removed placed in front, so a relative link such as '/f'
			// becomes that base plus '/f', and LinkMovementMethod makes the link tappable.
			if (arrayList.get(1).equals("简历") && arrayList.get(2).contains("href")) {
				String urlStr = arrayList.get(2);
				urlStr = urlStr.replace("href='", "href='" + OA_Application.getInstance().HTTP.replace("/OA/", ""));
				System.out.println(urlStr);
				id_0.tv_dispatch_data_value_0.setText(
						Html.fromHtml(urlStr));
				id_0.tv_dispatch_data_value_0.setClickable(true);
				id_0.tv_dispatch_data_value_0.setMovementMethod(LinkMovementMethod.getInstance());  
			} else {
				id_0.tv_dispatch_data_value_0.setText(arrayList.get(2));
			}
			break;
		case 1:
			id_1 = (ItemData_1) view.getTag();
			id_1.tv_dispatch_data_1.setText(arrayList.get(1));
			break;
		case 2:
			id_2 = (ItemData_2) view.getTag();
			id_2.tv_dispatch_data_key_2.setText(arrayList.get(1));
			id_2.tv_dispatch_data_value_2.setText(arrayList.get(2));
			// With exactly six entries, indexes 3, 4 and 5 are the title, filetype and id passed
			// on when the row is tapped.
			if (arrayList.size() == 6) {
				view.setOnClickListener(new ListViewOnclickListener(arrayList
						.get(3), arrayList.get(4), arrayList.get(5)));
			}
			break;
		case 3:
			id_3 = (ItemData_3) view.getTag();
			// Index 4 is the step number spelled in Chinese: 7 gives 第七步, 10 gives 第十步, 15 gives
			// 第十五步, 30 gives 第三十步 and 42 gives 第四十二步, each followed by index 1 in 【】.
			int num = Integer.valueOf(arrayList.get(4));
			if (num < 10) {
				str = "第" + step[num] + "步" + "【" + arrayList.get(1) + "】";
			} else if (num < 100) {
				if (num % 10 == 0) {
					if (num == 10) {
						str = "第十步" + "【" + arrayList.get(1) + "】";
					} else {
						str = "第" + step[num / 10] + "十步" + "【"
								+ arrayList.get(1) + "】";
					}
				} else if (num < 20) {
					str = "第十" + step[num % 10] + "步" + "【" + arrayList.get(1)
							+ "】";
				} else {
					str = "第" + step[num / 10] + "十" + step[num % 10] + "步"
							+ "【" + arrayList.get(1) + "】";
				}
			} else {
				// At 100 or more only a toast is shown, and the break skips the background and all
				// three texts, leaving the inflated defaults.
				Toast.makeText(context.getApplicationContext(),
						"审批超过100步，请检测是否出现异常", Toast.LENGTH_LONG).show();
				break;
			}
			// Background by status text at index 3: 等待审核 gives yellow, 审核未通过 red, anything else
			// green; the first match wins.
			if (arrayList.get(3).contains("等待审核")) {
				view.setBackgroundColor(Color.parseColor("#fee690"));
			} else if (arrayList.get(3).contains("审核未通过")) {
				// 红
				view.setBackgroundColor(Color.parseColor("#fe9a9a"));
			} else {
				view.setBackgroundColor(Color.parseColor("#bffea3"));
				// 绿
			}

			id_3.tv_dispatch_data_job_3.setText(str);

			id_3.tv_dispatch_data_name_3.setText(arrayList.get(2));
			id_3.tv_dispatch_data_state_3.setText(arrayList.get(3));
			break;
		case 4:
			id_4 = (ItemData_4) view.getTag();
			id_4.tv_dispatch_data_name_4.setText(arrayList.get(1));
			// The literal text null is shown as a dash.
			if (arrayList.get(2).equals("null")) {
				id_4.tv_dispatch_data_fun_4.setText("-");
			} else {
				id_4.tv_dispatch_data_fun_4.setText(arrayList.get(2));
			}
			id_4.tv_dispatch_data_num_4.setText(arrayList.get(3));
			// Same click rule as type 2, shifted by one index: with exactly seven entries, indexes
			// 4 to 6 are title, filetype and id.
			if (arrayList.size() == 7) {
				view.setOnClickListener(new ListViewOnclickListener(arrayList
						.get(4), arrayList.get(5), arrayList.get(6)));
			}
			break;
		default:
			break;
		}
		return view;
	}

	/**
	 * 调转到下个页面
	 * 
	 * @param title
	 * @param filetype
	 * @param id
	 */
	public void turnNext(String title, String filetype, String id) {
		// The three strings are passed as extras named title, filetype and id to
		// Activity_Dispatch_Data_Attach.
		Intent intent = new Intent(context, Activity_Dispatch_Data_Attach.class);
		intent.putExtra("title", title);
		intent.putExtra("filetype", filetype);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}

	public void getStep(int step) {

	}

	class ItemData_0 {
		public TextView tv_dispatch_data_key_0, tv_dispatch_data_value_0;
	}

	class ItemData_1 {
		public TextView tv_dispatch_data_1;
	}

	class ItemData_2 { // 进入附件
		public TextView tv_dispatch_data_key_2, tv_dispatch_data_value_2;
	}

	class ItemData_3 {
		public TextView tv_dispatch_data_job_3, tv_dispatch_data_name_3,
				tv_dispatch_data_state_3;
	}

	class ItemData_4 {
		public TextView tv_dispatch_data_fun_4, tv_dispatch_data_name_4,
				tv_dispatch_data_num_4;
	}

	/**
	 * Keeps the row's title, filetype and id so a click opens the matching attachment screen
	 * through turnNext.
	 */
	class ListViewOnclickListener implements View.OnClickListener {
		String title, filetype, id;

		public ListViewOnclickListener(String title, String filetype, String id) {
			this.title = title;
			this.filetype = filetype;
			this.id = id;
		}

		public ListViewOnclickListener() {

		}

		@Override
		public void onClick(View arg0) {
			turnNext(title, filetype, id);
		}
	}
}
