/*
 * Adapts a list of string rows into a college overview list. The first string of each row selects
 * the layout: "2" rows are course entries showing title, status icon, mode and date, and every
 * other row is shown as a heading. update swaps in a new row list and refreshes the view. A new
 * view is inflated on every getView call.
 */
package com.oa.module.college;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa.activity.R;

import java.util.ArrayList;

public class Adapter_College_Main extends BaseAdapter {

	private Context context;
	/**
	 * Each inner list is one row; course rows ("2") must have at least seven elements because
	 * getView reads indexes 1, 4, 5 and 6.
	 */
	private ArrayList<ArrayList<String>> arrayList;

	public Adapter_College_Main(Context context,
			ArrayList<ArrayList<String>> arrayList) {
		super();
		this.context = context;
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every row, so callers must identify rows by position, not by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		LayoutInflater inflater = LayoutInflater.from(context);
		ArrayList<String> arrayString = arrayList.get(position);
		// Any type other than "2" takes the heading layout and reads only index 1.
		if (!arrayString.get(0).equals("2")) {
			view = inflater.inflate(R.layout.item_title_college, null);
			Itemcontrol_title itemcontrols = new Itemcontrol_title();
			itemcontrols.tv_lv_title = (TextView) view
					.findViewById(R.id.tv_lv_title);
			itemcontrols.img_into = (ImageView) view
					.findViewById(R.id.img_into);
			itemcontrols.tv_lv_title.setText(arrayString.get(1));
		} else {
			view = inflater.inflate(R.layout.item_college_main, null);
			// Index 6 must hold an integer string, or Integer.valueOf throws NumberFormatException
			// while the row is drawn.
			int state = Integer.valueOf(arrayString.get(6));
			ItemControls itemControls = new ItemControls();
			itemControls.tv_title = (TextView) view.findViewById(R.id.tv_title);
			itemControls.img_status = (ImageView) view
					.findViewById(R.id.img_status);
			itemControls.tv_way = (TextView) view.findViewById(R.id.tv_way);
			itemControls.tv_date = (TextView) view.findViewById(R.id.tv_date);
			setImageView(itemControls.img_status, itemControls.tv_title, state);
			itemControls.tv_title.setText(arrayString.get(1));
			// Index 4 equal to "0" shows the offline label; any other value shows the online
			// label.
			if (arrayString.get(4).equals("0")) {
				itemControls.tv_way.setText("线下");
			} else {
				itemControls.tv_way.setText("在线");
			}
			itemControls.tv_date.setText(arrayString.get(5));
		}
		return view;
	}

	/**
	 * Maps states 0 to 4 to a status icon and a title colour; any other state leaves the layout's
	 * defaults.
	 */
	public void setImageView(ImageView imageView, TextView textView, int state) {
		switch (state) {
		case 0:
			imageView.setImageResource(R.drawable.coll_baomingzhong);
			textView.setTextColor(context.getResources().getColor(
					R.color.college_yellow));
			break;
		case 1:
			imageView.setImageResource(R.drawable.coll_shenhezhong);
			textView.setTextColor(context.getResources().getColor(
					R.color.college_pink));
			break;
		case 2:
			imageView.setImageResource(R.drawable.coll_yishenhe);
			textView.setTextColor(context.getResources().getColor(
					R.color.college_green));
			break;
		case 3:
			imageView.setImageResource(R.drawable.coll_yijiesu);
			textView.setTextColor(context.getResources().getColor(
					R.color.college_gray));
			break;
		case 4:
			imageView.setImageResource(R.drawable.coll_weitongguo);
			textView.setTextColor(context.getResources().getColor(
					R.color.college_red));
			break;
		default:
			break;
		}
	}

	class Itemcontrol_title {
		public TextView tv_lv_title;
		public ImageView img_into;
	}

	class ItemControls {
		public TextView tv_title;
		public ImageView img_status;
		public TextView tv_way;
		public TextView tv_date;
	}

	/**
	 * Replaces the row list reference rather than copying it, so later changes to the passed list
	 * show up after the next refresh.
	 */
	public void update(ArrayList<ArrayList<String>> arrayList) {
		this.arrayList = arrayList;
		notifyDataSetChanged();
	}
}
