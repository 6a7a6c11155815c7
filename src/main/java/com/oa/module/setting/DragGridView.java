/*
 * Grid that lets the user reorder items by long-press and drag. A long press takes a bitmap of the
 * pressed cell, hides the cell through the drag adapter and starts tracking touches. Each move
 * over another cell asks the adapter to move the item there and hide its new position.
 * dispatchDraw paints the bitmap under the finger, and lifting or cancelling the gesture ends the
 * drag and shows every cell again. Dragging happens only when the adapter implements
 * DragGridBaseAdapter.
 */
package com.oa.module.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 可拖动排序的GridView：长按一个图标后拖动，经过其他图标时通过适配器（DragGridBaseAdapter）调整顺序，松手结束
 */
public class DragGridView extends GridView {

	/**
	 * Null when the adapter does not implement the drag interface; startDrag then returns at once,
	 * so a long press does nothing.
	 */
	private DragGridBaseAdapter dragAdapter;
	/** 是否正在拖动 */
	private boolean isDrag = false;
	/** 拖动中的图标当前所在位置 */
	private int dragPosition = AdapterView.INVALID_POSITION;
	/** 拖动中显示的图标影像 */
	private Bitmap dragBitmap;
	private Paint dragPaint;
	/** 手指最近的位置 */
	private int lastX, lastY;
	/** 按下点相对图标左上角的偏移 */
	private int offsetX, offsetY;

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.gridViewStyle);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		dragPaint = new Paint();
		// An alpha of 180 out of 255 draws the dragged image partly see-through.
		dragPaint.setAlpha(180);
		setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				startDrag(view, position);
				// Returning true consumes the long click, so no normal item click follows it.
				return true;
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof DragGridBaseAdapter) {
			dragAdapter = (DragGridBaseAdapter) adapter;
		} else {
			dragAdapter = null;
		}
	}

	/**
	 * 开始拖动：记下图标影像，原位置的图标隐藏
	 */
	private void startDrag(View view, int position) {
		if (dragAdapter == null || view == null) {
			return;
		}
		// A cell with zero width or height gets no bitmap; the drag still reorders items but
		// nothing follows the finger.
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
					Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(dragBitmap));
		}
		// lastX and lastY hold the latest touch point recorded by onTouchEvent. Example: a press
		// at (130,60) on a cell whose top-left is (100,40) gives an offset of (30,20), so the
		// finger keeps the same grip on the image.
		offsetX = lastX - view.getLeft();
		offsetY = lastY - view.getTop();
		dragPosition = position;
		isDrag = true;
		if (getParent() != null) {
			// Stops parent scroll containers from taking over the gesture while an item is being
			// dragged.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		dragAdapter.setHideItem(dragPosition);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The touch point is recorded before the drag check, so startDrag sees the press position
		// when the long click fires.
		lastX = (int) ev.getX();
		lastY = (int) ev.getY();
		if (!isDrag) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			onDragMove(lastX, lastY);
			break;
		case MotionEvent.ACTION_UP:
			// The drop point is processed as a final move before stopping, so releasing over a
			// cell still moves the item there.
			onDragMove(lastX, lastY);
			stopDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		// All events are consumed during a drag, which keeps the GridView from scrolling or
		// clicking.
		return true;
	}

	/**
	 * 手指移到另一个图标上时，把拖动的图标换到那个位置
	 */
	private void onDragMove(int x, int y) {
		// pointToPosition returns INVALID_POSITION over gaps or outside the cells; the order is
		// then left unchanged.
		int position = pointToPosition(x, y);
		if (position != AdapterView.INVALID_POSITION
				&& position != dragPosition) {
			dragAdapter.reorderItems(dragPosition, position);
			// dragPosition must follow the item to its new index, or the next move would move the
			// wrong item.
			dragPosition = position;
			dragAdapter.setHideItem(dragPosition);
		}
		invalidate();
	}

	/**
	 * 结束拖动，显示所有图标
	 */
	private void stopDrag() {
		isDrag = false;
		dragPosition = AdapterView.INVALID_POSITION;
		if (dragBitmap != null) {
			// The bitmap memory is released and the field is cleared, so dispatchDraw never draws
			// a recycled bitmap.
			dragBitmap.recycle();
			dragBitmap = null;
		}
		dragAdapter.setHideItem(-1);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The children are drawn first, so the dragged image appears on top of the grid.
		super.dispatchDraw(canvas);
		// 拖动中的图标影像跟随手指
		if (isDrag && dragBitmap != null) {
			// Example: with an offset of (30,20) and the finger at (200,90), the image's top-left
			// is drawn at (170,70).
			canvas.drawBitmap(dragBitmap, lastX - offsetX, lastY - offsetY,
					dragPaint);
		}
	}

}
