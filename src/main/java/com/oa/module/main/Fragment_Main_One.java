/*
 * Builds the first page of the navigation grid from its bean list with no badge data, so all
 * badges stay hidden. It then sizes the GridView to fit its children and sends message 111 to the
 * handler once the page view exists.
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

public class Fragment_Main_One extends Fragment {
	private List<IconOrderingBean> bean;
	private Handler handler;
	public GridView gridView;

	/**
	 * With this empty list the adapter still reports eight cells, all blank, because it only
	 * checks for null.
	 */
	public Fragment_Main_One() {
		this.bean = new ArrayList<IconOrderingBean>();
	}

	public Fragment_Main_One(List<IconOrderingBean> bean, Handler handler) {
		this.bean = bean;
		this.handler = handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_one, null);
		gridView = (GridView) view.findViewById(R.id.navigate_Gridview_one);
		Adapter_Navigate_GridView adapter_one = new Adapter_Navigate_GridView(
				getActivity(), bean);
		gridView.setAdapter(adapter_one);
		GridViewItemHeightUtil.setGridViewHeightBaseOnChildren(gridView,
				getActivity());
		if (handler != null) {
			handler.sendEmptyMessage(111);
		}
		return view;
	}
}
