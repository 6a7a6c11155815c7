/*
 * Shows one category of receipts from the server as an expandable list: each entry of the returned
 * data array becomes a group titled by its first receipt's month, and each child row shows two
 * receipts side by side. The category code comes from the host Intent or from getInstance.
 * initNetWork maps it to the server's own type number, replaces the shared jsonArray with the
 * response and installs a new Adapter_YiShangChuan, whose rows are filled by one initX binder per
 * category. Pulling down resets the month span to two and clears the list, pulling up widens the
 * span by one month, and each pull reloads the whole list. Tapping a receipt opens that category's
 * detail activity; long-pressing confirms, deletes it on the server through initNetWork_Delete,
 * and reloads after the user dismisses the result dialog.
 */
package com.oa.module.fapiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.jj.tool.pop.JToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.DialogUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.MyFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared as an OnClickListener, but its own onClick is empty; every tap and long press on a
 * receipt goes to anonymous listeners that the initX binders attach to each slot.
 */
public class Fragment_YiShangChuan extends MyFragment implements OnClickListener{
	/**
	 * Assigned both in onCreate and in getInstance, so getInstance hands back the most recently
	 * created fragment once one exists.
	 */
	public static Fragment_YiShangChuan instance;
	PullToRefreshExpandableListView listView;
	/**
	 * Screen category code shared by every instance: 1 goes to initTaxi, 2 to initBus, 3 to
	 * initTrain, 4 to initCar and 5 to initHotel. It is read at request time and at bind time, so
	 * changing it while a list is shown changes how the next rows are bound.
	 */
	private static int type=0;
	private static Activity_Fapiao_Manager activity_Fapiao_Manager;
	/**
	 * Month span sent as the fewMonths query parameter. It starts at 2, is set back to 2 on a
	 * pull-down, and grows by one on each pull-up.
	 */
	private int fewMonths=2;
	/**
	 * Outer array has one entry per group; each entry is an inner array of receipt objects, each
	 * carrying a month string and an info object. It stays null until the first response, and
	 * getGroupCount treats null as zero groups.
	 */
	private JSONArray jsonArray;
	/**
	 * Replaced by a new adapter on every successful list response. The refresh listener calls
	 * notifyDataSetChanged only when an adapter already exists, so a pull before the first
	 * response does not throw.
	 */
	protected Adapter_YiShangChuan adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// The category and the manager are the host's, also when the system re-creates this
		// fragment after the static ones were lost.
		type = getActivity().getIntent().getIntExtra("type", 1);
		// Without a "type" extra the category falls back to 1, the taxi binder. The cast throws
		// ClassCastException if the fragment is attached to any activity other than
		// Activity_Fapiao_Manager.
		activity_Fapiao_Manager = (Activity_Fapiao_Manager) getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null root the inflater has no parent to build layout parameters from; the
		// fragment framework attaches the returned view itself.
		View view=inflater.inflate(R.layout.fragment_yishangchuan, null);
		listView=(PullToRefreshExpandableListView) view.findViewById(R.id.listView);
		// BOTH enables a pull from the top and a pull from the bottom; onRefresh tells them apart
		// with isHeaderShown.
		listView.setMode(Mode.BOTH);
		// setViewListener reads listView, so it must run after findViewById has assigned it.
		setViewListener();
		// Every time the view is created a new request goes out with the current fewMonths, which
		// this object keeps between views.
		initNetWork();
		return view;
	}
	
	/**
	 * Holds the month label of a group header. It is stored as the header view's tag, so a
	 * recycled header skips findViewById.
	 */
	private static class ViewHolder_Title{
		RelativeLayout month_RelativeLayout;
		TextView month_TextView;
	}
	/**
	 * Views for the two receipt slots of one child row: fields without a suffix serve the first
	 * slot inside linearLayout01, and fields ending in 2 serve the second slot inside
	 * linearLayout02.
	 */
	private static class ViewHolder{
			TextView date_TextView;
			TextView money_TextView;
			ImageView imageView;
			ImageView status_ImageView;
			TextView date_TextView2;
			TextView money_TextView2;
			ImageView imageView2;
			ImageView status_ImageView2;
			LinearLayout linearLayout01;
			LinearLayout linearLayout02;
	}
	
	/**
	 * Reads counts and row contents directly from the outer jsonArray field on every call, so
	 * replacing that field changes what the next notify or redraw shows.
	 */
	class Adapter_YiShangChuan extends BaseExpandableListAdapter{

		Bean_Taxi bean_Taxi,bean_Taxi2;
		Bean_Train bean_Train,bean_Train2;
		Bean_Hotel bean_Hotel,bean_Hotel2;
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View view, ViewGroup parent) {
			// 定义一个视图结构数据
			ViewHolder viewHolder = null;
			// 每次都重新加载布局，不复用view
			if (true) {
				// 从xml文件中加载布局
				getActivity().getLayoutInflater();
				// Inflating a new row each time matters because the binders set linearLayout02 to
				// INVISIBLE for an odd last receipt and never make it visible again. A recycled
				// row could carry that hidden slot into a full row.
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_yishangchuan, null);
				// 初始化控件
				viewHolder = new ViewHolder();
				viewHolder.date_TextView=(TextView) view.findViewById(R.id.date_TextView);
				viewHolder.money_TextView=(TextView) view.findViewById(R.id.money_TextView);
				viewHolder.imageView=(ImageView) view.findViewById(R.id.imageView);
				viewHolder.status_ImageView=(ImageView) view.findViewById(R.id.status_ImageView);
				viewHolder.date_TextView2=(TextView) view.findViewById(R.id.date_TextView2);
				viewHolder.money_TextView2=(TextView) view.findViewById(R.id.money_TextView2);
				viewHolder.imageView2=(ImageView) view.findViewById(R.id.imageView2);
				viewHolder.status_ImageView2=(ImageView) view.findViewById(R.id.status_ImageView2);
				viewHolder.linearLayout01=(LinearLayout) view.findViewById(R.id.linearLayout01);
				viewHolder.linearLayout02=(LinearLayout) view.findViewById(R.id.linearLayout02);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			
			try {
				// total counts receipts in the group, not rows. Each binder compares
				// 2*childPosition+1 against it to decide whether the row has a second receipt.
				int total=jsonArray.getJSONArray(groupPosition).length();
				// type chooses the binder. A code outside 1 to 5 matches no case, and the row
				// keeps the layout's default content.
				switch (type) {
				case 5://酒店
					initHotel(groupPosition, childPosition, viewHolder,total);
					break;
				case 3://火车 
					initTrain(groupPosition, childPosition, viewHolder,total);
					break;
				case 1://打车
					initTaxi(groupPosition, childPosition, viewHolder,total);
					break;
				case 4: //汽车
					initCar(groupPosition, childPosition, viewHolder,total);
					break;
				case 2://公交
					initBus(groupPosition, childPosition, viewHolder,total);
					break;
				}
			} catch (JSONException e1) {
				// A missing or mistyped field stops the binder partway, so the row keeps whatever
				// was set before the failing field and a data-error toast appears. The row is
				// still returned, so the list does not break.
				e1.printStackTrace();
				JToast.show(getActivity(), "服务器返回数据异常");
			}
			return view;
	
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			//每行显示两张发票，所以行数取一半并向上取整
			int total=0;
			try {
				total = jsonArray.getJSONArray(groupPosition).length();
				// The row count is the receipt count halved and rounded up: 5 receipts give 5/2+1
				// = 3 rows, with one receipt in the last row; 4 give 2 rows; an empty group gives
				// 0.
				if(total%2==0){
					total=total/2;
				}else{
					total=total/2+1;
				}
			} catch (JSONException e) {
				// If the group is not an array, total stays 0, so that group shows no rows, only
				// the toast.
				e.printStackTrace();
				JToast.show(getActivity(), "服务器返回数据异常");
			}
			
			return total;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			// Also 0 right after a pull-down, because the refresh listener replaces jsonArray with
			// an empty array before notifying.
			return jsonArray!=null?jsonArray.length():0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View view, ViewGroup parent) {
			ViewHolder_Title viewHolder_Title = null;
			// 先判断view是否已经被填充数据
			if (view == null) {
				// 从xml文件中加载布局
				getActivity().getLayoutInflater();
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_yishangchuan_title, null);
				// 初始化控件
				viewHolder_Title = new ViewHolder_Title();
				viewHolder_Title.month_RelativeLayout=(RelativeLayout) view.findViewById(R.id.month_RelativeLayout);
				viewHolder_Title.month_TextView=(TextView) view.findViewById(R.id.month_TextView);
				view.setTag(viewHolder_Title);
			} else {
				viewHolder_Title = (ViewHolder_Title) view.getTag();
			}
			
			try {
				// The title is the month of the group's first receipt. An empty inner array throws
				// here, and the header keeps its previous text when recycled, or the layout
				// default when new.
				viewHolder_Title.month_TextView.setText(jsonArray.getJSONArray(groupPosition).getJSONObject(0).getString("month"));
			} catch (JSONException e) {
				e.printStackTrace();
				JToast.show(getActivity(), "服务器返回数据异常");
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
	
	public static synchronized Fragment_YiShangChuan getInstance(int type,Activity_Fapiao_Manager activity_Fapiao_Manager) {
		// type and activity_Fapiao_Manager are static while instance is created only once, so each
		// call overwrites the category for the one shared fragment. onCreate sets them again from
		// the host, and that type is used by initNetWork, initNetWork_Delete and the switch in
		// getChildView.
		Fragment_YiShangChuan.type=type;
		Fragment_YiShangChuan.activity_Fapiao_Manager=activity_Fapiao_Manager;
		// Created only when no instance exists, including one set by onCreate. Every later call
		// returns the same object with its jsonArray, fewMonths and adapter intact, and changes
		// only the static category.
		if (instance == null) {
			instance = new Fragment_YiShangChuan();
		}
		return instance;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Sets the view listener.
	 */
	private void setViewListener() {
		listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				
			}
		});
		// Both pull directions reload the whole list from the server; they differ only in the
		// month span they request.
		listView.setOnRefreshListener(new OnRefreshListener<ExpandableListView>() {

			// 下拉刷新 / 上拉加载更多月份
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				Date date = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd hh:mm:ss");
				String time = dateFormat.format(date);
				// Under Mode.BOTH this is true for a pull-down from the top and false for a
				// pull-up from the bottom.
				if (listView.isHeaderShown()) {
					fewMonths=2;
					// Emptying jsonArray before notifying makes getGroupCount return 0, so the old
					// months vanish at once instead of staying until the response arrives. The old
					// adapter stays attached until onExecute installs a new one.
					jsonArray=new JSONArray();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					// From the default of 2, the first pull-up asks for 3 months and the next for
					// 4. The count is not capped here.
					fewMonths++;
				}
				// initNetWork's onFinish calls onRefreshComplete, which ends the indicator this
				// pull started.
				initNetWork();
			}
			
		});
	}
	
	/**
	 * The response's data array replaces jsonArray as a whole and is not appended to, so a pull-up
	 * reloads the earlier months along with the added one.
	 */
	void initNetWork(){
		int requestType = 0;
		// The screen's codes differ from the ones the server takes: 5 is sent as 4, 3 as 1, 1 as
		// 2, 4 as 3 and 2 as 5, and any other value sends 0. initNetWork_Delete repeats this
		// table, so the two must change together.
		switch (type) {
		case 5://酒店
			requestType = 4;
			break;
		case 3://火车
			requestType = 1;
			break;
		case 1://打车
			requestType = 2;
			break;
		case 4: //汽车
			requestType = 3;
			break;
		case 2://公交
			requestType = 5;
			break;
		}
		// The base address and key come from the application singleton. requestType and fewMonths
		// are ints, so they go into the query as plain digits; with type 1 and the default span
		// the tail reads type=2&fewMonths=2.
		String url=new StringBuilder(String.valueOf(OA_Application.getInstance().HTTP))
				.append("phone6_0.do?method=getReceiptList&key=")
				.append(OA_Application.getInstance().key)
				.append("&type=").append(requestType)
				.append("&fewMonths=").append(fewMonths)
				.toString();
		get(getActivity(), url, new MyJsonResponseHandler(url,getActivity(),"GBK",false){
			// onFinish and onExecute each call super first, so the handler's own processing for
			// the url, the activity, the charset name GBK and the false flag runs before this
			// fragment's.
			@Override
			public void onFinish() {
				super.onFinish();
				// Ends the pull-to-refresh indicator, whether it was started by a pull or by
				// setRefreshing after a delete.
				listView.onRefreshComplete();
			}
			@Override
			public void onExecute(JSONObject response) {
				super.onExecute(response);
				try {
					// A response without a data array throws here. jsonArray then stays as it was,
					// which is empty after a pull-down, and no new adapter is set.
					jsonArray=response.getJSONArray("data");
					// A newly set adapter starts with every group collapsed, so the loop below
					// expands them again after each load.
					listView.getRefreshableView().setAdapter(adapter = new Adapter_YiShangChuan());
					for(int i=0;i<adapter.getGroupCount();i++){
						// The second argument asks for an animated expansion; groups open in order
						// from the first to the last.
						listView.getRefreshableView().expandGroup(i,true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					JToast.show(Fragment_YiShangChuan.this.getActivity(), "服务器返回数据异常");
				}
			}
		});
	}
	
	/**
	 * Binds one bus row: the receipt at index 2*childPosition always, and the one at
	 * 2*childPosition+1 only when it exists. For childPosition 1 these are receipts 2 and 3 of the
	 * group. Any missing field throws JSONException, which getChildView catches.
	 */
	public void initBus(final int groupPosition,final int childPosition,ViewHolder viewHolder,int total) throws JSONException{
		Bean_Bus bean_Bus=new Bean_Bus();
		// Every field is looked up again from jsonArray by position. A missing key in info makes
		// getString throw before any view in the slot is touched.
		bean_Bus.setStartDate(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("startDate"));
		bean_Bus.setEndDate(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("endDate"));
		bean_Bus.setMoney(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("money"));
		bean_Bus.setNum(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("num"));
		bean_Bus.setRemark(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("remark"));
		bean_Bus.setImageURL(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("imageURL"));
		
		// The row shows only the start date and the money; the other fields travel in the bean to
		// the detail screen.
		viewHolder.date_TextView.setText(bean_Bus.getStartDate());
		viewHolder.money_TextView.setText(bean_Bus.getMoney());
		// Universal Image Loader fetches the picture asynchronously into the slot. It must be
		// initialised before getInstance is used here.
		ImageLoader.getInstance().displayImage(bean_Bus.getImageURL(), viewHolder.imageView);
		// status is read from info and is not stored in the bean. 0 shows the unaccount drawable
		// and any other value the account drawable, and the same test decides what a tap sends.
		if(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getInt("status")==0){
			viewHolder.status_ImageView.setImageResource(R.drawable.unaccount);
		}else{
			viewHolder.status_ImageView.setImageResource(R.drawable.account);
		}
		// A tap opens Activity_Bus with request code 1. With status 0 it also sends imageID and
		// the receipt's month with type 1; otherwise it sends type 2 without imageID or month.
		// Both branches send the bean and save 1.
		viewHolder.linearLayout01.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					try {
						Intent intent=new Intent(getActivity(), Activity_Bus.class);
						// status is read again at tap time, using the group and child positions
						// captured when the row was bound, from whatever array jsonArray holds at
						// that moment.
						if(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getInt("status")==0){
							intent.putExtra("imageID", jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getInt("imageID"));
							// month is taken from the receipt object itself, beside info, not from
							// inside info.
							intent.putExtra("month", jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getString("month"));
							intent.putExtra("type", 1);
							// This putExtra overload needs Bean_Bus to be Serializable or
							// Parcelable; the bean's values are written into the Intent extras.
							intent.putExtra("bean", bean_Bus);
							intent.putExtra("save", 1);
						}else{
							intent.putExtra("type", 2);
							intent.putExtra("bean", bean_Bus);
							intent.putExtra("save", 1);
						} 
						
						startActivityForResult(intent,1);
					} catch (JSONException e) {
						e.printStackTrace();
						JToast.show(getActivity(), "服务器返回数据异常");
					};
				}
		});
		
		viewHolder.linearLayout01.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				DialogUtil.showSelectDialog(getActivity(), "您确定要删除长按的这张发票吗？", "确定", new OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						try {
							// imageID is looked up at confirm time. If jsonArray no longer has
							// that position, the JSONException is caught and a toast is shown in
							// place of the delete request.
							initNetWork_Delete(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getInt("imageID"));
						} catch (JSONException e) {
							e.printStackTrace();
							JToast.show(getActivity(), "服务器返回数据异常");
						}
					}
				}, "取消", new OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				});
				// Returning true marks the long press as handled, so the tap listener does not
				// also open the detail screen.
				return true;
			}
		});
		
		// The second receipt exists unless 2*childPosition+1 equals total. With 5 receipts, row 2
		// gives 5 and hides the slot, while row 1 gives 3 and fills it. For an even total the
		// index stays below total.
		if(childPosition*2+1!=total){
			Bean_Bus bean_Bus2=new Bean_Bus();
			// The second slot repeats the first slot's binding at index 2*childPosition+1, using
			// the suffix-2 views and linearLayout02.
			bean_Bus2.setStartDate(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("startDate"));
			bean_Bus2.setEndDate(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("endDate"));
			bean_Bus2.setMoney(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("money"));
			bean_Bus2.setNum(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("num"));
			bean_Bus2.setRemark(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("remark"));
			bean_Bus2.setImageURL(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("imageURL"));
			
			viewHolder.date_TextView2.setText(bean_Bus2.getStartDate());
			viewHolder.money_TextView2.setText(bean_Bus2.getMoney());
			ImageLoader.getInstance().displayImage(bean_Bus2.getImageURL(), viewHolder.imageView2);
			if(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getInt("status")==0){
				viewHolder.status_ImageView2.setImageResource(R.drawable.unaccount);
			}else{
				viewHolder.status_ImageView2.setImageResource(R.drawable.account);
			}
			viewHolder.linearLayout02.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
						try {
							Intent intent=new Intent(getActivity(), Activity_Bus.class);
							if(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getInt("status")==0){
								intent.putExtra("imageID", jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getInt("imageID"));
								intent.putExtra("month", jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getString("month"));
								intent.putExtra("type", 1);
								intent.putExtra("bean", bean_Bus2);
								intent.putExtra("save", 1);
							}else{
								intent.putExtra("type", 2);
								intent.putExtra("bean", bean_Bus2);
								intent.putExtra("save", 1);
							}
							startActivityForResult(intent,1);
						} catch (JSONException e) {
							e.printStackTrace();
							JToast.show(getActivity(), "服务器返回数据异常");
						};
					}
			});
			viewHolder.linearLayout02.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					DialogUtil.showSelectDialog(getActivity(), "您确定要删除长按的这张发票吗？", "确定", new OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
							try {
								initNetWork_Delete(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getInt("imageID"));
							} catch (JSONException e) {
								e.printStackTrace();
								JToast.show(getActivity(), "服务器返回数据异常");
							}
						}
					}, "取消", new OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					});
					return true;
				}
			});
		}else{
			// INVISIBLE rather than GONE keeps the empty slot's space in the row layout.
			viewHolder.linearLayout02.setVisibility(View.INVISIBLE);
		}
		
	
	}
	
	/**
	 * Binds a car row the same way initBus does, including the pairing rule and the status test.
	 * The differences are that startPlace and endPlace go into the bean, there is no num, and taps
	 * open Activity_Car.
	 */
	public void initCar(final int groupPosition,final int childPosition,ViewHolder viewHolder,int total) throws JSONException{
		Bean_Car bean_Car=new Bean_Car();
		bean_Car.setStartDate(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("startDate"));
		bean_Car.setEndDate(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("endDate"));
		bean_Car.setMoney(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("money"));
		// startPlace and endPlace are required here: if either key is absent, getString throws and
		// the whole row is left unbound.
		bean_Car.setStartPlace(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("startPlace"));
		bean_Car.setEndPlace(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("endPlace"));
		bean_Car.setRemark(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("remark"));
		bean_Car.setImageURL(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("imageURL"));

		viewHolder.date_TextView.setText(bean_Car.getStartDate());
		viewHolder.money_TextView.setText(bean_Car.getMoney());
		ImageLoader.getInstance().displayImage(bean_Car.getImageURL(), viewHolder.imageView);
		if(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getInt("status")==0){
			viewHolder.status_ImageView.setImageResource(R.drawable.unaccount);
		}else{
			viewHolder.status_ImageView.setImageResource(R.drawable.account);
		}
		// The extras match the bus row: imageID, month and type 1 for status 0, type 2 otherwise,
		// plus the bean and save 1 in both cases.
		viewHolder.linearLayout01.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					try {
						Intent intent=new Intent(getActivity(), Activity_Car.class);
						if(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getInt("status")==0){
							intent.putExtra("imageID", jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getInt("imageID"));
							intent.putExtra("month", jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getString("month"));
							intent.putExtra("type", 1);
							intent.putExtra("bean", bean_Car);
							intent.putExtra("save", 1);
						}else{
							intent.putExtra("type", 2);
							intent.putExtra("bean", bean_Car);
							intent.putExtra("save", 1);
						}
						startActivityForResult(intent,1);
					} catch (JSONException e) {
						e.printStackTrace();
						JToast.show(getActivity(), "服务器返回数据异常");
					};
				}
		});
		
		viewHolder.linearLayout01.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				DialogUtil.showSelectDialog(getActivity(), "您确定要删除长按的这张发票吗？", "确定", new OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						try {
							initNetWork_Delete(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getInt("imageID"));
						} catch (JSONException e) {
							e.printStackTrace();
							JToast.show(getActivity(), "服务器返回数据异常");
						}
					}
				}, "取消", new OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				});
				return true;
			}
		});
		// The same odd-count test as the other binders: with 3 receipts, row 1 computes 3 and
		// hides linearLayout02.
		if(childPosition*2+1!=total){
			Bean_Car bean_Car2=new Bean_Car();
			bean_Car2.setStartDate(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("startDate"));
			bean_Car2.setEndDate(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("endDate"));
			bean_Car2.setMoney(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("money"));
			bean_Car2.setStartPlace(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("startPlace"));
			bean_Car2.setEndPlace(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("endPlace"));
			bean_Car2.setRemark(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("remark"));
			bean_Car2.setImageURL(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("imageURL"));

			viewHolder.date_TextView2.setText(bean_Car2.getStartDate());
			viewHolder.money_TextView2.setText(bean_Car2.getMoney());
			ImageLoader.getInstance().displayImage(bean_Car2.getImageURL(), viewHolder.imageView2);
			if(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getInt("status")==0){
				viewHolder.status_ImageView2.setImageResource(R.drawable.unaccount);
			}else{
				viewHolder.status_ImageView2.setImageResource(R.drawable.account);
			}
			viewHolder.linearLayout02.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
						try {
							Intent intent=new Intent(getActivity(), Activity_Car.class);
							if(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getInt("status")==0){
								intent.putExtra("imageID", jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getInt("imageID"));
								intent.putExtra("month", jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getString("month"));
								intent.putExtra("type", 1);
								intent.putExtra("bean", bean_Car2);
								intent.putExtra("save", 1);
							}else{
								intent.putExtra("type", 2);
								intent.putExtra("bean", bean_Car2);
								intent.putExtra("save", 1);
							}
							startActivityForResult(intent,1);
						} catch (JSONException e) {
							e.printStackTrace();
							JToast.show(getActivity(), "服务器返回数据异常");
						};
					}
			});
			
			viewHolder.linearLayout02.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					DialogUtil.showSelectDialog(getActivity(), "您确定要删除长按的这张发票吗？", "确定", new OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
							try {
								initNetWork_Delete(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getInt("imageID"));
							} catch (JSONException e) {
								e.printStackTrace();
								JToast.show(getActivity(), "服务器返回数据异常");
							}
						}
					}, "取消", new OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					});
					return true;
				}
			});
		}else{
			viewHolder.linearLayout02.setVisibility(View.INVISIBLE);
		}
		

	}
	
	/**
	 * Binds a hotel row. The amount lives under price rather than money, and hotelName, reason and
	 * days are required keys in info.
	 */
	public void initHotel(final int groupPosition,final int childPosition,ViewHolder viewHolder,int total) throws JSONException{
		Bean_Hotel bean_Hotel=new Bean_Hotel();
		bean_Hotel.setStartDate(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("startDate"));
		bean_Hotel.setEndDate(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("endDate"));
		bean_Hotel.setPrice(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("price"));
		bean_Hotel.setHotelName(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("hotelName"));
		bean_Hotel.setReason(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("reason"));
		bean_Hotel.setDays(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("days"));
		bean_Hotel.setRemark(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("remark"));
		bean_Hotel.setImageURL(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("imageURL"));
		
		viewHolder.date_TextView.setText(bean_Hotel.getStartDate());
		// The hotel row's second text shows price, because this bean has no money field.
		viewHolder.money_TextView.setText(bean_Hotel.getPrice());
		ImageLoader.getInstance().displayImage(bean_Hotel.getImageURL(), viewHolder.imageView);
		if(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getInt("status")==0){
			viewHolder.status_ImageView.setImageResource(R.drawable.unaccount);
		}else{
			viewHolder.status_ImageView.setImageResource(R.drawable.account);
		}
		// Taps open Activity_Hotel with the same status-based extras as the other categories.
		viewHolder.linearLayout01.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					try {
						Intent intent=new Intent(getActivity(), Activity_Hotel.class);
						if(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getInt("status")==0){
							intent.putExtra("imageID", jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getInt("imageID"));
							intent.putExtra("month", jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getString("month"));
							intent.putExtra("type", 1);
							intent.putExtra("bean", bean_Hotel);
							intent.putExtra("save", 1);
						}else{
							intent.putExtra("type", 2);
							intent.putExtra("bean", bean_Hotel);
							intent.putExtra("save", 1);
						}
						
						startActivityForResult(intent,1);
					} catch (JSONException e) {
						e.printStackTrace();
						JToast.show(getActivity(), "服务器返回数据异常");
					};
				}
		});
		
		viewHolder.linearLayout01.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				DialogUtil.showSelectDialog(getActivity(), "您确定要删除长按的这张发票吗？", "确定", new OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						try {
							initNetWork_Delete(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getInt("imageID"));
						} catch (JSONException e) {
							e.printStackTrace();
							JToast.show(getActivity(), "服务器返回数据异常");
						}
					}
				}, "取消", new OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				});
				return true;
			}
		});
		// With 1 receipt in the group, row 0 computes 1, which equals total, so only the first
		// slot is filled.
		if(childPosition*2+1!=total){
			Bean_Hotel bean_Hotel2=new Bean_Hotel();
			bean_Hotel2.setStartDate(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("startDate"));
			bean_Hotel2.setEndDate(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("endDate"));
			bean_Hotel2.setPrice(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("price"));
			bean_Hotel2.setHotelName(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("hotelName"));
			bean_Hotel2.setReason(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("reason"));
			bean_Hotel2.setDays(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("days"));
			bean_Hotel2.setRemark(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("remark"));
			bean_Hotel2.setImageURL(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("imageURL"));
			
			viewHolder.date_TextView2.setText(bean_Hotel2.getStartDate());
			viewHolder.money_TextView2.setText(bean_Hotel2.getPrice());
			ImageLoader.getInstance().displayImage(bean_Hotel2.getImageURL(), viewHolder.imageView2);
			if(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getInt("status")==0){
				viewHolder.status_ImageView2.setImageResource(R.drawable.unaccount);
			}else{
				viewHolder.status_ImageView2.setImageResource(R.drawable.account);
			}
			viewHolder.linearLayout02.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
						try {
							Intent intent=new Intent(getActivity(), Activity_Hotel.class);
							if(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getInt("status")==0){
								intent.putExtra("imageID", jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getInt("imageID"));
								intent.putExtra("month", jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getString("month"));
								intent.putExtra("type", 1);
								intent.putExtra("bean", bean_Hotel2);
								intent.putExtra("save", 1);
							}else{
								intent.putExtra("type", 2);
								intent.putExtra("bean", bean_Hotel2);
								intent.putExtra("save", 1);
							}
							startActivityForResult(intent,1);
						} catch (JSONException e) {
							e.printStackTrace();
							JToast.show(getActivity(), "服务器返回数据异常");
						};
					}
			});
			viewHolder.linearLayout02.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					DialogUtil.showSelectDialog(getActivity(), "您确定要删除长按的这张发票吗？", "确定", new OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
							try {
								initNetWork_Delete(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getInt("imageID"));
							} catch (JSONException e) {
								e.printStackTrace();
								JToast.show(getActivity(), "服务器返回数据异常");
							}
						}
					}, "取消", new OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					});
					return true;
				}
			});
		}else{
			viewHolder.linearLayout02.setVisibility(View.INVISIBLE);
		}
		

	}
	
	/**
	 * Binds a train row. It adds orderType, tool and longID to the fields that initCar reads.
	 */
	public void initTrain(final int groupPosition,final int childPosition,ViewHolder viewHolder,int total) throws JSONException{
		Bean_Train bean_Train=new Bean_Train();
		bean_Train.setStartDate(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("startDate"));
		bean_Train.setEndDate(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("endDate"));
		bean_Train.setMoney(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("money"));
		bean_Train.setStartPlace(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("startPlace"));
		bean_Train.setEndPlace(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("endPlace"));
		bean_Train.setOrderType(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("orderType"));
		bean_Train.setTool(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("tool"));
		// longID is read with getInt, so a value that is not numeric throws here. The getString
		// calls around it would instead turn any non-null value into text.
		bean_Train.setLongID(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getInt("longID"));
		bean_Train.setRemark(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("remark"));
		bean_Train.setImageURL(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("imageURL"));
		
		viewHolder.date_TextView.setText(bean_Train.getStartDate());
		viewHolder.money_TextView.setText(bean_Train.getMoney());
		ImageLoader.getInstance().displayImage(bean_Train.getImageURL(), viewHolder.imageView);
		if(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getInt("status")==0){
			viewHolder.status_ImageView.setImageResource(R.drawable.unaccount);
		}else{
			viewHolder.status_ImageView.setImageResource(R.drawable.account);
		}
		// Taps open Activity_Train; the status test and the extras are the same as for the other
		// categories.
		viewHolder.linearLayout01.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					try {
						Intent intent=new Intent(getActivity(), Activity_Train.class);
						if(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getInt("status")==0){
							intent.putExtra("imageID", jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getInt("imageID"));
							intent.putExtra("month", jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getString("month"));
							intent.putExtra("type", 1);
							intent.putExtra("bean", bean_Train);
							intent.putExtra("save", 1);
						}else{
							intent.putExtra("type", 2);
							intent.putExtra("bean", bean_Train);
							intent.putExtra("save", 1);
						}
						
						startActivityForResult(intent,1);
					} catch (JSONException e) {
						e.printStackTrace();
						JToast.show(getActivity(), "服务器返回数据异常");
					};
				}
		});
		
		viewHolder.linearLayout01.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				DialogUtil.showSelectDialog(getActivity(), "您确定要删除长按的这张发票吗？", "确定", new OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						try {
							initNetWork_Delete(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getInt("imageID"));
						} catch (JSONException e) {
							e.printStackTrace();
							JToast.show(getActivity(), "服务器返回数据异常");
						}
					}
				}, "取消", new OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				});
				return true;
			}
		});
		
		// The pairing test matches initBus: the second slot is filled unless 2*childPosition+1
		// equals the group's receipt count.
		if(childPosition*2+1!=total){
			Bean_Train bean_Train2=new Bean_Train();
			bean_Train2.setStartDate(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("startDate"));
			bean_Train2.setEndDate(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("endDate"));
			bean_Train2.setMoney(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("money"));
			bean_Train2.setStartPlace(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("startPlace"));
			bean_Train2.setEndPlace(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("endPlace"));
			bean_Train2.setOrderType(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("orderType"));
			bean_Train2.setTool(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("tool"));
			bean_Train2.setLongID(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getInt("longID"));
			bean_Train2.setRemark(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("remark"));
			bean_Train2.setImageURL(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("imageURL"));
			
			viewHolder.date_TextView2.setText(bean_Train2.getStartDate());
			viewHolder.money_TextView2.setText(bean_Train2.getMoney());
			ImageLoader.getInstance().displayImage(bean_Train2.getImageURL(), viewHolder.imageView2);
			if(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getInt("status")==0){
				viewHolder.status_ImageView2.setImageResource(R.drawable.unaccount);
			}else{
				viewHolder.status_ImageView2.setImageResource(R.drawable.account);
			}
			viewHolder.linearLayout02.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
						try {
							Intent intent=new Intent(getActivity(), Activity_Train.class);
							if(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getInt("status")==0){
								intent.putExtra("imageID", jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getInt("imageID"));
								intent.putExtra("month", jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getString("month"));
								intent.putExtra("type", 1);
								intent.putExtra("bean", bean_Train2);
								intent.putExtra("save", 1);
							}else{
								intent.putExtra("type", 2);
								intent.putExtra("bean", bean_Train2);
								intent.putExtra("save", 1);
							}
							startActivityForResult(intent,1);
						} catch (JSONException e) {
							e.printStackTrace();
							JToast.show(getActivity(), "服务器返回数据异常");
						};
					}
			});
			viewHolder.linearLayout02.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					DialogUtil.showSelectDialog(getActivity(), "您确定要删除长按的这张发票吗？", "确定", new OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
							try {
								initNetWork_Delete(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getInt("imageID"));
							} catch (JSONException e) {
								e.printStackTrace();
								JToast.show(getActivity(), "服务器返回数据异常");
							}
						}
					}, "取消", new OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					});
					return true;
				}
			});
		}else{
			viewHolder.linearLayout02.setVisibility(View.INVISIBLE);
		}
	
	}
	
	/**
	 * Binds a taxi row. Its bean carries city, reason, start and end coordinates, start and end
	 * times, and places, but no startDate.
	 */
	public void initTaxi(final int groupPosition,final int childPosition,ViewHolder viewHolder,int total) throws JSONException{
		Bean_Taxi bean_Taxi=new Bean_Taxi();
		bean_Taxi.setCity(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("city"));
		bean_Taxi.setReason(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("reason"));
		// The coordinates are read as strings, not numbers, and stored in the bean unchanged.
		bean_Taxi.setStartlatitude(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("startlatitude"));
		bean_Taxi.setStartLongitude(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("startLongitude"));
		bean_Taxi.setEndlatitude(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("endlatitude"));
		bean_Taxi.setEndLongitude(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("endLongitude"));
		bean_Taxi.setStartTime(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("startTime"));
		bean_Taxi.setEndTime(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("endTime"));
		bean_Taxi.setMoney(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("money"));
		bean_Taxi.setStartPlace(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("startPlace"));
		bean_Taxi.setEndPlace(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("endPlace"));
		bean_Taxi.setRemark(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("remark"));
		bean_Taxi.setImageURL(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getString("imageURL"));

		// The taxi row shows startTime where the other categories show startDate.
		viewHolder.date_TextView.setText(bean_Taxi.getStartTime());
		viewHolder.money_TextView.setText(bean_Taxi.getMoney());
		ImageLoader.getInstance().displayImage(bean_Taxi.getImageURL(), viewHolder.imageView);
		if(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getInt("status")==0){
			viewHolder.status_ImageView.setImageResource(R.drawable.unaccount);
		}else{
			viewHolder.status_ImageView.setImageResource(R.drawable.account);
		}
		viewHolder.linearLayout01.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					try {
						Intent intent=new Intent(getActivity(), Activity_Taxi.class);
						if(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getInt("status")==0){
							intent.putExtra("imageID", jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getInt("imageID"));
							intent.putExtra("month", jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getString("month"));
							intent.putExtra("type", 1);
							intent.putExtra("bean", bean_Taxi);
							intent.putExtra("save", 1);
						}else{
							intent.putExtra("type", 2);
							intent.putExtra("bean", bean_Taxi);
							intent.putExtra("save", 1);
						}
						
						startActivityForResult(intent,1);
					} catch (JSONException e) {
						e.printStackTrace();
						JToast.show(getActivity(), "服务器返回数据异常");
					};
				}
		});
		
		viewHolder.linearLayout01.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				DialogUtil.showSelectDialog(getActivity(), "您确定要删除长按的这张发票吗？", "确定", new OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						try {
							initNetWork_Delete(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2).getJSONObject("info").getInt("imageID"));
						} catch (JSONException e) {
							e.printStackTrace();
							JToast.show(getActivity(), "服务器返回数据异常");
						}
					}
				}, "取消", new OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				});
				return true;
			}
		});
		
		// For the last row of an odd-sized group the second slot stays invisible and has no
		// listeners attached.
		if(childPosition*2+1!=total){
			Bean_Taxi bean_Taxi2=new Bean_Taxi();
			bean_Taxi2.setCity(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("city"));
			bean_Taxi2.setReason(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("reason"));
			bean_Taxi2.setStartlatitude(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("startlatitude"));
			bean_Taxi2.setStartLongitude(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("startLongitude"));
			bean_Taxi2.setEndlatitude(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("endlatitude"));
			bean_Taxi2.setEndLongitude(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("endLongitude"));
			bean_Taxi2.setStartTime(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("startTime"));
			bean_Taxi2.setEndTime(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("endTime"));
			bean_Taxi2.setMoney(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("money"));
			bean_Taxi2.setStartPlace(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("startPlace"));
			bean_Taxi2.setEndPlace(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("endPlace"));
			bean_Taxi2.setRemark(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("remark"));
			bean_Taxi2.setImageURL(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getString("imageURL"));

			viewHolder.date_TextView2.setText(bean_Taxi2.getStartTime());
			viewHolder.money_TextView2.setText(bean_Taxi2.getMoney());
			ImageLoader.getInstance().displayImage(bean_Taxi2.getImageURL(), viewHolder.imageView2);
			if(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getInt("status")==0){
				viewHolder.status_ImageView2.setImageResource(R.drawable.unaccount);
			}else{
				viewHolder.status_ImageView2.setImageResource(R.drawable.account);
			}
			viewHolder.linearLayout02.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
						try {
							Intent intent=new Intent(getActivity(), Activity_Taxi.class);
							if(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getInt("status")==0){
								intent.putExtra("imageID", jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getInt("imageID"));
								intent.putExtra("month", jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getString("month"));
								intent.putExtra("type", 1);
								intent.putExtra("bean", bean_Taxi2);
								intent.putExtra("save", 1);
							}else{
								intent.putExtra("type", 2);
								intent.putExtra("bean", bean_Taxi2);
								intent.putExtra("save", 1);
							}
							startActivityForResult(intent,1);
						} catch (JSONException e) {
							e.printStackTrace();
							JToast.show(getActivity(), "服务器返回数据异常");
						};
					}
			});
			
			viewHolder.linearLayout02.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					DialogUtil.showSelectDialog(getActivity(), "您确定要删除长按的这张发票吗？", "确定", new OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
							try {
								initNetWork_Delete(jsonArray.getJSONArray(groupPosition).getJSONObject(childPosition*2+1).getJSONObject("info").getInt("imageID"));
							} catch (JSONException e) {
								e.printStackTrace();
								JToast.show(getActivity(), "服务器返回数据异常");
							}
						}
					}, "取消", new OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					});
					return true;
				}
			});
		}else{
			viewHolder.linearLayout02.setVisibility(View.INVISIBLE);
		}
		

	}
	
	
	/**
	 * Deletes one receipt image on the server under the current category's server code, then
	 * reloads the list after the user closes the result dialog.
	 */
	private void initNetWork_Delete(int imageID){
		int requestType = 0;
		// The same screen-to-server mapping as initNetWork: with type 5 the request carries
		// type=4, and an unmatched code sends 0.
		switch (type) {
		case 5://酒店
			requestType = 4;
			break;
		case 3://火车
			requestType = 1;
			break;
		case 1://打车
			requestType = 2;
			break;
		case 4: //汽车
			requestType = 3;
			break;
		case 2://公交
			requestType = 5;
			break;
		}
		// imageID comes from the pressed receipt's info object and is appended as plain digits
		// before type.
		String url=new StringBuilder(String.valueOf(OA_Application.getInstance().HTTP))
				.append("phone6_0.do?method=deleteReceiptImage&key=")
				.append(OA_Application.getInstance().key)
				.append("&imageID=").append(imageID)
				.append("&type=").append(requestType)
				.toString();
		get(getActivity(), url, new MyJsonResponseHandler(url,getActivity(),"GBK"){
			// This handler passes no false flag, unlike the one in initNetWork, and onfail does
			// not call super.
			@Override
			public void onfail(JSONObject response) {
				if (response == null) return; // a transport failure: the handler showed its toast
				try {
					// A failure that has a body shows the server's info text in a one-button
					// dialog. The list is not reloaded, so the receipt stays on screen.
					DialogUtil.showOKDialog(Fragment_YiShangChuan.this.getActivity(), response.getString("info"), new OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					JToast.show(Fragment_YiShangChuan.this.getActivity(), "服务器返回数据异常");
				}
			}
			@Override
			public void onExecute(JSONObject response) {
				super.onExecute(response);
				try {
					// An empty info falls back to the fixed success text; otherwise the server's
					// text is shown. A missing info key throws, which skips both the dialog and
					// the reload.
					DialogUtil.showOKDialog(Fragment_YiShangChuan.this.getActivity(),response.getString("info").equals("")?"删除成功":response.getString("info"), new OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
							// The reload runs only once the user dismisses the dialog.
							// setRefreshing shows the indicator, and initNetWork's onFinish ends
							// it. fewMonths is not reset, so the reload keeps the current span.
							listView.setRefreshing(true);
							initNetWork();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					JToast.show(Fragment_YiShangChuan.this.getActivity(), "服务器返回数据异常");
				}
			}
		});
	}
}
