/*
 * Backs the list of the user's dispatch applications, where each row is a list of strings: index 0
 * id, 1 filetype, 2 and 3 display text, 4 status text, 5 uitype. Rows work directly on the hosting
 * Activity_Dispatch_Apply, reading its all_List, name and httpClient, and writing its position,
 * page and all_List. Tapping a row opens Activity_Dispatch_Data, a long press offers submission
 * through the activity's submitApply and initNetWork, and the delete label sends a delete request.
 * Every reload here follows the same order: change page, call getUrl to rebuild the activity's
 * url, then call initNetWork with that url and mode 0.
 */
package com.oa.module.dispatch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jj.tool.pop.JToast;
import com.oa.activity.R;
import com.oa.application.OA_Application;
import com.oa.utils.DialogUtil;
import com.oa.utils.MyJsonResponseHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_Dispatch_Apply extends BaseAdapter {
	private Activity_Dispatch_Apply context;
	private int mLayout;
	private ArrayList<ArrayList<String>> arrayList;

	/**
	 * When true, getCount never adds the extra load-more row.
	 */
	private boolean isZero;

	public Adapter_Dispatch_Apply(Activity_Dispatch_Apply convert,
			ArrayList<ArrayList<String>> arrayList, int layoutID,
			boolean isZero) {
		this.context = convert;
		this.arrayList = arrayList;
		this.isZero = isZero;
		this.mLayout = layoutID;
	}

	@Override
	public int getCount() {
		// The extra row is added only when the size is a multiple of 15 and isZero is false: 15 or
		// 30 items give 16 or 31 rows, 14 items give 14, and an empty list gives a single row that
		// is the load-more row.
		return arrayList.size() % 15 == 0 && !isZero ? arrayList.size() + 1
				: arrayList.size();

	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0, so rows are told apart by position only.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call inflates a fresh row, and position alone decides
		// which of the two layouts is built.
		View view = null;
		LayoutInflater inflater = LayoutInflater.from(context);

		// The extra index counted by getCount equals arrayList.size(), and it gets the load-more
		// layout instead of a data row.
		if (position == arrayList.size()) {
			view = inflater.inflate(R.layout.listview_contacts_more, null);
			ItemControlsMore icm = new ItemControlsMore();
			icm.lv_tv_txl_more = (TextView) view
					.findViewById(R.id.lv_tv_txl_more);

		} else {
			view = inflater.inflate(mLayout, null);
			ItemControls ic = new ItemControls();
			ic.linearLayout = (LinearLayout) view
					.findViewById(R.id.linearLayout);
			// The row's content is stretched to the full display width, whatever width its parent
			// would give it.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ic.linearLayout
					.getLayoutParams();
			WindowManager wm = (WindowManager) context
					.getSystemService(android.content.Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			layoutParams.width = width;

			ic.delete_TextView = (TextView) view
					.findViewById(R.id.delete_TextView);
			ic.delete_TextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletion needs confirmation first; position is captured by the listener, so
					// the request uses the row this view was built for.
					DialogUtil.showConfirmDialog(context, "您确认要删除该条发文吗？",
							new SweetAlertDialog.OnSweetClickListener() {

								@Override
								public void onClick(
										SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
									initNetWork(arrayList.get(position));
								}
							});
				}
			});
			ic.tv_dispatch_apply = (TextView) view
					.findViewById(R.id.tv_dispatch_apply);
			ic.img_dispatch_apply = (ImageView) view
					.findViewById(R.id.img_dispatch_apply);

			// Index 2 is shown at 14px, then four non-breaking spaces, then index 3 in blue.
			ic.tv_dispatch_apply.setText(Html
					.fromHtml("<span style='font-size:14px'>"
							+ arrayList.get(position).get(2)
							+ "</span>&nbsp&nbsp&nbsp&nbsp<font color='#286ee3'>"
							+ arrayList.get(position).get(3) + "</font> "));
			setPicture(ic.img_dispatch_apply, arrayList.get(position).get(4)
					.trim());

			ic.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Storing the row index on the activity tells it which entry the submission
					// refers to; the row itself is read from the activity's all_List, not from
					// this adapter's list.
					context.position = position;
					ArrayList<String> arrayList = context.all_List
							.get(position);
					final String id = arrayList.get(0);
					final String filetype = arrayList.get(1);
					final String state = arrayList.get(4);
					// Rows already under review, approved or rejected cannot be submitted again;
					// only other status texts reach the confirm dialog.
					if (state.equals("正在审核中...") || state.equals("审核成功！")
							|| state.equals("审核失败！")) {
						Toast.makeText(context, "不能提交", Toast.LENGTH_LONG).show();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setTitle("是否提交申请");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// submitApply turns the status, filetype and id into a
										// request string that initNetWork then sends with mode 1.
										String result = context.submitApply(state, filetype, id);
										context.initNetWork(result,1);
										
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Toast.makeText(context, "暂不提交",
												Toast.LENGTH_LONG).show();
									}
								});
						builder.show();
					}

					// Returning true consumes the long press, so the row's click listener does not
					// also fire.
					return true;
				}
			});
			ic.linearLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When the position equals the size of all_List, the next page is fetched:
					// page is incremented before getUrl so the rebuilt url points at the new page.
					if (position == context.all_List.size()) {
						context.page++;
						context.getUrl();
						context.initNetWork(context.url, 0);
					} else {
						String uitype = context.all_List.get(position).get(5)
								.trim();

						// Only uitype 1, 2 and 3 have a detail screen; the id and filetype are
						// trimmed and passed along with the activity's name.
						if (uitype.equals("1") || uitype.equals("2") || uitype.equals("3")){	
						
							Intent intent = new Intent(context,Activity_Dispatch_Data.class);
							intent.putExtra("id", context.all_List.get(position)
									.get(0).trim());
							intent.putExtra("filetype", context.all_List.get(position)
									.get(1).trim());
							intent.putExtra("uitype", uitype);
							intent.putExtra("name", context.name);
							context.overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
							context.startActivity(intent);
						}
						else{
							Toast.makeText(context,"不支持此类型申请", Toast.LENGTH_LONG).show();
						}
					}
				}
			});
		}
		return view;
	}

	/**
	 * Builds the delete request from the application base address and key, with index 1 as
	 * filetype and index 0 as id, and sends it through the activity's get with a handler that
	 * reads the reply as GBK.
	 */
	protected void initNetWork(ArrayList<String> arrayList) {
		String url = OA_Application.getInstance().HTTP
				+ "phone5_6.do?method=deleteDispatch&key="
				+ OA_Application.getInstance().key + "&filetype="
				+ arrayList.get(1) + "&id=" + arrayList.get(0);
		context.get(url, new MyJsonResponseHandler(url, context, "GBK",
				context.httpClient) {
			@Override
			public void onExecute(JSONObject response) {
				super.onExecute(response);
				try {
					// The reply's info text is shown; after the user accepts it, all_List is
					// emptied and page reset to 1 before reloading, so the first page is fetched
					// again from scratch. A reply without info throws JSONException and ends in
					// the toast instead.
					DialogUtil.showOKDialog(context, response.getString("info"),
							new SweetAlertDialog.OnSweetClickListener() {

								@Override
								public void onClick(
										SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
									context.all_List.clear();
									context.page = 1;
									context.getUrl();
									context.initNetWork(context.url, 0);
								}
							});

				} catch (JSONException e) {
					e.printStackTrace();
					JToast.show(context, "服务器返回数据异常");
				}
			}
		});
	}

	/**
	 * Holds the row's views while getView wires them; the holder is not attached to the view as a
	 * tag.
	 */
	class ItemControls {
		public TextView tv_dispatch_apply;
		public ImageView img_dispatch_apply;
		public TextView delete_TextView;
		public LinearLayout linearLayout;

	}

	class ItemControlsMore {
		public TextView lv_tv_txl_more;
	}

	/**
	 * Chooses the status icon by exact match on the status text; any other text leaves the
	 * layout's default image.
	 */
	public void setPicture(ImageView imageView, String text) {

		if (text.equals("暂未进入审批流程，提交审核后可进入审批流程！")) {// 待提交
			imageView.setImageResource(R.drawable.dispatch_leave_1);
		} else if (text.equals("审核成功！")) {// 审核成功
			imageView.setImageResource(R.drawable.dispatch_leave_2);
		} else if (text.equals("正在审核中...")) {// 审核中
			imageView.setImageResource(R.drawable.dispatch_leave_4);
		} else if (text.equals("审核失败！")) {// 审核失败
			imageView.setImageResource(R.drawable.dispatch_leave_3);
		}

	}

	/**
	 * Returns the text before the first hyphen, or an empty string for null; for "abc-de" it
	 * returns "abc", and text without a hyphen comes back whole.
	 */
	public String getYear(String text) { // 年
		String year;
		if (text != null) {
			year = text.split("-")[0];
		} else {
			year = "";
		}
		return year;
	}

}
