/*
 * Shows a staff-affairs summary screen: tapping a panel opens the matching request or query
 * screen, and the counts under each panel come from one server call. onCreate formats the current
 * month, then onCreateView inflates the layout and binds the panels, labels and pull-to-refresh.
 * initPersonnelMsg fetches the data and fills every label; a pull-to-refresh calls it with type 0.
 * The fields isHave, isRegular and isResign hold state shared between that callback and onClick. A
 * tap on the regularization or resignation panel before any data has arrived fetches first, with
 * type 1 or 2, and the callback then finishes the tap. The sign-in panel launches an external app
 * if it is installed, and otherwise offers to download it.
 */
package com.oa.module.main6_0;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.module.apply.Actiticy_OverTime;
import com.oa.module.apply.Activity_Leave;
import com.oa.module.apply.Activity_LiZhi;
import com.oa.module.apply.Activity_ZhuanZheng;
import com.oa.module.personnel.Activity_Personnel;
import com.oa.module.wtr.Activity_WTR_Query;
import com.oa.utils.DialogUtil;
import com.oa.utils.JNotificationUpdate;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.MyFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The suppression covers the SimpleDateFormat in initView(), which is built without an explicit
 * Locale.
 */
@SuppressLint("SimpleDateFormat")
public class Fragment_Personnel extends MyFragment implements OnClickListener,
		OnItemClickListener {

	/**
	 * Created lazily by getInstance() and then reused for every later call.
	 */
	private static Fragment_Personnel instance;
	public int count = 1;
	private SwipeRefreshLayout swipe;

	/**
	 * The current month, formatted in onCreate as a two-digit month plus 月 (March gives "03月") and
	 * shown in both month labels.
	 */
	private String MTime;

	private LinearLayout rb_LinearLayout;// 日报
	private LinearLayout qd_LinearLayout;// 签到
	private LinearLayout xj_LinearLayout;// 休假
	private TextView yf1_TextView;
	private TextView yf2_TextView;
	private LinearLayout jb_LinearLayout;// 加班
	private LinearLayout rz_LinearLayout;// 认证
	private LinearLayout ht_LinearLayout;// 合同
	private LinearLayout zz_LinearLayout;// 转正
	private LinearLayout lz_LinearLayout;// 离职
	
	private TextView rb_TextView;// 日报
	private TextView qd_TextView;// 签到
	private TextView xj_TextView;// 休假
	private TextView jb_TextView;// 加班
	private TextView rz_TextView;// 认证
	private TextView ht_TextView;// 合同
	private TextView zz_TextView;// 转正
	private TextView lz_TextView;// 离职

	/**
	 * Copied from the last server response. It is only consulted once isHave is true.
	 */
	private boolean isRegular;
	private boolean isResign;
	
	/**
	 * Set at the top of onExecute, before any key is read. From then on, taps on the
	 * regularization and resignation panels use the cached flags instead of fetching again.
	 */
	private boolean isHave=false;

	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so MTime is set before the month labels read it.
		initView();
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public synchronized static Fragment_Personnel getInstance() {
		if (instance == null) {
			instance = new Fragment_Personnel();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so the root gets no layout params from the container.
		view = inflater.inflate(R.layout.fragment_personnel, null);

		// The view field must be assigned before this call, because initView(View) reads the field
		// rather than its parameter.
		initView(view);

		return view;
	}

	public void initView() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM月");
		MTime = sdf.format(new Date());
	}

	private void initView(View view2) {

		swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);

		rb_LinearLayout = (LinearLayout) view
				.findViewById(R.id.rb_LinearLayout);
		qd_LinearLayout = (LinearLayout) view
				.findViewById(R.id.qd_LinearLayout);
		xj_LinearLayout = (LinearLayout) view
				.findViewById(R.id.xj_LinearLayout);
		jb_LinearLayout = (LinearLayout) view
				.findViewById(R.id.jb_LinearLayout);
		rz_LinearLayout = (LinearLayout) view
				.findViewById(R.id.rz_LinearLayout);
		ht_LinearLayout = (LinearLayout) view
				.findViewById(R.id.ht_LinearLayout);
		zz_LinearLayout = (LinearLayout) view
				.findViewById(R.id.zz_LinearLayout);
		lz_LinearLayout = (LinearLayout) view
				.findViewById(R.id.lz_LinearLayout);

		rb_LinearLayout.setOnClickListener(this);
		qd_LinearLayout.setOnClickListener(this);
		xj_LinearLayout.setOnClickListener(this);
		jb_LinearLayout.setOnClickListener(this);
		rz_LinearLayout.setOnClickListener(this);
		ht_LinearLayout.setOnClickListener(this);
		zz_LinearLayout.setOnClickListener(this);
		lz_LinearLayout.setOnClickListener(this);

		yf1_TextView = (TextView) view.findViewById(R.id.yf1_TextView);
		yf2_TextView = (TextView) view.findViewById(R.id.yf2_TextView);

		// Both labels show the same month string computed in onCreate.
		yf1_TextView.setText(MTime);
		yf2_TextView.setText(MTime);

		rb_TextView = (TextView) view.findViewById(R.id.rb_TextView);
		qd_TextView = (TextView) view.findViewById(R.id.qd_TextView);
		xj_TextView = (TextView) view.findViewById(R.id.xj_TextView);

		jb_TextView = (TextView) view.findViewById(R.id.jb_TextView);
		rz_TextView = (TextView) view.findViewById(R.id.rz_TextView);
		ht_TextView = (TextView) view.findViewById(R.id.ht_TextView);
		zz_TextView = (TextView) view.findViewById(R.id.zz_TextView);
		lz_TextView = (TextView) view.findViewById(R.id.lz_TextView);

		swipe.setColorSchemeResources(android.R.color.holo_purple,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// A pull gesture reloads with type 0, which only refreshes the labels and opens no screen.
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				initPersonnelMsg(0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		// 签到：启动已安装的 iSite，未安装则提示下载
		case R.id.qd_LinearLayout:
			try {
				// getPackageInfo throws NameNotFoundException when the package is not installed,
				// which jumps straight to the download dialog in the catch block.
				String packageName = "com.yinta.isite";
                getActivity().getPackageManager().getPackageInfo(packageName, 0);  
                PackageInfo pi = getActivity().getPackageManager().getPackageInfo(packageName, 0);

                // The query intent has the MAIN action and a package but no category, so any MAIN
                // activity of that package matches.
                Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);  
                resolveIntent.setPackage(pi.packageName);  

                PackageManager pManager = getActivity().getPackageManager();  
                Iterator<ResolveInfo> apps=pManager.queryIntentActivities(resolveIntent, 0).iterator();  

                // Only the first matching activity is launched. If the package exposes none, the
                // tap does nothing.
                ResolveInfo ri = apps.hasNext() ? apps.next() : null;  
                if (ri != null ) {  
                    packageName = ri.activityInfo.packageName;  
                    String className = ri.activityInfo.name;
                    Intent launchIntent =new Intent(Intent.ACTION_MAIN);
                    ComponentName cn=new ComponentName(packageName, className);
                    launchIntent.setComponent(cn);  
                    getActivity().startActivity(launchIntent); 
                }  
			} catch (NameNotFoundException e) {
				e.printStackTrace();
				// The download choice starts downloadIsite() and shows a toast; the other choice
				// only closes the dialog.
				DialogUtil.showSelectDialog(getActivity(), "您手机上未安装iSite，是否现在下载iSite软件进行签到?", "下载",
                        new OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                
                                downloadIsite();
                                
                                JToast.show(getActivity(),"正在后台下载iSite软件，下载完成后将自动提示安装");
                            }
                        }, "以后再说", new OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        });
			}
			

			break;
		// 休假
		case R.id.xj_LinearLayout:

			intent = new Intent(getActivity(), Activity_Leave.class);
			startActivity(intent);

			break;
		// 加班
		case R.id.jb_LinearLayout:

			intent = new Intent(getActivity(), Actiticy_OverTime.class);
			startActivity(intent);

			break;
		// 认证
		case R.id.rz_LinearLayout:

			// The certification and contract panels both open the same personnel screen.
			intent = new Intent(getActivity(), Activity_Personnel.class);
			startActivity(intent);

			break;
		// 合同
		case R.id.ht_LinearLayout:

			intent = new Intent(getActivity(), Activity_Personnel.class);
			startActivity(intent);
			
			break;
		// 转正
		case R.id.zz_LinearLayout:

			// Once data has loaded, the cached flag decides. Otherwise the data is fetched with
			// type 1, and onExecute makes the same choice when the response arrives.
			if(isHave){
				if(isRegular){
					DialogUtil.showIKnowDialog(getActivity(), "您已申请转正", new OnSweetClickListener() {
						
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					});
				}else{
					intent = new Intent(getActivity(), Activity_ZhuanZheng.class);
					startActivity(intent);
				}
			}else{
				initPersonnelMsg(1);
			}

			break;
		// 离职
		case R.id.lz_LinearLayout:

			// Mirrors the regularization case, using isResign and type 2.
			if(isHave){
				if(isResign){
					DialogUtil.showIKnowDialog(getActivity(), "您已申请离职", new OnSweetClickListener() {
						
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					});
				}else{
					intent = new Intent(getActivity(), Activity_LiZhi.class);
					startActivity(intent);
				}
			}else{
				initPersonnelMsg(2);
			}
			break;
		// 日报
		case R.id.rb_LinearLayout:

			intent = new Intent(getActivity(), Activity_WTR_Query.class);
			startActivity(intent);

			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	/**
	 * 人事模块数据获取（未填日报、签到、休假、加班、认证、合同、转正、离职）
	 * type 为 1 或 2 时，数据返回后继续处理转正或离职的点击
	 */
	public void initPersonnelMsg(final int type) {

		// The request URL carries the application's base address and session key from
		// OA_Application.
		String url = OA_Application.getInstance().HTTP
				+ "phone6_0.do?method=getAffairsInterface&key="
				+ OA_Application.getInstance().key;

		get(getActivity(), url, new MyJsonResponseHandler(url, getActivity(),
				"GBK", false) {

			@Override
			public void onStart() {
				// A pull gesture has already shown the spinner, so it is only switched on here for
				// other callers such as a panel tap.
				super.onStart();
				if (swipe != null) {
					if (!swipe.isRefreshing())
						swipe.setRefreshing(true);
				}
			}

			@Override
			public void onFinish() {

				// swipe is null until onCreateView has bound it, which is why it is checked here
				// and in onStart.
				if (swipe != null) {
					if (swipe.isRefreshing())
						swipe.setRefreshing(false);
				}

			}

			@Override
			public void onfail(JSONObject obj) {
				super.onfail(obj);
			}

			@Override
			public void onExecute(JSONObject obj) {
				try {
					// Labels are filled in response order. For wtr, "0" gives "无未填日报" and "5"
					// gives "5日未填日报"; the sign-in count under mySign.hourglass follows the same
					// pattern.
					isHave = true;
					
					// 未填日报
					rb_TextView.setText(obj.getString("wtr").equals("0") ? "无未填日报"
							: obj.getString("wtr") + "日未填日报");

					// 签到
					JSONObject mySign = obj.getJSONObject("mySign");
					// hourglass is read from the nested mySign object, not from the top level.
					qd_TextView
							.setText(mySign.getString("hourglass").equals("0") ? "无未签到天数"
									: mySign.getString("hourglass")
											+ "日未签到");

					// 休假
					xj_TextView.setText("剩余" + obj.getString("holiday") + "天");

					// 加班
					jb_TextView.setText("本年已加班" + obj.getString("ot") + "天");

					// 认证
					JSONArray attestation = obj.getJSONArray("attestation");
					// The label shows the array size, not its contents: three entries give "3项认证",
					// and an empty array gives "暂无认证".
					rz_TextView.setText(attestation.length() == 0 ? "暂无认证"
							: attestation.length() + "项认证");

					// 合同
					JSONObject agreement = obj.getJSONObject("agreement");
					ht_TextView.setText(agreement.getString("agreementStart"));

					// 转正
					JSONObject regular = obj.getJSONObject("regular");
					// The flag is stored before the type branch below, so a replayed tap uses the
					// value that just arrived.
					isRegular = regular.getBoolean("isRegular");
					zz_TextView.setText(regular.getString("regularDate"));

					// 离职
					JSONObject resign = obj.getJSONObject("resign");
					isResign = resign.getBoolean("isResign");
					lz_TextView.setText(resign.getString("resignMessage"));

					// Type 1 finishes a regularization tap and type 2 a resignation tap; type 0
					// stops after the labels are filled.
					if (type == 1) {
						if (isRegular) {
							DialogUtil.showIKnowDialog(getActivity(), "您已申请转正", new OnSweetClickListener() {
								
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
								}
							});
						} else {
							Intent intent = new Intent(getActivity(), Activity_ZhuanZheng.class);
							startActivity(intent);
						}
					} else if (type == 2) {
						if (isResign) {
							DialogUtil.showIKnowDialog(getActivity(), "您已申请离职", new OnSweetClickListener() {
								
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
								}
							});
						} else {
							Intent intent = new Intent(getActivity(), Activity_LiZhi.class);
							startActivity(intent);
						}
					}

				} catch (JSONException e) {
					// Any missing key or wrong value type ends up here. Labels already set keep
					// their new text, later ones keep their old text, and isHave remains true.
					JToast.show(getActivity(), "服务器返回数据异常");
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Runs only when external storage is mounted. The download itself is handed to
	 * JNotificationUpdate with the application context, a title, the URL passed through outside(),
	 * and an icon bitmap.
	 */
	protected void downloadIsite() {
		
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File updateDir = new File(Environment.getExternalStorageDirectory() + "/konkaUpdateApplication/");
            File updateFile = new File(updateDir + "/iSite.apk");
            

            JNotificationUpdate.todownload_new(getActivity().getApplicationContext(),
                    "iSite现场管理平台", OA_Application.getInstance().outside("http://apps.example:8833/iSite/iSite.apk"), BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.isite));
        } else {
            // Without mounted external storage, nothing is downloaded and only this toast appears.
            JToast.show(getActivity(), "SD卡不可用");
        }
	}

}
