/*
 * Binds search results, each a list of strings, to list rows and highlights the first match of the
 * search text in columns 0, 1 and 5 with an orange font tag. When a result set is a multiple of 15
 * rows and isZero is false, one extra "more" row is appended after the data. updataListview swaps
 * in new results and the flag, then refreshes the list.
 */
package com.oa.module.contacts;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa.activity.R;

import java.util.ArrayList;

public class Adapter_Contacts extends BaseAdapter {

	private ArrayList<ArrayList<String>> arrayList;
	private Context context;
	private int mLayout;
	private boolean isZero;
	private String sql;
	private final static String HEAD = "<font color='#fb783e'>";
	private final static String TAIL = "</font>";

	public Adapter_Contacts(Context convert, ArrayList<ArrayList<String>> arrayList,
			int layoutID,String sql,boolean isZero) {
		this.context = convert;
		this.isZero=isZero;
		this.arrayList = arrayList;
		this.mLayout = layoutID;
		this.sql=sql;
	}

	@Override
	public int getCount() {
		// A size that is a multiple of 15 counts as a full page, so 30 rows give 31 positions; 0
		// rows also give 1, the more row alone.
		if (isZero==false&&arrayList.size()%15==0) {
			return arrayList.size()+1;
		}
		return arrayList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arrayList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		View view;
		LayoutInflater inflater = LayoutInflater.from(context);
		ItemControlsMore icm;
		ItemControls ic;
		// A position equal to the data size is the extra row added by getCount.
		if (arg0==arrayList.size()) {
			view = inflater.inflate(R.layout.listview_contacts_more, null);
			icm=new ItemControlsMore();
			icm.lv_tv_txl_more=(TextView) view.findViewById(R.id.lv_tv_txl_more);
		}else {
			// A fresh view is inflated on every call; arg1 is not reused.
			view = inflater.inflate(mLayout, null);
			ic=new ItemControls();
			ic.lv_tv_txl_ygh=(TextView) view.findViewById(R.id.lv_tv_txl_ygh);
			ic.lv_tv_txl_xm=(TextView) view.findViewById(R.id.lv_tv_txl_xm);
			ic.lv_tv_txl_bm=(TextView) view.findViewById(R.id.lv_tv_txl_bm);
			ic.lv_img_txl=(ImageView) view.findViewById(R.id.lv_img_txl);			
			view.setTag(ic);
			ic=(ItemControls) view.getTag();
			ic.lv_tv_txl_ygh.setText(Html.fromHtml(setColor(arrayList.get(arg0).get(0))));
			ic.lv_tv_txl_xm.setText(Html.fromHtml(setColor(arrayList.get(arg0).get(1))));
			ic.lv_tv_txl_bm.setText(Html.fromHtml(setColor(arrayList.get(arg0).get(5))));		
		}
		return view;
	}
	/**
	 * Wraps only the first occurrence: "A123" with sql "12" gives "A<font
	 * color='#fb783e'>12</font>3", which Html.fromHtml shows in color.
	 */
	public String setColor(String str){

		int index=str.indexOf(sql);
		if (index!=-1) {
		String result=str.substring(0,index)+HEAD+str.substring(index,sql.length()+index)+TAIL+str.substring(sql.length()+index,str.length());
			str=result;
		}
		return str;
	}

	class ItemControls {
		public TextView lv_tv_txl_ygh,lv_tv_txl_xm,lv_tv_txl_bm;
		public ImageView lv_img_txl;
	}
	class ItemControlsMore {
		public TextView lv_tv_txl_more;
	}
	/**
	 * getCount is recomputed from the new size and flag when the list redraws.
	 */
	public void updataListview(ArrayList<ArrayList<String>> arrayList,boolean isZero){
		this.arrayList=arrayList;
		this.isZero=isZero;
		notifyDataSetChanged();
	}
	}
