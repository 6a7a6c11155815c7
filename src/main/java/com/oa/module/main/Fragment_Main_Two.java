/*
 * Shows a grid of icon entries inside a fragment, using Adapter_Navigate_GridView over the list
 * given at construction. Once the view is built, it sizes the grid to fit its children and, if a
 * handler was supplied, sends it message 222.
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

public class Fragment_Main_Two extends Fragment {

	private List<IconOrderingBean> bean;

	private Handler handler;

	/**
	 * Starts with an empty list and no handler, so the grid shows no items and no message is sent.
	 */
	public Fragment_Main_Two() {
		this.bean = new ArrayList<IconOrderingBean>();
	}

	public Fragment_Main_Two(List<IconOrderingBean> bean, Handler handler) {
		this.bean = bean;
		this.handler = handler;
	}

	public GridView gridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_two, null);

		gridView = (GridView) view.findViewById(R.id.navigate_Gridview_two);

		Adapter_Navigate_GridView adapter_two = new Adapter_Navigate_GridView(getActivity(), bean);
		gridView.setAdapter(adapter_two);
		
		// Runs after setAdapter because the height is computed from the adapter's child views.
		GridViewItemHeightUtil.setGridViewHeightBaseOnChildren(gridView, getActivity());
		
		if (handler != null) {
			handler.sendEmptyMessage(222);
		}

		return view;
	}

}
