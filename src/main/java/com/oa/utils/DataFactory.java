/*
 * Builds the default list of navigation entries for one user: a fixed sequence of IconOrderingBean
 * objects, each with an action string, a display name, a drawable resource and the given user ID.
 * The single static method creates a new list on every call and fills it in a fixed order. The
 * result depends only on the userID argument, and nothing is read from storage or the network
 * here.
 */
package com.oa.utils;

import com.oa.activity.R;
import com.oa.util.domain.IconOrderingBean;

import java.util.ArrayList;
import java.util.List;

public class DataFactory {
	/**
	 * Positions run from 0 to 18 and match each bean's index in the returned list. A new entry
	 * needs the next unused position, or the two orderings drift apart. The userID argument is
	 * passed unchanged to every bean's setUserID.
	 */
	public static List<IconOrderingBean> initNavigationData(String userID) {
		List<IconOrderingBean> datas = new ArrayList<IconOrderingBean>();

		// The one variable is reused, but each block assigns a fresh bean before calling the
		// setters. Because the list holds references, setting fields on the previous object after
		// add would change an entry already in the list.
		IconOrderingBean rbBean = new IconOrderingBean();
		rbBean.setAction("oa.intent.activity.wtr");
		rbBean.setPosition(0);
		rbBean.setModuleName("我的日报");
		rbBean.setImageID(R.drawable.y_woderibao);
		rbBean.setUserID(userID);
		datas.add(rbBean);

		rbBean = new IconOrderingBean();
		rbBean.setAction("oa.intent.activity.finance");
		rbBean.setPosition(1);
		rbBean.setModuleName("我的财务");
		rbBean.setImageID(R.drawable.y_wodecaiwu);
		rbBean.setUserID(userID);
		datas.add(rbBean);

		rbBean = new IconOrderingBean();
		rbBean.setAction("oa.intent.activity.notice");
		rbBean.setPosition(2);
		rbBean.setModuleName("最新公告");
		rbBean.setImageID(R.drawable.y_zuixingonggao);
		rbBean.setUserID(userID);
		datas.add(rbBean);

		rbBean = new IconOrderingBean();
		rbBean.setAction("oa.intent.activity.contacts");
		rbBean.setPosition(3);
		rbBean.setModuleName("通讯录");
		rbBean.setImageID(R.drawable.y_tongxunlu);
		rbBean.setUserID(userID);
		datas.add(rbBean);

		rbBean = new IconOrderingBean();
		rbBean.setAction("oa.intent.activity.apply");
		rbBean.setPosition(4);
		rbBean.setModuleName("我的申请");
		rbBean.setImageID(R.drawable.y_wodeshenqing);
		rbBean.setUserID(userID);
		datas.add(rbBean);

		rbBean = new IconOrderingBean();
		rbBean.setAction("oa.intent.activity.order");
		rbBean.setPosition(5);
		rbBean.setModuleName("订单变动");
		rbBean.setImageID(R.drawable.y_ding);
		rbBean.setUserID(userID);
		datas.add(rbBean);

		rbBean = new IconOrderingBean();
		rbBean.setAction("oa.intent.activity.dispatch");
		rbBean.setPosition(6);
		rbBean.setModuleName("我的发文");
		rbBean.setImageID(R.drawable.y_wodefawen);
		rbBean.setUserID(userID);
		datas.add(rbBean);

		rbBean = new IconOrderingBean();
		rbBean.setAction("oa.intent.activity.personnel");
		rbBean.setPosition(7);
		rbBean.setModuleName("我的人事");
		rbBean.setImageID(R.drawable.woderenshi);
		rbBean.setUserID(userID);
		datas.add(rbBean);
		
		rbBean = new IconOrderingBean();
		rbBean.setAction("oa.intent.activity.auditing");
		rbBean.setPosition(8);
		rbBean.setModuleName("审批");
		rbBean.setImageID(R.drawable.y_shenpi);
		rbBean.setUserID(userID);
		datas.add(rbBean);

		rbBean = new IconOrderingBean();
		rbBean.setAction("oa.intent.activity.office");
		rbBean.setPosition(9);
		rbBean.setModuleName("办事处查询");
		rbBean.setImageID(R.drawable.y_banshichu);
		rbBean.setUserID(userID);
		datas.add(rbBean);

		rbBean = new IconOrderingBean();
		rbBean.setAction("oa.intent.activity.orderquery");
		rbBean.setPosition(10);
		rbBean.setModuleName("订单查询");
		rbBean.setImageID(R.drawable.y_dingdan);
		rbBean.setUserID(userID);
		datas.add(rbBean);
		
		rbBean = new IconOrderingBean();
		rbBean.setAction("oa.intent.activity.jiayuan");
		rbBean.setPosition(11);
		rbBean.setModuleName("示例家园");
		rbBean.setImageID(R.drawable.y_jiayuan);
		rbBean.setUserID(userID);
		datas.add(rbBean);

		rbBean = new IconOrderingBean();
		rbBean.setAction("oa.intent.activity.rule");
		rbBean.setPosition(12);
		rbBean.setModuleName("规章制度");
		rbBean.setImageID(R.drawable.y_rule);
		rbBean.setUserID(userID);
		datas.add(rbBean);
		
		rbBean = new IconOrderingBean();
		rbBean.setAction("oa.intent.activity.exam");
		rbBean.setPosition(13);
		rbBean.setModuleName("我的考试");
		rbBean.setImageID(R.drawable.y_coll_myexam);
		rbBean.setUserID(userID);
		datas.add(rbBean);
		
		rbBean = new IconOrderingBean();
		rbBean.setAction("oa.intent.activity.train");
		rbBean.setPosition(14);
		rbBean.setModuleName("我的培训");
		rbBean.setImageID(R.drawable.y_coll_mytrain);
		rbBean.setUserID(userID);
		datas.add(rbBean);
		
		rbBean = new IconOrderingBean();
		rbBean.setAction("oa.intent.activity.signin");
		rbBean.setPosition(15);
		rbBean.setModuleName("现场签到");
		rbBean.setImageID(R.drawable.y_coll_signin);
		rbBean.setUserID(userID);
		datas.add(rbBean);

		rbBean = new IconOrderingBean();
		rbBean.setAction("oa.intent.activity.car");
		rbBean.setPosition(16);
		rbBean.setModuleName("用车记录");
		rbBean.setImageID(R.drawable.y_car);
		rbBean.setUserID(userID);
		datas.add(rbBean);
		
		rbBean = new IconOrderingBean();
		rbBean.setAction("oa.intent.activity.invoice");
		rbBean.setPosition(17);
		rbBean.setModuleName("发票上传");
		rbBean.setImageID(R.drawable.y_invoice);
		rbBean.setUserID(userID);
		datas.add(rbBean);
		
		// The final entry takes position 18, so the list holds 19 beans in total. An entry added
		// after it would use position 19.
		rbBean = new IconOrderingBean();
		rbBean.setAction("oa.intent.activity.draggridmain");
		rbBean.setPosition(18);
		rbBean.setModuleName("快捷设置");
		rbBean.setImageID(R.drawable.kuaijiejian);
		rbBean.setUserID(userID);
		datas.add(rbBean);

		// A new ArrayList is returned each time, so a caller that reorders or removes entries does
		// not affect later calls.
		return datas;
	}

}
