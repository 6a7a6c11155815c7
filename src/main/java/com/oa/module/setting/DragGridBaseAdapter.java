/*
 * Callbacks a drag-sortable grid uses to hide and reorder items.
 */
package com.oa.module.setting;

public interface DragGridBaseAdapter {
	void setHideItem(int hidePosition);

	void reorderItems(int oldPosition, int newPosition);
}
