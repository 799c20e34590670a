/*
 * Callback that reports an item's position and its new checked state.
 */
package com.alvatia.android.listener;

public interface OnSelectListener {
    void onSelect(int position, boolean isChecked);
}
