/*
 * Lists saved server addresses and hands each tap to the owner's Handler as a message holding the
 * row position. The adapter never changes the list itself, so choosing or removing an address is
 * up to the handler.
 */
package com.oa.module.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa.activity.R;

import java.util.List;

/**
 * 历史服务器地址列表：点击一行选择该地址（what=1，selIndex），点击删除图标删除该地址（what=2，delIndex）
 */
public class LonginOptionsAdapter extends BaseAdapter {
	private Context context;
	private Handler handler;
	private List<String> list;

	public LonginOptionsAdapter(Context context, Handler handler, List<String> list) {
		this.context = context;
		this.handler = handler;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled through a ViewHolder kept in the view's tag, so only a new row
		// inflates the layout and looks up its views.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_login_options, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.option_TextView);
			holder.imageView = (ImageView) convertView.findViewById(R.id.option_delete_ImageView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(list.get(position));

		// 选择此服务器地址
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("selIndex", position);
				msg.setData(data);
				msg.what = 1;
				// sendMessage only queues the message; the handler reads it later on its own
				// thread's loop.
				handler.sendMessage(msg);
			}
		});
		// 删除此服务器地址
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("delIndex", position);
				msg.setData(data);
				msg.what = 2;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
