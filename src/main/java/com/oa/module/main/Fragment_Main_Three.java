/*
 * Builds the third page of the navigation grid from its bean list with no badge data, so all
 * badges stay hidden. It then fits the GridView height to its children and sends message 333 to
 * the handler once the view is ready.
 */
package com.oa.module.main;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.oa.activity.R;
import com.oa.util.domain.IconOrderingBean;
import com.oa.utils.GridViewItemHeightUtil;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Main_Three extends Fragment {

	private List<IconOrderingBean> bean;
	private Handler handler;
	public GridView gridView;

	public Fragment_Main_Three() {
		this.bean = new ArrayList<IconOrderingBean>();
	}

	/**
	 * handler may be null; then no message is sent, as with the empty constructor.
	 */
	public Fragment_Main_Three(List<IconOrderingBean> bean, Handler handler) {
		this.bean = bean;
		this.handler = handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_three, null);
		gridView = (GridView) view.findViewById(R.id.navigate_Gridview_three);
		Adapter_Navigate_GridView adapter_three = new Adapter_Navigate_GridView(
				getActivity(), bean);
		gridView.setAdapter(adapter_three);
		GridViewItemHeightUtil.setGridViewHeightBaseOnChildren(gridView,
				getActivity());
		if (handler != null) {
			handler.sendEmptyMessage(333);
		}
		return view;
	}

}
