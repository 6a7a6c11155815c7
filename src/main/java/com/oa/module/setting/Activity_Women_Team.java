/*
 * Shows the development-team page by supplying its own layout and title to the inherited
 * static-page screen.
 */
package com.oa.module.setting;

import com.oa.activity.R;

/**
 * 关于我们：开发团队（静态页面）
 */
public class Activity_Women_Team extends Activity_Women_Function {

	@Override
	protected int layout() {
		return R.layout.activity_women_team;
	}

	@Override
	protected String title() {
		return "开发团队";
	}
}
