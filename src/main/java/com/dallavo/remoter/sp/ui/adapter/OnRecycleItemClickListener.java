/*
 * One click callback shared by the adapters; arguments that an item lacks arrive as -1 or null.
 */
package com.dallavo.remoter.sp.ui.adapter;

import android.view.View;

public interface OnRecycleItemClickListener {
    void onItemClick(View view, int position, int returnType, String uuid,
            String id, String name, String verticalImg);
}
