/*
 * Adapts a list of key/value string rows into list-view rows. Position 0 is a title row with a
 * fixed text, and each later position p shows the pair at index p-1, with the value rendered as
 * HTML. For urlType 1, 2 and 6, some row indexes whose value is nonzero show the arrow image, and
 * a click sends a fixed empty message number to the Handler passed to setHandler. getCount adds
 * one position for the title row, plus one more for those types when the list size is a multiple
 * of 15 and isZero is false. A static helper turns full-width characters into their ASCII forms.
 */
package com.oa.module.finance;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa.activity.R;

import java.util.ArrayList;

public class Adapter_Finance_Data extends BaseAdapter {

	private Context context;
	private int mLayout;
	private ArrayList<ArrayList<String>> arrayLists;
	private Handler handler;
	private int urlType;
	private boolean isZero;

	public Adapter_Finance_Data(Context convert, int layoutID,
			ArrayList<ArrayList<String>> arrayLists, int urlType, boolean isZero) {
		this.context = convert;
		this.mLayout = layoutID;
		this.arrayLists = arrayLists;
		this.urlType = urlType;
		this.isZero = isZero;
	}

	@Override
	public int getCount() {
		// Types 1, 2 and 6 with isZero false and a full page get one position past the title and
		// the data, so 30 rows give 32 and 29 rows give 30; an empty list with isZero false also
		// gives 2.
		if (urlType == 2 || urlType == 1 | urlType == 6) {
			if (!isZero && arrayLists.size() % 15 == 0) {
				return arrayLists.size() + 2;
			} else {
				return arrayLists.size() + 1;
			}
		} else {
			return arrayLists.size() + 1;
		}
	}

	@Override
	public Object getItem(int position) {
		// Uses the raw position, without the one-row title offset that getView applies.
		return arrayLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;

		// Each call inflates a fresh view and never reuses convertView.
		LayoutInflater inflater = LayoutInflater.from(context);
		if (position == 0) {
			view = inflater.inflate(R.layout.listview_finance_data_textview,
					null);
			ItemControls_Tv ic = new ItemControls_Tv();
			ic.lv_finance_data_tv = (TextView) view
					.findViewById(R.id.lv_finance_data_tv);
			ic.lv_finance_data_tv.setText("详细数据");
		} else {

			final int i;
			// Skips past the title row, so position 1 shows data index 0.
			i = position - 1;

			view = inflater.inflate(mLayout, null);
			ItemControls ic = new ItemControls();
			ic.tv_finance_data_key = (TextView) view
					.findViewById(R.id.tv_finance_data_key);
			ic.tv_finance_data_value = (TextView) view
					.findViewById(R.id.tv_finance_data_value);
			ic.img_finance_data_lv = (ImageView) view
					.findViewById(R.id.img_finance_data_lv);
			// Each inner list holds the key at index 0 and the value at index 1; the html wrapper
			// lets markup inside the value be rendered.
			String value = arrayLists.get(i).get(1);
			ic.tv_finance_data_key.setText(arrayLists.get(i).get(0));
			ic.tv_finance_data_value.setText(Html.fromHtml("<html><body>" + value
					+ "</body></html>"));

			if (urlType == 1) {
				// This is a text comparison, so only the exact string "0.0" counts as zero here;
				// "0" or "0.00" still make the row clickable.
				if (i == 5 && !arrayLists.get(i).get(1).equals("0.0")) {
					ic.img_finance_data_lv.setVisibility(View.VISIBLE);
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							handler.sendEmptyMessage(4);
						}
					});
				}
			}

			if (urlType == 2) {
				if (i == 1 || i == 2 || i == 3) {
					// Parses the value as a number, so "0", "0.0" and "0.00" all count as zero; a
					// value that is not a number throws NumberFormatException.
					if (Double.valueOf(arrayLists.get(i).get(1)) != 0.0) {
						ic.img_finance_data_lv.setVisibility(View.VISIBLE);
						// Data indexes 1, 2 and 3 send messages 1, 2 and 3.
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
									handler.sendEmptyMessage(2);
								}
							});
							break;
						case 3:
							view.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									handler.sendEmptyMessage(3);
								}
							});
							break;

						default:
							break;
						}

					}
				}
			}

			if (urlType == 6) {
				// Only data index 4, which is screen position 5, is clickable for type 6, and it
				// sends message 6.
				if (i == 4 && Double.valueOf(arrayLists.get(i).get(1)) != 0.0) {
					ic.img_finance_data_lv.setVisibility(View.VISIBLE);
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							handler.sendEmptyMessage(6);
						}
					});
				}
			}
		}
		return view;
	}

	/**
	 * The listeners read this field when a click fires, so a later call also applies to rows that
	 * are already drawn.
	 */
	public void setHandler(Handler dialog_handler) {
		this.handler = dialog_handler;
	}

	class ItemControl_Tt {

		TextView lv_finance_data_tv2_totle;
		TextView lv_finance_data_tv2_title;
	}

	class ItemControls {
		TextView tv_finance_data_key;
		TextView tv_finance_data_value;
		ImageView img_finance_data_lv;

	}

	class ItemControls_Tv {
		TextView lv_finance_data_tv;
	}

	class ItemControls_click {
		TextView tv_finance_listview_key;
		TextView tv_finance_listview_value;
	}

	/**
	 * Maps the ideographic space (12288) to an ASCII space and each full-width form from 65281 to
	 * 65374 down by 65248, so full-width 'Ａ' (65313) becomes 'A' (65); any other character is kept
	 * as is.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
}
