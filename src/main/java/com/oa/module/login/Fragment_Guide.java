/*
 * Shows one guide picture, chosen from the page number stored in the fragment's arguments.
 */
package com.oa.module.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oa.activity.R;

/**
 * 引导页（前三页），page 为页码 0~2
 */
public class Fragment_Guide extends Fragment {
	private ImageView imageView;

	/**
	 * No-argument constructor that Android uses when it re-creates the fragment; the page then
	 * comes back from the saved arguments.
	 */
	public Fragment_Guide() {
	}

	public Fragment_Guide(int page) {
		// 页码放在参数中，页面重建时仍可取到
		Bundle bundle = new Bundle();
		bundle.putInt("page", page);
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide, null);
		imageView = (ImageView) view.findViewById(R.id.imageView);
		// No arguments means page 0. Page 1 shows guide_2, page 2 shows guide_3, and 0 or any
		// other value shows guide_1.
		int page = getArguments() == null ? 0 : getArguments().getInt("page");
		switch (page) {
			case 1:
				imageView.setImageResource(R.drawable.guide_2);
				break;
			case 2:
				imageView.setImageResource(R.drawable.guide_3);
				break;
			default:
				imageView.setImageResource(R.drawable.guide_1);
				break;
		}
		return view;
	}
}
