/*
 * Callback that receives the position of an item whose delete action was triggered.
 */
package com.alvatia.android.listener;

public interface OnDeleteClickListener {
    void onDelete(int position);
}
