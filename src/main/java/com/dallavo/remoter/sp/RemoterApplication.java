/*
 * Application subclass that, at process start, sets up Bugly crash reporting, publishes itself
 * through a static instance, scans launcher activities into a name list and a name-to-Intent map,
 * and reads a channel value from manifest meta-data. launchApp looks names up in that same map, so
 * a name can be launched only after collectAppNames has recorded it.
 */
package com.dallavo.remoter.sp;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.dallavo.remoter.sp.ui.activity.DetailActivity2;
import com.dallavo.remoter.sp.utils.SystemUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoterApplication extends Application {

    /**
     * 单例模式
     */
    public static RemoterApplication getInstance() {
        return instance;
    }

    //app名字的列表字符串
    public static String appNameList = null;

    /**
     * 提供全局context访问
     */
    public static RemoterApplication instance;
    //APP im----start
    private Map<String, Intent> appIntents = new HashMap<>(); //appname -- Intent
    private DetailActivity2 detailActivity; //当前的Activity
    //APP im----end
    private String channel; //渠道

    private void initCrashReport() {
        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = SystemUtils.getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Crash uploads are enabled only in the main process, whose name equals the package name,
        // or when the process name lookup returns null.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // 初始化Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true, strategy);
    }


    private String readChannel() {
        String channel = null;
        PackageManager pm = this.getPackageManager();
        String pkgName = this.getPackageName();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // Reads the CHANNEL meta-data entry from the manifest; if the package lookup fails,
            // the error is logged and null is returned.
            channel = appInfo.metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Remoter", e.getMessage());
        }
        return channel;
    }

    public String collectAppNames(Context context) {
        StringBuilder sb = new StringBuilder();
        PackageManager pkgManager = context.getPackageManager();
        // 获取手机内所有应用
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> appList = pkgManager.queryIntentActivities(intent, 0);
        for (int i = 0; i < appList.size(); i++) {
            ResolveInfo resolveInfo = appList.get(i);
            // Keeps only CJK ideographs (U+4E00 to U+9FA5) and ASCII digits, so a label like
            // "ABC视频 2" becomes "视频2"; a label with none of these becomes empty and is skipped
            // below.
            String appName = pkgManager.getApplicationLabel(resolveInfo.activityInfo.applicationInfo).toString().replaceAll("[^\\u4E00-\\u9FA50-9]", "");
            // 为应用程序的启动Activity 准备Intent
            if (appName != null && !appName.trim().equals("") && !appName.contains("天气") && !appName.contains("日历")) {
                sb.append(appName);
                sb.append("\n");
                sb.append("|"); //可识别成多个
                Intent launchIntent = new Intent();
                launchIntent.setAction(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                //设置Intent 要启动的类
                launchIntent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName,
                        resolveInfo.activityInfo.name));
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                appIntents.put(appName, launchIntent);
            }
        }
        // Each name is written as name, newline, pipe, so two apps give "视频\n|音乐\n|". Any accepted
        // name adds at least three characters, so this drops only the trailing pipe, and with no
        // apps an empty string is returned.
        if (sb.length() > 1) {
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        } else {
            return sb.toString();
        }
    }

    public void setDetailActivity(DetailActivity2 detailActivity) {
        this.detailActivity = detailActivity;
    }

    public boolean launchApp(Context context, String appName) {
        boolean result = false;
        if (!TextUtils.isEmpty(appName)) {
            // Spaces are removed because map keys never contain them; a name with other characters
            // outside ideographs and digits finds no entry, and false is returned.
            String name = appName.replaceAll(" ", "");
            if (appIntents.get(name) != null) {
                context.startActivity(appIntents.get(name));
                result = true;
            }
        }
        return result;
    }

    public DetailActivity2 getDetailActivity() {
        return detailActivity;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initCrashReport();
        instance = this;
        appNameList = collectAppNames(this);
        channel = readChannel();
    }
}
