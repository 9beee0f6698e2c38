/*
 * Lists installed apps whose packages are not yet in the saved package list, in a two-row grid
 * that scrolls sideways, and adds the tapped app's package to that list before closing. onCreate
 * must run loadApps before initViews, because loadApps builds the filtered list and the click
 * listener that the adapter is given.
 */
package com.dallavo.remoter.sp.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.bean.AppInfo;
import com.dallavo.remoter.sp.ui.adapter.ApkListAdapter;
import com.dallavo.remoter.sp.ui.adapter.OnItemClickListener;
import com.dallavo.remoter.sp.ui.adapter.SpacesItemDecoration;
import com.dallavo.remoter.sp.utils.ApkPrefs;
import com.dallavo.remoter.sp.utils.AppUtils;

import java.util.ArrayList;

/**
 *
 * 全部APP
 *
 */
public class AllApkActivity extends Activity {
    private ArrayList<AppInfo> apkList = new ArrayList<AppInfo>();
    private ArrayList<String> selectedPackages = new ArrayList<>();
    private OnItemClickListener itemListener;
    private Context context = null;
    private ApkListAdapter apkAdapter = null;
    private RecyclerView recyclerView = null;
    private StaggeredGridLayoutManager layoutManager;

    /**
     * The i-- after each removal is needed because removing shifts the next app into slot i; e.g.
     * with saved packages B and C and apps A, B, C, removing B at i=1 moves C to index 1, and the
     * decrement makes the next pass test it.
     */
    private void loadApps() {
        context = this;
        selectedPackages = ApkPrefs.load(this);
        apkList = AppUtils.getInstalledApps(this);
        for (int i = 0; i < apkList.size(); i++) {
            if (AppUtils.containsPackage(apkList.get(i), selectedPackages)) {
                apkList.remove(i);
                i--;
            }
        }

        // pos indexes the filtered apkList the adapter was built from, so the two must stay the
        // same list; the whole list is written back with the new package appended.
        itemListener = new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                String selected = apkList.get(pos).getPackageName();
                selectedPackages.add(selected);
                ApkPrefs.save(context, selectedPackages);

                finish();
            }
        };
    }

    private void initViews() {
        recyclerView = (RecyclerView) this.findViewById(R.id.all_apk_list);
        // Two spans with horizontal orientation give two rows that scroll sideways.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacesItemDecoration(10));

        apkAdapter = new ApkListAdapter(this, apkList);
        apkAdapter.setOnItemClickListener(itemListener);
        recyclerView.setAdapter(apkAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_app);
        loadApps();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
