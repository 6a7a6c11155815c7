/*
 * Adapts rows of string lists for a finance dialog list, choosing each row's layout from urlType
 * and the row's own fields. Type 8 maps positions straight to rows. A first field of "0" marks a
 * title row whose text is field 1, and any other row shows field 1 as the key and field 2 as the
 * value. Every other type draws a title row at position 0 and shifts the data down by one. Type 6
 * reuses the "0" marker, type 4 turns data index 7 into a title, and type 1 makes certain nonzero
 * rows post message numbers to the Handler given to setHandler.
 */
package com.oa.module.finance;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa.activity.R;

import java.util.ArrayList;

public class Adapter_Finance_Dialog extends BaseAdapter {

	private Context context;
	private int mLayout;
	private ArrayList<ArrayList<String>> arrayLists;
	private Handler handler;
	private int urlType;
	private boolean isZero;

	public Adapter_Finance_Dialog(Context convert, int layoutID,
			ArrayList<ArrayList<String>> arrayLists, int urlType, boolean isZero) {
		this.context = convert;
		this.mLayout = layoutID;
		this.arrayLists = arrayLists;
		this.urlType = urlType;
		this.isZero = isZero;
	}

	public void setHandler(Handler handler) {
		// Row listeners read this field at click time, so it must be set before a clickable type 1
		// row is tapped.
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// Type 8 has no title row, so the count is the plain size. Other types add one for the
		// title, and one more when isZero is false and the size is a multiple of 15, so 15 rows
		// give 17 and 14 rows give 15.
		if (urlType == 8) {
			return arrayLists.size();
		} else {
			if (isZero || arrayLists.size() % 15 != 0) {
				return arrayLists.size() + 1;
			} else {
				return arrayLists.size() + 2;
			}
		}
	}

