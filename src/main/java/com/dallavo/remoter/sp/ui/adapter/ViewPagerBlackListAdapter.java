/*
 * ListView adapter over a fixed array of tip strings, whose item id is simply the position. A row
 * is inflated only when no recycled view is offered; its TipViewHolder rides on the view's tag, so
 * findViewById runs once per inflated row.
 */
package com.dallavo.remoter.sp.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavo.remoter.sp.R;

/**
 * The tips list of both main screens: one user_guide_adapter row per tip, the tip read as HTML.
 */
public class ViewPagerBlackListAdapter extends BaseAdapter {
    private Context context;
    private String[] tips;

    public ViewPagerBlackListAdapter(Context context, String[] tips) {
        this.context = context;
        this.tips = tips;
    }

    @Override
    public int getCount() {
        // The array must not be null; an empty one gives no rows.
        return tips.length;
    }

    @Override
    public Object getItem(int position) {
        return tips[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TipViewHolder holder;
        if (convertView == null) {
            holder = new TipViewHolder();
            // With no parent given, the root layout attributes in user_guide_adapter are not
            // applied at inflation.
            convertView = LayoutInflater.from(context).inflate(R.layout.user_guide_adapter, null);
            holder.text = (TextView) convertView.findViewById(R.id.guide_content);
            convertView.setTag(holder);
        } else {
            holder = (TipViewHolder) convertView.getTag();
        }

        // Tags in a tip, such as bold or line breaks, are rendered; plain text shows unchanged.
        holder.text.setText(Html.fromHtml(tips[position]));

        return convertView;
    }

    class TipViewHolder {
        TextView text;
    }
}
