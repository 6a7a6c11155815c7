/*
 * Adapter for a list whose rows are string lists. Element 0 picks the view: "0" rows show element
 * 1 in a title layout, while every other row uses the layout passed in. Those rows show element 2,
 * then element 3 wrapped in full-width parentheses, then element 4 as an unread badge unless it is
 * "0". Each call inflates a fresh view without reusing `convertView`.
 */
package com.oa.module.dispatch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa.activity.R;

import java.util.ArrayList;

public class Adapter_Dispatch extends BaseAdapter{
	private ArrayList<ArrayList<String>> arrayList;
	private Context context;
	private int mLayout;
	public Adapter_Dispatch(Context convert, ArrayList<ArrayList<String>> arrayList,int layoutID) {
		this.context=convert;
		this.arrayList=arrayList;
		mLayout=layoutID;
	}
	public int getCount() {
		return arrayList.size();
	}

	public Object getItem(int position) {
		return arrayList.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View  view=null;
		ItemControls ic;
		LayoutInflater inflater=LayoutInflater.from(context);
		if(arrayList.get(position).get(0).equals("0")){
			view=inflater.inflate(R.layout.listview_dispatch_textview, null);
			Itemcontrol_title ict=new Itemcontrol_title();
			ict.textView=(TextView) view.findViewById(R.id.tv_dispatch_title);
			ict.textView.setText(arrayList.get(position).get(1));
		}else {
			// Non-"0" rows need at least five elements, since indexes 2 to 4 are read.
			view=inflater.inflate(mLayout, null);
			ic=new ItemControls();
			ic.tv_dispatch_shenqing =(TextView) view.findViewById(R.id.tv_dispatch_shenqing);
			ic.tv_dispatch_tiaoshu =(TextView) view.findViewById(R.id.tv_dispatch_tiaoshu);
			ic.img_dispatch=(ImageView) view.findViewById(R.id.lv_img_txl);
			view.setTag(ic);
			ic.tv_dispatch_unread=(TextView) view.findViewById(R.id.tv_dispatch_unread);
			ic.tv_dispatch_shenqing.setText(arrayList.get(position).get(2));
			ic.tv_dispatch_tiaoshu.setText(" （"+arrayList.get(position).get(3)+"）");
			// The badge is made visible only for non-"0" counts; otherwise it keeps the layout's
			// default visibility.
			if(!arrayList.get(position).get(4).equals("0")){
				ic.tv_dispatch_unread.setText(arrayList.get(position).get(4));
				ic.tv_dispatch_unread.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}
	/**
	 * Replaces the backing list with the given one and asks the list view to redraw.
	 */
	public void updateList(ArrayList<ArrayList<String>> list) {
		this.arrayList=list;
		notifyDataSetChanged();
	}


	class ItemControls {
		public TextView tv_dispatch_shenqing, tv_dispatch_tiaoshu,tv_dispatch_unread;
		public ImageView img_dispatch;
	}
	class Itemcontrol_title{
		public TextView textView;
	}
}
