/*
 * Feeds the icon grid from a list of icon beans and carries out drag requests from the grid.
 * setHideItem marks one position as invisible while the dragged copy stands in for it, and
 * reorderItems moves a bean within the same list. Both calls trigger a redraw.
 */
package com.oa.module.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa.activity.R;
import com.oa.util.domain.IconOrderingBean;

import java.util.List;

/**
 * 快捷设置的图标适配器。拖动时直接调整传入的列表（同一个引用），保存时按列表下标写入position
 */
public class DragAdapter extends BaseAdapter implements DragGridBaseAdapter {

	private Context context;
	private List<IconOrderingBean> list;
	/** 正在拖动的图标位置，-1 表示没有 */
	private int hidePosition = -1;

	/**
	 * The list is kept by reference, so reorderItems changes the caller's list directly.
	 */
	public DragAdapter(Context context, List<IconOrderingBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty grid instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the current index, so an item's id changes whenever it is moved.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated only when no recycled one is given; the holder keeps its child
		// lookups so later binds skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_drag_grid, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.item_drag_ImageView);
			holder.textView = (TextView) convertView
					.findViewById(R.id.item_drag_TextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IconOrderingBean bean = list.get(position);
		holder.imageView.setImageResource(bean.getImageID());
		holder.textView.setText(bean.getModuleName());
		// 被拖动的图标在原位置隐藏，由拖动的影像代替显示
		if (position == hidePosition) {
			// Visibility is set on every bind because a recycled view may still be INVISIBLE from
			// the previously hidden position.
			convertView.setVisibility(View.INVISIBLE);
		} else {
			convertView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public void setHideItem(int hidePosition) {
		this.hidePosition = hidePosition;
		notifyDataSetChanged();
	}

	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		// 把拖动的图标从原位置移到新位置，其余图标依次前移或后移
		IconOrderingBean bean = list.remove(oldPosition);
		list.add(newPosition, bean);
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView imageView;
		TextView textView;
	}

}
