/*
 * Last guide page: its one button opens the login screen and closes the guide's host activity.
 */
package com.oa.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.oa.activity.R;

/**
 * 引导页（最后一页），点击按钮进入登录界面并关闭引导页
 */
public class Fragment_EndGuide extends Fragment {
	private Button start_Button;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_endguide, null);
		start_Button = (Button) view.findViewById(R.id.start_Button);
		start_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Activity_Login.class);
				startActivity(intent);
				// Finishing the host activity takes the guide off the back stack, so pressing back
				// on the login screen does not return to the guide.
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		return view;
	}
}
