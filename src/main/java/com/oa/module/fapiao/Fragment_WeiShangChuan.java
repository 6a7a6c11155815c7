/*
 * Lists the locally stored invoices of one category in a grid, lets the user tick, open or delete
 * them, and uploads the ticked ones to the server one at a time. The static type chooses which of
 * five parallel sets of DAO, full list, selection list and uploaded list the switch statements
 * use. allSelect reloads all five tables newest first, rebuilds the current category's selection
 * as everything minus what this fragment already uploaded, resets the upload cursor index and
 * installs a fresh adapter that draws from the reloaded lists. An upload posts the record at
 * index; only on a successful response does it delete that record locally, advance index and call
 * itself for the next one, until the selection is used up. The failure, cancel and error paths end
 * the chain through allSelect.
 */
package com.oa.module.fapiao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.j256.ormlite.dao.Dao;
import com.jj.tool.pop.JToast;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.util.dao.DataHelper_FaPiao;
import com.oa.utils.DialogUtil;
import com.oa.utils.MyJsonResponseHandler;
import com.oa.view.MyFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("UseValueOf")
public class Fragment_WeiShangChuan extends MyFragment implements OnClickListener
{
	/**
	 * A single grid; allSelect gives it a new adapter each time instead of notifying the old one.
	 */
	private GridView										gridView;
	/**
	 * Holds the adapter installed by the latest allSelect; the one set in onCreateView is not kept
	 * here.
	 */
	private Adapter_WeiShangChuan							adapter;

	/**
	 * One progress dialog covers the whole upload chain: it is shown before the first request and
	 * closed when the last item succeeds or a failure path runs.
	 */
	private SweetAlertDialog								progressDialog;
	/**
	 * Position in the current category's selection of the record being uploaded. allSelect resets
	 * it to 0, and it advances only after a successful response. Example: with three selected,
	 * after two successes index is 2, the third request posts get(2), and its success makes index
	 * 3, which equals the size and ends the chain.
	 */
	int														index								= 0;

	/** 已选择的打车发票 */
	List<Bean_Taxi>											selected_Taxi						= new ArrayList<Bean_Taxi>();
	/** 已选择的汽车票 */
	List<Bean_Bus>											selected_Bus						= new ArrayList<Bean_Bus>();
	/** 已选择的火车票 */
	List<Bean_Train>										selected_Train						= new ArrayList<Bean_Train>();
	/** 已选择的 */
	List<Bean_Car>											selected_Car						= new ArrayList<Bean_Car>();
	/** 已选择的 */
	List<Bean_Hotel>										selected_Hotel						= new ArrayList<Bean_Hotel>();

	/** 已经被删除的打车发票 */
	List<Bean_Taxi>											deleted_Taxi						= new ArrayList<Bean_Taxi>();
	/** 已经被删除的 */
	List<Bean_Bus>											deleted_Bus							= new ArrayList<Bean_Bus>();
	/** 已经被删除的 */
	List<Bean_Train>										deleted_Train						= new ArrayList<Bean_Train>();
	/** 已经被删除的 */
	List<Bean_Car>											deleted_Car							= new ArrayList<Bean_Car>();
	/** 已经被删除的 */
	List<Bean_Hotel>										deleted_Hotel						= new ArrayList<Bean_Hotel>();

	/** 下面的布局 */
	private LinearLayout									save_LinearLayout;
	/** 全选按钮和上传按钮 */
	private Button											allSelected_Button, saveOnline_Button;

	/** 发票类型，1:打车，2:汽车票 */
	private static int										type;

	/**
	 * Shared database helper taken from the application; the five DAOs below are obtained from it
	 * in onCreate.
	 */
	private DataHelper_FaPiao								dataHelper;
	/**
	 * DAOs keyed by an Integer id; allSelect sorts each table by its "id" column.
	 */
	private Dao<Bean_Taxi, Integer>							dao_Taxi;
	private Dao<Bean_Bus, Integer>							dao_Bus;
	private Dao<Bean_Train, Integer>						dao_Train;
	private Dao<Bean_Car, Integer>							dao_Car;
	private Dao<Bean_Hotel, Integer>						dao_Hotel;

