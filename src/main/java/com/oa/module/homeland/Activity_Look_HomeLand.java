/*
 * Shows one page image at a time from an extracted journal, taken from the JournalBean passed in
 * the intent extra "bean". Up and down buttons change pages, and PhotoViewAttacher adds zooming.
 * Each page change writes the current and highest page back to the database. On destroy, the
 * highest page as a percentage of the total is written into Adapter_Homeland's static textView.
 */
package com.oa.module.homeland;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.j256.ormlite.dao.Dao;
import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.util.domain.JournalBean;

import java.math.BigDecimal;
import java.sql.SQLException;

import uk.co.senab.photoview.PhotoViewAttacher;

public class Activity_Look_HomeLand extends SherlockActivity implements
		View.OnClickListener {

	private ImageView left_Button;
	private ImageView right_Button;
	private ImageView imageView;
	private TextView page_TextView;

	private Button up_Button;
	private Button down_Button;
	/**
	 * Pages are 1-based; totalPage comes from the bean's totalReadProgress.
	 */
	int currentPage = 1;
	int totalPage;

	PhotoViewAttacher mAttacher;
	private JournalBean bean;
	Dao<JournalBean, Integer> dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			dao = OA_Application.getInstance().dataHelper
					.getDao(JournalBean.class);
		} catch (SQLException e) {
			// If the lookup fails, dao stays null and setImage skips saving progress, so reading
			// still works.
			JToast.show(getApplicationContext(), "数据库初始化失败");
		}
		setContentView(R.layout.activity_look_homeland);
		initActionBar();
		initView();
		bean = (JournalBean) getIntent().getSerializableExtra("bean");
		totalPage = (int) bean.getTotalReadProgress();
		System.out.println("已读到：" + bean.getCurrentReadProgress());
		// A saved page of 0 means the journal has not been opened, so reading starts at page 1.
		if (bean.getCurrentReadProgress() != 0) {
			currentPage = bean.getCurrentReadProgress();
		} else {
			currentPage = 1;
		}
		setImage(currentPage);
	}

	private void initView() {
		imageView = (ImageView) findViewById(R.id.imageView);
		page_TextView = (TextView) findViewById(R.id.page_TextView);
		up_Button = (Button) findViewById(R.id.up_Button);
		down_Button = (Button) findViewById(R.id.down_Button);
		mAttacher = new PhotoViewAttacher(imageView);
		up_Button.setOnClickListener(this);
		down_Button.setOnClickListener(this);
	}

	private void initActionBar() {
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar,
				null);
		actionBarView.setOnClickListener(this);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.blue_actionbar));
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setLogo(R.drawable.ic_launcher1);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setCustomView(actionBarView);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		left_Button = (ImageView) actionBarView
				.findViewById(R.id.left_ActionBar_Button);
		left_Button.setImageResource(R.drawable.fanhui1);
		left_Button.setOnClickListener(this);
		left_Button.setVisibility(View.VISIBLE);

		TextView title_TextView = (TextView) actionBarView
				.findViewById(R.id.title_ActionBar);
		title_TextView.setText("阅读");

		right_Button = (ImageView) findViewById(R.id.right_ActionBar_Button);
		right_Button.setImageResource(R.drawable.delete_homeland);
		right_Button.setBackgroundResource(R.drawable.selector_click_touming);
		right_Button.setOnClickListener(this);
		right_Button.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ActionBar_Button:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.up_Button:
			// Page bounds are checked by equality against 1 and totalPage.
			if (currentPage == 1) {
				JToast.show(getApplicationContext(), "已经是第一页了");
			} else {
				setImage(--currentPage);
			}
			break;
		case R.id.down_Button:
			if (currentPage == totalPage) {
				JToast.show(getApplicationContext(), "已经是最后一页了");
			} else {
				setImage(++currentPage);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Saves progress before loading the bitmap. maxReadProgress only rises: going back from page 7
	 * to 6 keeps the maximum at 7.
	 */
	private void setImage(int page) {
		bean.setCurrentReadProgress(page);
		if (page > bean.getMaxReadProgress()) {
			bean.setMaxReadProgress(page);
		}
		try {
			if (dao != null) {
				dao.update(bean);
			}
		} catch (SQLException e) {
			JToast.show(getApplicationContext(), "更新数据库失败");
		}
		// Page files are named by number, so page 3 is extractPath + "/3.jpg". If the file cannot
		// be decoded, decodeFile returns null and the view is cleared.
		String path = bean.getExtractPath() + "/" + page + ".jpg";
		page_TextView.setText(page + "/" + totalPage);
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		imageView.setImageBitmap(bitmap);
		// Makes the attacher re-read the new drawable's size.
		mAttacher.update();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// With a maximum of 7 out of 9 pages, 77.77… rounds to 77.8. If totalPage is 0, the
			// quotient is not finite, BigDecimal throws, and the catch leaves the text unchanged.
			double numericalValue = new BigDecimal(
					(bean.getMaxReadProgress() * 1.0) / (totalPage * 1.0)
							* 100).setScale(1, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			if (Adapter_Homeland.textView != null) {
				Adapter_Homeland.textView.setText("已读 " + numericalValue + "%");
			}
		} catch (Exception e) {
		}
	}

}
