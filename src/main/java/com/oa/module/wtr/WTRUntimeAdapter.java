/*
 * Shows a list of overtime item labels as checkbox rows, each with an optional quantity field, in
 * one of four modes set by flag. Modes 1 and 2 restore checks from selections held on the
 * application object. They record the user's choices in parallel label, flag and quantity lists.
 * When the project-rest row is toggled, they publish those lists back to the application object
 * and post message 36 or 38 to the handler. Modes 3 and 4 only mark rows from a query result.
 * Every row view is inflated fresh, so all check and quantity state lives in the lists, not in the
 * views.
 */
package com.oa.module.wtr;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.oa.activity.R;
import com.oa.application.OA_Application;

import java.util.ArrayList;
import java.util.List;

public class WTRUntimeAdapter extends BaseAdapter
{
	private Context context;
	private List<String> contents;
	/**
	 * Values 1 and 2 are editable selection modes, while 3 and 4 only display a query result; both
	 * getView and the check listener branch on it.
	 */
	private int flag;//标记adapter的用法
	private Handler handler;
	/**
	 * Aligned with contents by position: "0" at a row's index hides that row's quantity field.
	 * Only modes 1 and 2 read it, so those modes need the constructor that sets it.
	 */
	private List<String> flags;//表示是否需要填写具体的数量
	private List<String> selectContents;//暂存选择的内容和选择的项目外休name
	/**
	 * temp, temp_flag and temp_num stay index-aligned (label, its flag and its typed quantity at
	 * the same i); removals look up the index in temp and drop that index from all three, except
	 * that the project-rest branch appends to temp alone.
	 */
	private List<String> temp;//临时存放加班选择的content，工作方式变更返回加班后选择，加入相对的内容
	//选择项目加班后，填写是否项目外休的flag到具体项目
	private List<String> temp_flag;
	//选择项目加班后，此项目填写的具体时间
	private List<String> temp_num;
	/**
	 * This trio holds only rows the user checked in this adapter, so they can be re-checked with
	 * their quantities when a row is drawn again.
	 */
	private List<String> temp_flag_select;
	private List<String> temp_select;
	private List<String> temp_num_select;
	/**
	 * Labels the user has unchecked; this stops getView from re-checking them from selectContents
	 * on a redraw, and a label leaves this list again when it is rechecked.
	 */
	private List<String> temp_removed = new ArrayList<String>();
	private List<String> querySelectContent;//供查询工时使用，存放查到的加班审批列表
	
	
	/**
	 * Intended for modes 3 and 4: it keeps the query list and leaves flags and selectContents
	 * null, and only modes 1 and 2 read those.
	 */
	public WTRUntimeAdapter(Context context, Handler handler, List<String> contents, int flag,
			List<String> querySelectContent) {
		super();
		this.context = context;
		this.handler = handler;
		this.contents = contents;
		this.flag = flag;
		this.querySelectContent = querySelectContent;

		temp_flag = new ArrayList<String>();
		temp = new ArrayList<String>();
		temp_num = new ArrayList<String>();
		
		temp_flag_select = new ArrayList<String>();
		temp_select = new ArrayList<String>();
		temp_num_select = new ArrayList<String>();
	}

	/**
	 * Sets no flags list, while getView calls flags.get in modes 1 and 2.
	 */
	public WTRUntimeAdapter(Context context, Handler handler,
			List<String> contents, int flag) {
		super();
		this.context = context;
		this.handler = handler;
		this.contents = contents;
		this.flag = flag;
		
		this.selectContents = OA_Application.getInstance().selectContent;
		
		temp = new ArrayList<String>();
		temp_flag = new ArrayList<String>();
		temp_num = new ArrayList<String>();
		
		temp_flag_select = new ArrayList<String>();
		temp_select = new ArrayList<String>();
		temp_num_select = new ArrayList<String>();
	}

	/**
	 * selectContents holds the same list object as the application's selectContent at this moment;
	 * setSelectContent reads it again after the application field is reassigned.
	 */
	public WTRUntimeAdapter(Context context, Handler handler,
			List<String> contents, List<String> flags, int flag) {
		super();
		this.context = context;
		this.handler = handler;
		this.contents = contents;
		this.flags = flags;//集合flags中存放有无数量及当项目为“项目休息”后打√的标准
		this.flag = flag;
		this.selectContents = OA_Application.getInstance().selectContent;		
		
		temp = new ArrayList<String>();
		temp_flag = new ArrayList<String>();
		temp_num = new ArrayList<String>();

		temp_flag_select = new ArrayList<String>();
		temp_select = new ArrayList<String>();
		temp_num_select = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		// Null or empty contents give zero rows.
		return (contents != null && contents.size() != 0) ? contents.size() : 0;
	}

	@Override
	public Object getItem(int paramInt) {
		return contents.get(paramInt);
	}

	@Override
	public long getItemId(int paramInt) {
		return paramInt;
	}

