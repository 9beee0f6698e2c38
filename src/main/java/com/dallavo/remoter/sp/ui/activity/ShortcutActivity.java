/*
 * Shows a horizontal row of shortcut tiles for the app packages saved by ApkPrefs, with a trailing
 * add tile that opens AllApkActivity. Pressing the menu key toggles edit mode. In edit mode a tap
 * removes that tile and saves the shortened package list; otherwise a tap launches the app.
 * appCount tracks the add tile's index, and onResume reloads the saved list and compares it with
 * lastAppCount to insert a newly added app just before the add tile.
 */
package com.dallavo.remoter.sp.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.bean.AppInfo;
import com.dallavo.remoter.sp.ui.adapter.ApkListAdapter;
import com.dallavo.remoter.sp.ui.adapter.OnItemClickListener;
import com.dallavo.remoter.sp.ui.adapter.SpacesItemDecoration;
import com.dallavo.remoter.sp.ui.view.CustomerRecyclerView;
import com.dallavo.remoter.sp.utils.ApkPrefs;
import com.dallavo.remoter.sp.utils.AppUtils;
import com.dallavo.remoter.sp.utils.SystemUtils;

import java.util.ArrayList;

public class ShortcutActivity extends Activity {
	private CustomerRecyclerView recyclerView = null;
	private ApkListAdapter adapter = null;
	private Drawable addIcon = null;
	private Resources resources = null;
	private AppInfo addItem = null;
	/**
	 * appCount equals the number of app tiles, which is also the add tile's index. lastAppCount is
	 * the count at the last sync; onResume compares against it to detect additions.
	 */
	private int appCount = 0;
	private int lastAppCount = 0;
	private boolean editMode = false;
	private Context context = null;

	private ArrayList<AppInfo> apkList = new ArrayList<AppInfo>();
	private ArrayList<String> savedPackages = new ArrayList<String>();

	private void initData() {
		resources = this.getResources();
		context = this;
		addIcon = resources.getDrawable(R.drawable.add_apk);
		addItem = new AppInfo("\u6dfb\u52a0\u5e94\u7528", addIcon);
		savedPackages = ApkPrefs.load(this);
		apkList = AppUtils.getAppInfos(this, savedPackages);
		// This runs before addItem is appended, so appCount counts only the app tiles and matches
		// the index the add tile receives.
		updateAppCount();

		itemClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Only the add tile sits at index appCount, so a tap there opens the app picker
				// instead of acting on an app.
				if (appCount == position) {
					Intent it = new Intent(ShortcutActivity.this, AllApkActivity.class);
					startActivity(it);
				} else {
					if (editMode) {
						adapter.notifyItemRemoved(position);
						adapter.notifyDataSetChanged();
						// savedPackages loses the tile's package by name: apkList leaves out saved apps
						// that are no longer installed, so the two lists need not stay index-aligned.
						String packageName = apkList.remove(position).getPackageName();
						updateAppCount();
						savedPackages.remove(packageName);
						ApkPrefs.save(context, savedPackages);
						// Once the last saved app is removed, the add tile is reinserted at index
						// 0 and edit mode is switched off, so the row never ends up empty.
						if (savedPackages.size() == 0) {
							appCount = 0;
							lastAppCount = appCount;
							adapter.insertItem(addItem, appCount);
							editMode = !editMode;
							adapter.setEditMode(editMode);
						}
					} else {
						Log.d("Remoter", " == === ==== open apk:" + apkList.get(position).getName());
						SystemUtils.launchApp(context, apkList.get(position).getPackageName());
					}
				}
			}
		};

		// Appended last so that the add tile always follows every app tile.
		apkList.add(addItem);
	}

	private void updateAppCount() {
		appCount = apkList.size();
		lastAppCount = appCount;
	}

	private OnItemClickListener itemClickListener;

	private void initView() {
		recyclerView = (CustomerRecyclerView) findViewById(R.id.apk_list);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new SpacesItemDecoration(10));
		adapter = new ApkListAdapter(this, apkList);
		adapter.setOnItemClickListener(itemClickListener);
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shortcut);
		initData();
		initView();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.glide_out); /*渐入和渐出效果*/
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			editMode = !editMode;
			adapter.setEditMode(editMode);
			adapter.notifyDataSetChanged();
			// With no saved apps the add tile is left in place in both modes. Otherwise it is
			// hidden while editing and restored at the end, e.g. with 3 app tiles it goes back at
			// index 3.
			if (savedPackages.size() > 0) {
				if (editMode) {
					adapter.removeItem(addItem);
				} else {
					appCount = apkList.size();
					adapter.insertItem(addItem, appCount);
				}
			}
			break;
		}
		// The menu key also falls through to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		savedPackages = ApkPrefs.load(this);
		ArrayList<AppInfo> savedApps = AppUtils.getAppInfos(this, savedPackages);
		appCount = savedApps.size();
		// Only growth is handled. The last entry of savedApps is taken as the new app, e.g.
		// lastAppCount 2 to appCount 3: the add tile is removed, savedApps[2] is inserted at 2,
		// and the add tile goes back at 3. After onCreate the counts are equal, so nothing
		// changes.
		if (appCount > lastAppCount) {
			adapter.removeItem(addItem);
			adapter.insertItem(savedApps.get(appCount - 1), appCount - 1);
			adapter.insertItem(addItem, appCount);
			lastAppCount = appCount;
		}
	}
}