	/**
	 * Full table contents from the latest allSelect, newest id first. Grid positions index
	 * straight into these lists, and the row click handlers look up their captured position in
	 * whichever list is current when they fire.
	 */
	List<Bean_Taxi>											beans_Taxi;
	List<Bean_Bus>											beans_Bus;
	List<Bean_Train>										beans_Train;
	List<Bean_Car>											beans_Car;
	List<Bean_Hotel>										beans_Hotel;

	/**
	 * The one fragment handed out by getInstance, created lazily on the first call.
	 */
	private static Fragment_WeiShangChuan					instance;
	/**
	 * Used only after the last upload succeeds, to move the manager's pager back to page 0.
	 */
	private static Activity_Fapiao_Manager					activity_Fapiao_Manager;

	/**
	 * Returns the one shared fragment; every call overwrites the static type and manager activity,
	 * even when the instance already exists. Type 1 and 2 pick the taxi and bus lists, 3 train, 4
	 * car, 5 hotel. Since type is static, the adapter, selection and upload all follow whatever
	 * value was set last: here, or from the host in onCreate.
	 */
	public static synchronized Fragment_WeiShangChuan getInstance(int _type, Activity_Fapiao_Manager _activity_Fapiao_Manager)
	{
		type = _type;
		activity_Fapiao_Manager = _activity_Fapiao_Manager;
		if (instance == null)
			instance = new Fragment_WeiShangChuan();
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The category and the manager are the host's, also when the system re-creates this
		// fragment after the static ones were lost.
		type = getActivity().getIntent().getIntExtra("type", 1);
		activity_Fapiao_Manager = (Activity_Fapiao_Manager) getActivity();
		// The dialog needs an Activity context, so it is built here, once the fragment is
		// attached.
		initProgressDialog(getActivity());
		dataHelper = OA_Application.getInstance().dataHelper_FaPiao;
		// The DAOs are fetched in order; if one getDao call throws, the toast is shown and the
		// DAOs after it are left unset.
		try
		{
			dao_Taxi = dataHelper.getDao(Bean_Taxi.class);
			dao_Bus = dataHelper.getDao(Bean_Bus.class);
			dao_Car = dataHelper.getDao(Bean_Car.class);
			dao_Train = dataHelper.getDao(Bean_Train.class);
			dao_Hotel = dataHelper.getDao(Bean_Hotel.class);
		} catch (SQLException e)
		{
			e.printStackTrace();
			JToast.show(getActivity(), "操作数据库失败");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_weishangchuan, null);
		gridView = (GridView) view.findViewById(R.id.gridView);
		// Needs gridView assigned, which is why it comes after the lookup above; it fills the bean
		// lists that the adapter on the next line reads.
		allSelect();
		gridView.setAdapter(new Adapter_WeiShangChuan());
		save_LinearLayout = (LinearLayout) view.findViewById(R.id.save_LinearLayout);
		allSelected_Button = (Button) view.findViewById(R.id.allSelected_Button);
		saveOnline_Button = (Button) view.findViewById(R.id.saveOnline_Button);
		allSelected_Button.setOnClickListener(this);
		saveOnline_Button.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.saveOnline_Button:
				// 批量上传发票
				try
				{
					// Starts from the current index, which allSelect has set to 0 on resume or
					// after the last chain ended.
					initNetWork_Upload();
				} catch (UnsupportedEncodingException e)
				{
					// Raised by URLEncoder.encode for an unknown charset name; only logged.
					e.printStackTrace();
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
					// Raised while attaching a missing image file; this happens before the
					// progress dialog is shown, so there is nothing to close.
					JToast.show(getActivity(), "发票图片不存在，上传失败");
				}
				break;

			case R.id.allSelected_Button:
				// 全选
				allSelect();
				break;
		}
	}

	/** 全选 */
	public void allSelect()
	{
		// Resetting the cursor here means any later upload restarts at the first selected item.
		index = 0;
		try
		{
			// orderBy with false sorts descending, so the newest records come first. If a query
			// throws, the lists keep their previous contents.
			beans_Taxi = dao_Taxi.queryBuilder().orderBy("id", false).query();
			beans_Bus = dao_Bus.queryBuilder().orderBy("id", false).query();
			beans_Train = dao_Train.queryBuilder().orderBy("id", false).query();
			beans_Car = dao_Car.queryBuilder().orderBy("id", false).query();
			beans_Hotel = dao_Hotel.queryBuilder().orderBy("id", false).query();
		} catch (SQLException e)
		{
			e.printStackTrace();
			JToast.show(getActivity(), "操作数据库失败");
		}
		// Only the current category's selection is rebuilt; the others keep whatever they held.
		switch (type)
		{
			case 1:
				// A new list rather than the query result itself, so ticking rows in the grid
				// changes the selection without changing the displayed list.
				selected_Taxi = new ArrayList<Bean_Taxi>();
				for (int i = 0; i < beans_Taxi.size(); i++)
					selected_Taxi.add(beans_Taxi.get(i));
				break;

			case 2:
				selected_Bus = new ArrayList<Bean_Bus>();
				for (int i = 0; i < beans_Bus.size(); i++)
					selected_Bus.add(beans_Bus.get(i));
				break;

			case 3:
				selected_Train = new ArrayList<Bean_Train>();
				for (int i = 0; i < beans_Train.size(); i++)
					selected_Train.add(beans_Train.get(i));
				break;

			case 4:
				selected_Car = new ArrayList<Bean_Car>();
				for (int i = 0; i < beans_Car.size(); i++)
					selected_Car.add(beans_Car.get(i));
				break;

			case 5:
				selected_Hotel = new ArrayList<Bean_Hotel>();
				for (int i = 0; i < beans_Hotel.size(); i++)
					selected_Hotel.add(beans_Hotel.get(i));
				break;
		}

		// removeAll compares with equals, so any record this fragment has already uploaded stays
		// out of the selection even if a query still returns it. The uploaded lists are never
		// emptied during the fragment's life.
		selected_Bus.removeAll(deleted_Bus);
		selected_Taxi.removeAll(deleted_Taxi);
		selected_Train.removeAll(deleted_Train);
		selected_Car.removeAll(deleted_Car);
		selected_Hotel.removeAll(deleted_Hotel);

		// A fresh adapter makes getCount and getView read the lists just replaced.
		gridView.setAdapter(adapter = new Adapter_WeiShangChuan());
	}

	/** 初始化加载对话框 */
	private void initProgressDialog(Activity activity)
	{
		// 构建ProgressDialog
		progressDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
		progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		progressDialog.setTitleText("玩命加载中···");
		// Back cancels the dialog and runs the listener below; a touch outside does not.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				// Cancelling the dialog aborts this Activity's pending requests, and allSelect
				// then resets index, so the next upload starts again from the first remaining
				// selected item.
				dialog.dismiss();
				// 点了取消按钮之后就取消网络请求
				httpClient.cancelRequests(getActivity(), false);
				JToast.show(getActivity(), "上传已取消");
				// 重新全选并刷新列表
				allSelect();
			}
		});
	}

	/** 批量上传，每次上传第index张已选发票，成功后继续下一张 */
	private void initNetWork_Upload() throws UnsupportedEncodingException, FileNotFoundException
	{
		String url = "";
		RequestParams params = null;
		// Each case shows a notice and returns when its selection is empty, before the progress
		// dialog appears and before any request is made.
		switch (type)
		{
			case 1:
				// get(index) below needs index to be less than the size; the chain stops when
				// index reaches the size, and allSelect resets it to 0.
				if (selected_Taxi == null || selected_Taxi.size() == 0)
				{
					DialogUtil.showIKnowDialog(getActivity(), "请选择上传的发票", new OnSweetClickListener()
					{
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog)
						{
							sweetAlertDialog.dismiss();
						}
					});
					return;
				}
				// Text fields are percent-encoded in GBK and numbers and coordinates are appended
				// raw. For example, URLEncoder turns "a b" into "a+b".
				url = OA_Application.getInstance().HTTP + "phone6_0.do?method=submitTaxiTicket&key=" + OA_Application.getInstance().key
						+ "&startTime=" + URLEncoder.encode(selected_Taxi.get(index).getStartTime(), "GBK")
						+ "&endTime=" + URLEncoder.encode(selected_Taxi.get(index).getEndTime(), "GBK")
						+ "&money=" + selected_Taxi.get(index).getMoney()
						+ "&city=" + URLEncoder.encode(selected_Taxi.get(index).getCity(), "GBK")
						+ "&reason=" + URLEncoder.encode(selected_Taxi.get(index).getReason(), "GBk")
						+ "&remark=" + URLEncoder.encode(selected_Taxi.get(index).getRemark(), "GBK")
						+ "&startPlace=" + URLEncoder.encode(selected_Taxi.get(index).getStartPlace(), "GBK")
						+ "&endPlace=" + URLEncoder.encode(selected_Taxi.get(index).getEndPlace(), "GBK")
						+ "&startLongitude=" + selected_Taxi.get(index).getStartLongitude()
						+ "&startlatitude=" + selected_Taxi.get(index).getStartlatitude()
						+ "&endLongitude=" + selected_Taxi.get(index).getEndLongitude()
						+ "&endlatitude=" + selected_Taxi.get(index).getEndlatitude();
				// The invoice image goes as the multipart part "file"; RequestParams.put throws
				// FileNotFoundException when the path does not exist.
				params = new RequestParams();
				params.put("file", new File(selected_Taxi.get(index).getImageURL()));
				break;

			case 2:
				if (selected_Bus == null || selected_Bus.size() == 0)
				{
					DialogUtil.showIKnowDialog(getActivity(), "请选择上传的发票", new OnSweetClickListener()
					{
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog)
						{
							sweetAlertDialog.dismiss();
						}
					});
					return;
				}
				// Bus tickets send dates, money and count unencoded; only the remark is encoded.
				url = OA_Application.getInstance().HTTP + "phone6_0.do?method=submitBusTicket&key=" + OA_Application.getInstance().key
						+ "&startDate=" + selected_Bus.get(index).getStartDate()
						+ "&endDate=" + selected_Bus.get(index).getEndDate()
						+ "&money=" + selected_Bus.get(index).getMoney()
						+ "&num=" + selected_Bus.get(index).getNum()
						+ "&remark=" + URLEncoder.encode(selected_Bus.get(index).getRemark(), "GBK");
				params = new RequestParams();
				params.put("file", new File(selected_Bus.get(index).getImageURL()));
				break;

			case 3:
				if (selected_Train == null || selected_Train.size() == 0)
				{
					DialogUtil.showIKnowDialog(getActivity(), "请选择上传的发票", new OnSweetClickListener()
					{
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog)
						{
							sweetAlertDialog.dismiss();
						}
					});
					return;
				}
				// Train tickets also send the record's long id as "id", plus encoded tool, order
				// type and places.
				url = OA_Application.getInstance().HTTP + "phone6_0.do?method=submitTrainTicket&key=" + OA_Application.getInstance().key
						+ "&startDate=" + selected_Train.get(index).getStartDate()
						+ "&endDate=" + selected_Train.get(index).getEndDate()
						+ "&money=" + selected_Train.get(index).getMoney()
						+ "&tool=" + URLEncoder.encode(selected_Train.get(index).getTool(), "GBK")
						+ "&orderType=" + URLEncoder.encode(selected_Train.get(index).getOrderType(), "GBK")
						+ "&id=" + selected_Train.get(index).getLongID()
						+ "&remark=" + URLEncoder.encode(selected_Train.get(index).getRemark(), "GBK")
						+ "&startPlace=" + URLEncoder.encode(selected_Train.get(index).getStartPlace(), "GBK")
						+ "&endPlace=" + URLEncoder.encode(selected_Train.get(index).getEndPlace(), "GBK");
				params = new RequestParams();
				params.put("file", new File(selected_Train.get(index).getImageURL()));
				break;

			case 4:
				if (selected_Car == null || selected_Car.size() == 0)
				{
					DialogUtil.showIKnowDialog(getActivity(), "请选择上传的发票", new OnSweetClickListener()
					{
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog)
						{
							sweetAlertDialog.dismiss();
						}
					});
					return;
				}
				url = OA_Application.getInstance().HTTP + "phone6_0.do?method=submitCarTicket&key=" + OA_Application.getInstance().key
						+ "&startDate=" + selected_Car.get(index).getStartDate()
						+ "&endDate=" + selected_Car.get(index).getEndDate()
						+ "&money=" + selected_Car.get(index).getMoney()
						+ "&remark=" + URLEncoder.encode(selected_Car.get(index).getRemark(), "GBK")
						+ "&startPlace=" + URLEncoder.encode(selected_Car.get(index).getStartPlace(), "GBK")
						+ "&endPlace=" + URLEncoder.encode(selected_Car.get(index).getEndPlace(), "GBK");
				params = new RequestParams();
				params.put("file", new File(selected_Car.get(index).getImageURL()));
				break;

			case 5:
				if (selected_Hotel == null || selected_Hotel.size() == 0)
				{
					DialogUtil.showIKnowDialog(getActivity(), "请选择上传的发票", new OnSweetClickListener()
					{
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog)
						{
							sweetAlertDialog.dismiss();
						}
					});
					return;
				}
				// Hotel records send price and days in place of money.
				url = OA_Application.getInstance().HTTP + "phone6_0.do?method=submitHotelTicket&key=" + OA_Application.getInstance().key
						+ "&startDate=" + selected_Hotel.get(index).getStartDate()
						+ "&endDate=" + selected_Hotel.get(index).getEndDate()
						+ "&price=" + selected_Hotel.get(index).getPrice()
						+ "&days=" + selected_Hotel.get(index).getDays()
						+ "&remark=" + URLEncoder.encode(selected_Hotel.get(index).getRemark(), "GBK")
						+ "&hotelName=" + URLEncoder.encode(selected_Hotel.get(index).getHotelName(), "GBK")
						+ "&reason=" + URLEncoder.encode(selected_Hotel.get(index).getReason(), "GBK");
				params = new RequestParams();
				params.put("file", new File(selected_Hotel.get(index).getImageURL()));
				break;
		}

		// Shown only if it is not already up, so the recursive call for the next item reuses the
		// same dialog.
		if (progressDialog != null && !progressDialog.isShowing())
			progressDialog.show();

		// Requests are tagged with the Activity as context, which is what
		// cancelRequests(getActivity(), false) matches on the cancel paths. Responses are decoded
		// as GBK.
		post(getActivity(), url, params, new MyJsonResponseHandler(url, getActivity(), "GBK", false)
		{
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e)
			{
				// Transport-level failure: pending requests are dropped and allSelect resets the
				// cursor. The record stays in the local table, so it reappears selected.
				super.onFailure(statusCode, headers, responseBody, e);
				// 取消网络请求
				httpClient.cancelRequests(getActivity(), false);
				// 重新全选并刷新列表
				allSelect();
			}

			@Override
			public void onCancel()
			{
				// Called when the request is cancelled; it has the same reset as a failure, plus a
				// notice.
				super.onCancel();
				// 取消网络请求
				httpClient.cancelRequests(getActivity(), false);
				JToast.show(getActivity(), "上传已取消");
				// 重新全选并刷新列表
				allSelect();
			}

			@Override
			public void onfail(JSONObject response)
			{
				// The server answered but reported a failure. The dialog is closed here and the
				// record is kept locally for a later try.
				super.onfail(response);
				progressDialog.dismiss();
				// 重新全选并刷新列表
				allSelect();
			}

			@Override
			public void onExecute(JSONObject response)
			{
				// Success handler. The order matters: the record is deleted from its table,
				// remembered as uploaded so allSelect leaves it out, and only then is index
				// advanced to pick the next item or detect the end.
				try
				{
					switch (type)
					{
						case 1:
							// Example with two selected: the first success deletes item 0 and
							// makes index 1, which is less than 2, so the next request posts item
							// 1. The second success makes index 2, equal to the size, which closes
							// the dialog and shows the completion notice.
							dao_Taxi.delete(selected_Taxi.get(index));
							deleted_Taxi.add(selected_Taxi.get(index));
							index++;
							if (index == selected_Taxi.size())
							{
								// allSelect refreshes the grid before the notice appears; the
								// notice's button reselects again and returns the manager's pager
								// to its first page.
								if (progressDialog != null && progressDialog.isShowing())
									progressDialog.dismiss();
								// 全部上传完成，回到第一页
								allSelect();
								DialogUtil.showOKDialog(getActivity(), "发票上传完成", new OnSweetClickListener()
								{
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog)
									{
										sweetAlertDialog.dismiss();
										allSelect();
										// The manager is the static one set by getInstance or
										// onCreate, whichever ran last.
										activity_Fapiao_Manager.pager.setCurrentItem(0);
									}
								});
							}
							else
								initNetWork_Upload();
							break;

						case 2:
							dao_Bus.delete(selected_Bus.get(index));
							deleted_Bus.add(selected_Bus.get(index));
							index++;
							if (index == selected_Bus.size())
							{
								if (progressDialog != null && progressDialog.isShowing())
									progressDialog.dismiss();
								// 全部上传完成，回到第一页
								allSelect();
								DialogUtil.showOKDialog(getActivity(), "发票上传完成", new OnSweetClickListener()
								{
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog)
									{
										sweetAlertDialog.dismiss();
										allSelect();
										activity_Fapiao_Manager.pager.setCurrentItem(0);
									}
								});
							}
							else
								initNetWork_Upload();
							break;

						case 3:
							dao_Train.delete(selected_Train.get(index));
							deleted_Train.add(selected_Train.get(index));
							index++;
							if (index == selected_Train.size())
							{
								if (progressDialog != null && progressDialog.isShowing())
									progressDialog.dismiss();
								// 全部上传完成，回到第一页
								allSelect();
								DialogUtil.showOKDialog(getActivity(), "发票上传完成", new OnSweetClickListener()
								{
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog)
									{
										sweetAlertDialog.dismiss();
										allSelect();
										activity_Fapiao_Manager.pager.setCurrentItem(0);
									}
								});
							}
							else
								initNetWork_Upload();
							break;

						case 4:
							dao_Car.delete(selected_Car.get(index));
							deleted_Car.add(selected_Car.get(index));
							index++;
							if (index == selected_Car.size())
							{
								if (progressDialog != null && progressDialog.isShowing())
									progressDialog.dismiss();
								// 全部上传完成，回到第一页
								allSelect();
								DialogUtil.showOKDialog(getActivity(), "发票上传完成", new OnSweetClickListener()
								{
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog)
									{
										sweetAlertDialog.dismiss();
										allSelect();
										activity_Fapiao_Manager.pager.setCurrentItem(0);
									}
								});
							}
							else
								initNetWork_Upload();
							break;

						case 5:
							dao_Hotel.delete(selected_Hotel.get(index));
							deleted_Hotel.add(selected_Hotel.get(index));
							index++;
							if (index == selected_Hotel.size())
							{
								if (progressDialog != null && progressDialog.isShowing())
									progressDialog.dismiss();
								// 全部上传完成，回到第一页
								allSelect();
								DialogUtil.showOKDialog(getActivity(), "发票上传完成", new OnSweetClickListener()
								{
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog)
									{
										sweetAlertDialog.dismiss();
										allSelect();
										activity_Fapiao_Manager.pager.setCurrentItem(0);
									}
								});
							}
							else
								initNetWork_Upload();
							break;
					}
				} catch (SQLException e)
				{
					// A failed local delete shows a notice; no next request is issued, so the
					// chain stops here.
					e.printStackTrace();
					JToast.show(getActivity(), "服务器返回数据异常");
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
					// Raised by the recursive call when the next item's image file is missing; the
					// chain ends and the selection is rebuilt.
					stopUploadChain();
				} catch (NullPointerException e)
				{
					e.printStackTrace();
					// A null met while building the next item's request lands here and ends the
					// chain the same way.
					stopUploadChain();
				}
			}
		}, (60));
	}

	/** 上传中途出错时关闭加载框并重新全选 */
	private void stopUploadChain()
	{
		// Closes the chain's dialog; allSelect then resets index and reselects what is still
		// stored.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		JToast.show(getActivity(), "发票上传失败");
		allSelect();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, so records added or edited in the detail screens opened from this
		// grid show up, and the selection goes back to everything.
		allSelect();
	}

	/** 发票列表的适配器 */
	class Adapter_WeiShangChuan extends BaseAdapter
	{

		public Adapter_WeiShangChuan()
		{
			super();
		}

		@Override
		public int getCount()
		{
			// Counts the full list of the current category, not the selection; a type outside 1 to
			// 5 gives an empty grid.
			int count = 0;
			switch (type)
			{
				case 1:
					count = beans_Taxi.size();
					break;

				case 2:
					count = beans_Bus.size();
					break;

				case 3:
					count = beans_Train.size();
					break;

				case 4:
					count = beans_Car.size();
					break;

				case 5:
					count = beans_Hotel.size();
					break;
			}
			return count;
		}

		@Override
		public Object getItem(int arg0)
		{
			// The grid's own item lookup is not used; each row sets its own click handlers in
			// getView.
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		@Override
		public View getView(final int poisition, View view, ViewGroup parent)
		{
			// Reuses a recycled row and the holder stored in its tag, so the child views are
			// looked up only once per inflated row.
			ViewHolder viewHolder = null;
			if (view == null)
			{
				view = getActivity().getLayoutInflater().inflate(R.layout.item_weishangchuan, null);
				viewHolder = new ViewHolder();
				viewHolder.date_TextView = (TextView) view.findViewById(R.id.date_TextView);
				viewHolder.money_TextView = (TextView) view.findViewById(R.id.money_TextView);
				viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
				viewHolder.select_ImageView = (ImageView) view.findViewById(R.id.select_ImageView);
				view.setTag(viewHolder);
			}
			else
				viewHolder = (ViewHolder) view.getTag();

			String date = "";
			String money = "";
			String imageURL = "";
			// Final copy so the anonymous toggle listener can reach this row's views.
			final ViewHolder viewHolder2 = viewHolder;

			switch (type)
			{
				case 1:
					// contains relies on the beans' equals. The tick is set on every bind because
					// a recycled row still shows the previous row's state.
					if (selected_Taxi.contains(beans_Taxi.get(poisition)))
						viewHolder.select_ImageView.setImageResource(R.drawable.selected);
					else
						viewHolder.select_ImageView.setImageResource(R.drawable.unselected);
					date = beans_Taxi.get(poisition).getStartTime();
					money = beans_Taxi.get(poisition).getMoney();
					imageURL = beans_Taxi.get(poisition).getImageURL();
					break;

				case 2:
					if (selected_Bus.contains(beans_Bus.get(poisition)))
						viewHolder.select_ImageView.setImageResource(R.drawable.selected);
					else
						viewHolder.select_ImageView.setImageResource(R.drawable.unselected);
					date = beans_Bus.get(poisition).getStartDate();
					money = beans_Bus.get(poisition).getMoney();
					imageURL = beans_Bus.get(poisition).getImageURL();
					break;

				case 3:
					if (selected_Train.contains(beans_Train.get(poisition)))
						viewHolder.select_ImageView.setImageResource(R.drawable.selected);
					else
						viewHolder.select_ImageView.setImageResource(R.drawable.unselected);
					date = beans_Train.get(poisition).getStartDate();
					money = beans_Train.get(poisition).getMoney();
					imageURL = beans_Train.get(poisition).getImageURL();
					break;

				case 4:
					if (selected_Car.contains(beans_Car.get(poisition)))
						viewHolder.select_ImageView.setImageResource(R.drawable.selected);
					else
						viewHolder.select_ImageView.setImageResource(R.drawable.unselected);
					date = beans_Car.get(poisition).getStartDate();
					money = beans_Car.get(poisition).getMoney();
					imageURL = beans_Car.get(poisition).getImageURL();
					break;

				case 5:
					if (selected_Hotel.contains(beans_Hotel.get(poisition)))
						viewHolder.select_ImageView.setImageResource(R.drawable.selected);
					else
						viewHolder.select_ImageView.setImageResource(R.drawable.unselected);
					date = beans_Hotel.get(poisition).getStartDate();
					// Hotel rows show the price in the money slot.
					money = beans_Hotel.get(poisition).getPrice();
					imageURL = beans_Hotel.get(poisition).getImageURL();
					break;
			}

			ImageLoader.getInstance().displayImage(Scheme.FILE.wrap(imageURL), viewHolder.imageView);
			viewHolder.money_TextView.setText(money);
			viewHolder.date_TextView.setText(date);

			// Rebound on every getView so it refers to this position. Toggling only edits the
			// selection list and this row's icon; the grid is not rebuilt.
			viewHolder.select_ImageView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					switch (type)
					{
						case 1:
							if (selected_Taxi.contains(beans_Taxi.get(poisition)))
							{
								selected_Taxi.remove(beans_Taxi.get(poisition));
								viewHolder2.select_ImageView.setImageResource(R.drawable.unselected);
							}
							else
							{
								selected_Taxi.add(beans_Taxi.get(poisition));
								viewHolder2.select_ImageView.setImageResource(R.drawable.selected);
							}
							break;

						case 2:
							if (selected_Bus.contains(beans_Bus.get(poisition)))
							{
								selected_Bus.remove(beans_Bus.get(poisition));
								viewHolder2.select_ImageView.setImageResource(R.drawable.unselected);
							}
							else
							{
								selected_Bus.add(beans_Bus.get(poisition));
								viewHolder2.select_ImageView.setImageResource(R.drawable.selected);
							}
							break;

						case 3:
							if (selected_Train.contains(beans_Train.get(poisition)))
							{
								selected_Train.remove(beans_Train.get(poisition));
								viewHolder2.select_ImageView.setImageResource(R.drawable.unselected);
							}
							else
							{
								selected_Train.add(beans_Train.get(poisition));
								viewHolder2.select_ImageView.setImageResource(R.drawable.selected);
							}
							break;

						case 4:
							if (selected_Car.contains(beans_Car.get(poisition)))
							{
								selected_Car.remove(beans_Car.get(poisition));
								viewHolder2.select_ImageView.setImageResource(R.drawable.unselected);
							}
							else
							{
								selected_Car.add(beans_Car.get(poisition));
								viewHolder2.select_ImageView.setImageResource(R.drawable.selected);
							}
							break;

						case 5:
							if (selected_Hotel.contains(beans_Hotel.get(poisition)))
							{
								selected_Hotel.remove(beans_Hotel.get(poisition));
								viewHolder2.select_ImageView.setImageResource(R.drawable.unselected);
							}
							else
							{
								selected_Hotel.add(beans_Hotel.get(poisition));
								viewHolder2.select_ImageView.setImageResource(R.drawable.selected);
							}
							break;
					}
				}
			});

			// Tapping a row opens the matching detail screen with the record as the "bean" extra,
			// so each bean type must be storable in an Intent.
			view.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = null;
					switch (type)
					{
						case 1:
							intent = new Intent(getActivity(), Activity_Taxi.class);
							intent.putExtra("type", 1);
							intent.putExtra("bean", beans_Taxi.get(poisition));
							intent.putExtra("save", 0);
							break;

						case 2:
							intent = new Intent(getActivity(), Activity_Bus.class);
							intent.putExtra("type", 1);
							intent.putExtra("bean", beans_Bus.get(poisition));
							intent.putExtra("save", 0);
							break;

						case 3:
							intent = new Intent(getActivity(), Activity_Train.class);
							intent.putExtra("type", 1);
							intent.putExtra("bean", beans_Train.get(poisition));
							intent.putExtra("save", 0);
							break;

						case 4:
							intent = new Intent(getActivity(), Activity_Car.class);
							intent.putExtra("type", 1);
							intent.putExtra("bean", beans_Car.get(poisition));
							intent.putExtra("save", 0);
							break;

						case 5:
							intent = new Intent(getActivity(), Activity_Hotel.class);
							intent.putExtra("type", 1);
							intent.putExtra("bean", beans_Hotel.get(poisition));
							intent.putExtra("save", 0);
							break;
					}
					// A type outside 1 to 5 leaves intent null here.
					startActivity(intent);
				}
			});

			// Long press asks for confirmation, then deletes the record from its local table
			// directly. The record is not added to the uploaded lists, and allSelect reloads the
			// tables so the row disappears.
			view.setOnLongClickListener(new OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					DialogUtil.showSelectDialog(getActivity(), "您确定要删除长按的这张发票吗？", "确定", new OnSweetClickListener()
					{
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog)
						{
							sweetAlertDialog.dismiss();
							try
							{
								switch (type)
								{
									case 1:
										// DAO delete removes the row matching the bean's id.
										dao_Taxi.delete(beans_Taxi.get(poisition));
										break;

									case 2:
										dao_Bus.delete(beans_Bus.get(poisition));
										break;

									case 3:
										dao_Train.delete(beans_Train.get(poisition));
										break;

									case 4:
										dao_Car.delete(beans_Car.get(poisition));
										break;

									case 5:
										dao_Hotel.delete(beans_Hotel.get(poisition));
										break;
								}
								// Reloading also resets the selection to every remaining record,
								// which drops any manual unticking.
								allSelect();
								DialogUtil.showOKDialog(getActivity(), "删除成功", new OnSweetClickListener()
								{
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog)
									{
										sweetAlertDialog.dismiss();
									}
								});
							} catch (SQLException e)
							{
								e.printStackTrace();
								JToast.show(getActivity(), "服务器返回数据异常");
							}
						}
					}, "取消", new OnSweetClickListener()
					{
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog)
						{
							sweetAlertDialog.dismiss();
						}
					});
					// Returning true marks the long press as handled, so the row's click listener
					// does not also fire.
					return true;
				}
			});

			return view;
		}
	}

	/**
	 * Per-row cache of the four child views, kept in the row's tag.
	 */
	static class ViewHolder
	{
		private ImageView	imageView, select_ImageView;
		private TextView	date_TextView, money_TextView;
	}
}