	@Override
	public Object getItem(int position) {
		// Uses the raw position, without the title offset that getView applies for types other
		// than 8.
		return arrayLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;

		LayoutInflater inflater = LayoutInflater.from(context);
		// Type 8 rows hold three fields: a marker, a key and a value.
		if (urlType == 8) {
			if (arrayLists.get(position).get(0).equals("0")) {
				view = inflater.inflate(R.layout.listview_finance_data_textview,
						null);
				ItemControls_Tv ic = new ItemControls_Tv();
				ic.lv_finance_data_tv = (TextView) view
						.findViewById(R.id.lv_finance_data_tv);
				ic.lv_finance_data_tv.setText(arrayLists.get(position).get(1));
			} else {

				view = inflater.inflate(mLayout, null);
				ItemControls ic = new ItemControls();
				ic.tv_finance_data_key = (TextView) view
						.findViewById(R.id.tv_finance_data_key);
				ic.tv_finance_data_value = (TextView) view
						.findViewById(R.id.tv_finance_data_value);
				ic.img_finance_data_lv = (ImageView) view
						.findViewById(R.id.img_finance_data_lv);

				ic.tv_finance_data_key.setText(arrayLists.get(position).get(1));
				ic.tv_finance_data_value
						.setText(arrayLists.get(position).get(2));
				// Type 8 key/value rows hide the arrow image and get no click listener.
				ic.img_finance_data_lv.setVisibility(View.GONE);
			}
		} else {
			if (position == 0) {

				view = inflater.inflate(R.layout.listview_finance_data_textview,
						null);
				ItemControls_Tv ic = new ItemControls_Tv();
				ic.lv_finance_data_tv = (TextView) view
						.findViewById(R.id.lv_finance_data_tv);
				// Type 4 shows its own fixed title, type 6 hides the title text view, and other
				// types show the same fixed title as Adapter_Finance_Data.
				if (urlType == 4) {
					ic.lv_finance_data_tv.setText("基本工资");
				} else if (urlType == 6) {
					ic.lv_finance_data_tv.setVisibility(View.GONE);
				} else {
					ic.lv_finance_data_tv.setText("详细数据");
				}
			} else {
				final int i;
				// Because of the title row, i can reach arrayLists.size() only on the second extra
				// position that getCount adds for a full page.
				i = position - 1;
				// The extra row past the data is drawn as an empty title row.
				// For type 4, data index 7 is drawn as a title row showing only field 0.
				if (i >= arrayLists.size()) {
					view = inflater.inflate(
							R.layout.listview_finance_data_textview, null);
				} else if (urlType == 4 && i == 7) {
					view = inflater.inflate(
							R.layout.listview_finance_data_textview, null);
					ItemControls_Tv ic = new ItemControls_Tv();
					ic.lv_finance_data_tv = (TextView) view
							.findViewById(R.id.lv_finance_data_tv);
					// Only field 0 of this row is shown; it is used as a section heading inside
					// the type 4 list.
					ic.lv_finance_data_tv.setText(arrayLists.get(i).get(0));
				} else if (urlType == 6) {
					// Type 6 rows use the same three-field form as type 8: a marker of "0" makes a
					// title row from field 1.
					if (arrayLists.get(i).get(0).equals("0")) {
						view = inflater.inflate(
								R.layout.listview_finance_data_textview, null);
						ItemControls_Tv ic = new ItemControls_Tv();
						ic.lv_finance_data_tv = (TextView) view
								.findViewById(R.id.lv_finance_data_tv);
						ic.lv_finance_data_tv.setText(arrayLists.get(i).get(1));
					} else {
						// The image view is not looked up here, so type 6 rows keep whatever
						// visibility the layout gives the arrow.
						view = inflater.inflate(
								mLayout, null);
						ItemControls ic = new ItemControls();
						ic.tv_finance_data_key = (TextView) view
								.findViewById(R.id.tv_finance_data_key);
						ic.tv_finance_data_value = (TextView) view
								.findViewById(R.id.tv_finance_data_value);
						ic.tv_finance_data_key
								.setText(arrayLists.get(i).get(1));
						ic.tv_finance_data_value.setText(arrayLists.get(i).get(2));
					}
				} else {
					// The remaining types, including type 4 outside index 7, read the key from
					// field 0 and the value from field 1 as plain text, without HTML rendering.
					view = inflater.inflate(mLayout, null);
					ItemControls ic = new ItemControls();
					ic.tv_finance_data_key = (TextView) view
							.findViewById(R.id.tv_finance_data_key);
					ic.tv_finance_data_value = (TextView) view
							.findViewById(R.id.tv_finance_data_value);
					ic.img_finance_data_lv = (ImageView) view
							.findViewById(R.id.img_finance_data_lv);

					ic.tv_finance_data_key
							.setText(arrayLists.get(i).get(0));
					ic.tv_finance_data_value.setText(arrayLists.get(i).get(1));

					if (urlType == 1) {
						if (i == 1 || i == 2 || i == 4 || i == 9 || i == 11) {
							// Indexes 1, 2, 4, 9 and 11 become clickable only when their value
							// parses to a nonzero number; a value that is not a number throws
							// NumberFormatException.
							if (Double.valueOf(arrayLists.get(i).get(1)) != 0.0) {
								ic.img_finance_data_lv
										.setVisibility(View.VISIBLE);
								// Message numbers do not follow the indexes: index 1 sends 1, 2
								// sends 9, 4 sends 3, 9 sends 10 and 11 sends 8, so the handler's
								// cases must match this table.
								switch (i) {
								case 1:
									view.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											handler.sendEmptyMessage(1);
										}
									});
									break;

								case 2:
									view.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											handler.sendEmptyMessage(9);
										}
									});
									break;

								case 4:
									view.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											handler.sendEmptyMessage(3);
										}
									});
									break;

								case 9:
									view.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											handler.sendEmptyMessage(10);
										}
									});
									break;

								case 11:
									view.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											handler.sendEmptyMessage(8);
										}
									});
									break;

								default:
									break;
								}
							}
						}
					}

				}
			}
		}

		return view;
	}

	/**
	 * Holds the views found in one key/value row; a new instance is built on every getView call.
	 */
	class ItemControls {
		TextView tv_finance_data_key;
		TextView tv_finance_data_value;
		ImageView img_finance_data_lv;

	}

	class ItemControls_Tv {
		TextView lv_finance_data_tv;
	}
}
