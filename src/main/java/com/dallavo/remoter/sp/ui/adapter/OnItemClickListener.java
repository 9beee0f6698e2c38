/*
 * Callback for a tap on an adapter item, given its view and adapter position.
 */
package com.dallavo.remoter.sp.ui.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
