package com.dallavo.remoter.sp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.dallavo.remoter.sp.AppConfig;
import com.dallavo.remoter.sp.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * The installed apps among the given packages, in the same order; packages that are not
     * installed are left out.
     */
    public static ArrayList<AppInfo> getAppInfos(Context context, ArrayList<String> packages) {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        PackageManager pm = context.getPackageManager();
        for (String packageName : packages) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                apps.add(new AppInfo(pm.getApplicationLabel(info).toString(), packageName, pm.getApplicationIcon(info)));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return apps;
    }

    /**
     * The apps that have a launcher activity.
     */
    public static ArrayList<AppInfo> getInstalledApps(Context context) {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : appList) {
            ApplicationInfo info = resolveInfo.activityInfo.applicationInfo;
            apps.add(new AppInfo(pm.getApplicationLabel(info).toString(), info.packageName, pm.getApplicationIcon(info)));
        }
        return apps;
    }

    public static boolean containsPackage(AppInfo appInfo, ArrayList<String> packages) {
        return packages.contains(appInfo.getPackageName());
    }

    /**
     * The download address in AppConfig.downloadUrls at the index of the symbol in
     * AppConfig.appKeys, or null for an unknown symbol.
     */
    public static String getDownloadUrl(String symbol) {
        for (int i = 0; i < AppConfig.appKeys.length; i++) {
            if (AppConfig.appKeys[i].equals(symbol)) {
                return AppConfig.downloadUrls[i];
            }
        }
        return null;
    }
}