	@Override
	public View getView(final int paramInt, View convertView, ViewGroup parent) {
		// 每次都重新创建item，不复用convertView
		View view = null;
		final int pos = paramInt;
		// view is always null at this point, so every call inflates a new row and convertView is
		// ignored; this is why each row's state is rebuilt from the lists.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.wtr_untime2_listview_item, null);
		}
		final CheckBox content_CheckBox = ((CheckBox) view
				.findViewById(R.id.checkbox_content2));

		final EditText edit_num = ((EditText) view
				.findViewById(R.id.edit_num));
		
		Log.v("jj", "content_CheckBox is:" + contents.get(paramInt));
		content_CheckBox.setText(contents.get(paramInt));
		
		//给flag=1项目列表设置对勾
		if (flag == 1) {
			Log.d("jj","flag=1");
			if (flags.get(paramInt).equals("0")) {
				edit_num.setVisibility(View.GONE);
			}
			// A row matching saved entry i is checked and gets quantity num_content[i], so
			// selectContent and num_content must be index-aligned. The contains guard keeps
			// repeated redraws from adding the row to temp again. Listeners are attached only
			// further down, so these setChecked and setText calls fire none of them.
			if(selectContents!=null){
			for (int i = 0; i < selectContents.size(); i++) {
				Log.i("jj", "selectContents is:" + selectContents.get(i));
				if (content_CheckBox.getText().toString()
						.equals(selectContents.get(i))
						&& !temp_removed.contains(content_CheckBox.getText().toString())) {
					content_CheckBox.setChecked(true);
					edit_num.setText(OA_Application.getInstance().num_content
							.get(i));

					if (!temp.contains(content_CheckBox.getText().toString())) {
						temp.add(content_CheckBox.getText().toString());
						temp_flag.add(flags.get(pos));
						temp_num.add(edit_num.getText().toString());
					}
				}
			}
			}
			
			// Restores rows the user checked before this row was last redrawn, along with their
			// last typed quantity.
			if (temp_select != null && temp_select.size() > 0) {
				for (int i = 0; i < temp_select.size(); i++) {
					if (content_CheckBox.getText().toString()
							.equals(temp_select.get(i))) {
						content_CheckBox.setChecked(true);
						edit_num.setText(temp_num_select.get(i));
					}
				}
			}
		}//给flag=2此工时记录添加按钮下加班项目列表设置对勾
		if (flag == 2) {
			Log.d("jj","flag=2");
			if (flags.get(paramInt).equals("0")) {
				edit_num.setVisibility(View.GONE);
			}
			
			// Example: if SelectContent_rest is [A, B, project rest] from the mode-1 project-rest
			// branch, rows A and B take num_content[0] and [1]. The last entry is skipped because
			// that branch appended the label to temp without a matching quantity.
			if(OA_Application.getInstance().SelectContent_rest!=null){
			for (int i = 0; i < OA_Application.getInstance().SelectContent_rest
					.size(); i++) {
				if (content_CheckBox.getText().toString()
						.equals(OA_Application.getInstance().SelectContent_rest.get(i))) {
					if ((i!=OA_Application.getInstance().SelectContent_rest.size()-1)) {
						edit_num.setText(OA_Application.getInstance().num_content.get(i));
						if (!temp.contains(content_CheckBox.getText().toString())) {
							temp.add(content_CheckBox.getText().toString());
							temp_flag.add(flags.get(pos));
							temp_num.add(edit_num.getText().toString());
						}
					}
					content_CheckBox.setChecked(true);
				}
				
				// These lines run inside the loop, so rows are greyed and locked only when
				// SelectContent_rest has at least one entry. Only the project-rest row stays
				// enabled, so it can still be unchecked.
				content_CheckBox.setEnabled(false);
				content_CheckBox.setTextColor(Color.GRAY);
				edit_num.setEnabled(false);

				if (content_CheckBox.getText().toString()
						.equals(context.getString(R.string.project_rest)+"  ")) {
					content_CheckBox.setChecked(true);
					content_CheckBox.setEnabled(true);
					content_CheckBox.setTextColor(Color.BLACK);
					edit_num.setVisibility(View.INVISIBLE);
				}
			}
			}
		}//给flag=3加班回退界面设置不可点击的对勾
		if (flag == 3) {
			Log.d("jj","flag=3");

			if (querySelectContent != null && querySelectContent.size() > 0) {

				// The match is by row position, so querySelectContent needs an entry at every row
				// index drawn; if the label differs, that row stays unchecked.
				if (content_CheckBox.getText().toString()
						.equals(querySelectContent.get(paramInt))) {
					content_CheckBox.setChecked(true);
				}
				content_CheckBox.setEnabled(false);
			}
		}//给flag=4查询工时中加班项目设置不同颜色加班项目和禁止点击状态
		if (flag == 4) {
			Log.d("jj","flag=4");

			if (querySelectContent != null && querySelectContent.size() > 0) {
				// 如果是有项目休息的记录，则只有项目休息一种类型的加班
				if (querySelectContent
						.contains(context.getString(R.string.project_rest)+"  ")) {
					if (content_CheckBox
							.getText()
							.toString()
							.equals(OA_Application.getInstance().SelectContent_rest
									.get(paramInt))) {
						content_CheckBox.setChecked(true);
					}
					content_CheckBox.setEnabled(false);

					if (content_CheckBox
							.getText()
							.toString()
							.equals(context.getString(
									R.string.project_rest)+"  ")) {
						content_CheckBox.setChecked(true);
						content_CheckBox.setEnabled(true);
					}

				} else {
					// 其他情况则为项目外休
					if (content_CheckBox.getText().toString()
							.equals(querySelectContent.get(paramInt))) {
						content_CheckBox.setChecked(true);
					}
				}
			}
		}
		content_CheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (flag == 1) {//给flag=1加班项目界面添加已选加班的写入
							// 非项目休息项
							if (!buttonView
									.getText()
									.equals(context.getString(
											R.string.project_rest)+"  ")) {
								// Checking a normal row appends it to both trios with the quantity
								// currently in its field, and takes it out of temp_removed.
								if (isChecked) {

									
									temp.add(buttonView.getText()
											.toString());
									temp_flag.add(flags.get(pos));
									temp_num.add(edit_num.getText()
											.toString());
									
									temp_removed.remove(buttonView.getText().toString());
									temp_select.add(buttonView.getText().toString());
									temp_flag_select.add(flags.get(pos));
									temp_num_select.add(edit_num.getText().toString());
									
									for (int i = 0; i < temp.size(); i++) {
										Log.i("jj", temp.get(i));
									}

								}
								// Unchecking a row marks it as removed and drops the same index
								// from each trio, so the lists stay aligned.
								if (!isChecked) {
									
									
									temp_removed.add(buttonView.getText().toString());
									int at = temp.indexOf(buttonView.getText().toString());
									if (at >= 0) {
										temp.remove(at);
										temp_flag.remove(at);
										temp_num.remove(at);
									}
									
									at = temp_select.indexOf(buttonView.getText().toString());
									if (at >= 0) {
										temp_select.remove(at);
										temp_flag_select.remove(at);
										temp_num_select.remove(at);
									}
									
									for (int i = 0; i < temp.size(); i++) {
										Log.i("jj", temp.get(i));
									}
								}
								
							} else {
								// 勾选了项目休息
								if (isChecked) {
									// Checking project rest appends its label to temp only. It
									// then hands the temp lists themselves, not copies, to the
									// application object and switches flag_WTR to 2 before posting
									// message 36, so later changes to temp show through those
									// fields. Unchecking project rest in mode 1 does nothing.
									Log.v("jj", "勾选项目休息");

									temp.add(buttonView.getText().toString());
									
									OA_Application.getInstance().flag_WTR = 2;
									OA_Application.getInstance().SelectContent_rest = temp;
									OA_Application.getInstance().flag_content = temp_flag;
									OA_Application.getInstance().num_content = temp_num;
									handler.sendEmptyMessage(36);
								} 
								
							}
						}
						if (flag == 2) {//给flag=2加班记录添加界面添加已选加班的写入
							if (buttonView
									.getText()
									.equals(context.getString(
											R.string.project_rest)+"  ")) {

								// Unchecking project rest in mode 2 removes its label from temp,
								// sets flag_WTR back to 1, publishes the lists through
								// saveSelectContent and posts message 38.
								if (!isChecked) {
									Log.v("jj", "去除勾选项目休息");
									
									//-- 移除勾选的项目休息项--false
									temp.remove(buttonView.getText().toString());
									OA_Application.getInstance().flag_WTR = 1;
									saveSelectContent();
									handler.sendEmptyMessage(38);
								}
							}
						}
					}
				});

		// 输入数量，添加到具体数量相对应的项目中
		edit_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Stores the new text at the last temp index that holds this row's label, and at
				// the first match in temp_select. Text typed into a row that is not checked yet is
				// picked up when the row is checked, since checking reads the field's current
				// text.
				int pos1 = -1;

				for (int i = 0; i < temp.size(); i++) {
					if (temp.get(i).equals(contents.get(pos))) {
						pos1 = i;
					}
				}
				if (pos1 >= 0) {
					temp_num.set(pos1, edit_num.getText().toString());
				}
				int at = temp_select.indexOf(contents.get(pos));
				if (at >= 0) {
					temp_num_select.set(at, edit_num.getText().toString());
				}
			}
		});
		return view;
	}
	
	// 用于加班-项目休息界面，保存已勾选的项目
		public void saveSelectContent() {
			//将选择的打√的内容保存
			OA_Application.getInstance().selectContent = temp;
			// As in the project-rest branch, these lines assign the adapter's own lists, so the
			// application fields and this adapter share them until either side reassigns.
			OA_Application.getInstance().flag_content = temp_flag;
			OA_Application.getInstance().num_content = temp_num;
		}
	
	//用于项目休息页面，设置选择哪些打√
	public void setSelectContent(){
		// Needed because selectContents still refers to the list object that was current at
		// construction or at the last call.
		this.selectContents = OA_Application.getInstance().selectContent;
	}

	public void setFlag(int flag) {
		// Rows already drawn switch mode too, because their check listeners read flag when they
		// fire.
		this.flag = flag;
	}
}
