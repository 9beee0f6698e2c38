/*
 * Static helpers with no shared state, grouped only by use: tiling bitmaps, finding an IPv4
 * address, reading a process name from /proc, stepping or setting the music stream volume, logging
 * long text in pieces, and mapping weather text to a drawable. Other helpers launch apps, the
 * accessibility settings and APK installs through intents, and query package, process and
 * accessibility state. Methods that need system services take a Context and look up AudioManager,
 * PackageManager, ActivityManager or the secure settings on each call.
 */
package com.dallavo.remoter.sp.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.utils.process.AndroidAppProcess;
import com.dallavo.remoter.sp.utils.process.ProcessUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemUtils {

    /**
     * Tiles four bitmaps into a 2×2 grid in the order top-left, top-right, bottom-left,
     * bottom-right; the list needs at least four entries, and the result uses the first bitmap's
     * config.
     */
    public static Bitmap combineBitmaps(ArrayList<Bitmap> list) {
        // The size comes from the first row and first column: four 100×50 tiles give a 200×100
        // result.
        int width = list.get(0).getWidth() + list.get(1).getWidth();
        int height = list.get(0).getHeight() + list.get(2).getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, list.get(0).getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(list.get(0), 0f, 0f, null);
        canvas.drawBitmap(list.get(1), list.get(0).getWidth(), 0f, null);
        // The bottom row starts at the height of list[1] and the right column at the width of
        // list[0], so tiles of unequal size may overlap or leave gaps.
        canvas.drawBitmap(list.get(2), 0f, list.get(1).getHeight(), null);
        canvas.drawBitmap(list.get(3), list.get(0).getWidth(), list.get(1).getHeight(), null);
        return bitmap;
    }


    public static  String getLocalIpAddress(){
        String hostIp =null;
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            InetAddress ia =null;
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();

                while( ias.hasMoreElements()){
                    ia = ias.nextElement();
                    if(ia instanceof Inet6Address ){
                        continue;// skip ipv6
                    }
                    String ip = ia.getHostAddress();
                    // 排除回环地址（127.0.0.1）
                    if(!"127.0.0.1".equals(ip)){
                        hostIp = ia.getHostAddress();
                        break;
                    }
                }
            }
        } catch (SocketException e) {
            Log.i("NetDebug", "SocketException");
            e.printStackTrace();

        }
        // Null when no interface has a non-loopback IPv4 address or the interface list cannot be
        // read.
        return hostIp;

    }

    /**
     * 根据 pid 获取进程名称
     */
    public static String getProcessName(int pid) {
        String processName = null;
        BufferedReader reader = null;
        try {
            // cmdline holds the command line with NUL separators, so the first readLine() returns
            // the name with trailing NULs.
            reader = new BufferedReader(new FileReader("/proc/" + pid
                    + "/cmdline"));
            processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // trim() strips characters at or below U+0020, which removes the NUL padding.
                processName = processName.trim();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Null when the file cannot be read, for example after the process has exited; any
        // Throwable is caught and printed.
        return processName;
    }

    public static void setMusicVolume(Context context, int progress){
        AudioManager am=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // progress is the stream's volume index itself, from 0 to getMaxVolume(); FLAG_SHOW_UI
        // shows the system volume panel.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, progress,AudioManager.FLAG_SHOW_UI);
    }

    public static void  adjustVolumeStep(Context context, boolean direction){
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // true raises the music stream by one step and false lowers it by one.
        if(direction){
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }else{
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }

    public static void adjustVolumeSteps(Context context, boolean direction, int steps){
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(direction){
            // Repeats the single step steps times; zero or a negative count changes nothing.
            for(int i=0;i<steps;i++)
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }else{
            for(int i=0;i<steps;i++)
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }

    public static void logLong(String tag, String msg){
        long logLength = 2048;
        long strlength = msg.length();
        // The condition equals length > 2048; longer text is logged in 2048-char pieces, so 5000
        // chars become 2048, 2048 and 904.
        if (strlength >= logLength && strlength != logLength){
            while (msg.length() > logLength) {
                String logContent = msg.substring(0, (int) logLength);
                msg = msg.substring((int) logLength);
                Log.e(tag, logContent);
            }
            Log.e(tag, msg);
        }else {
            Log.e(tag, msg);
        }
    }

    public static boolean isRingerNotNormal(Context context){
        //获取系统音频管理服务
        AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        //true表示静音
        if(audioMgr.getRingerMode() != AudioManager.RINGER_MODE_NORMAL){
            return true;
        }

        return false;
    }

    /**
     * 启动APP
     */
    public static boolean launchApp(Context context, String packageName) {
        boolean bRet = false;

        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity, and then false is returned.
        Intent intent = context.getPackageManager().
                getLaunchIntentForPackage(packageName);

        if (intent != null) {
            if(context != null) {
                context.startActivity(intent);
                bRet = true;
            }
        }

        return bRet;
    }

    public static boolean isNumeric(String str){
        // The pattern must match the whole string and allows zero digits, so "" is true while "-1"
        // and "1.5" are false.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher match=pattern.matcher(str);
        if(match.matches()){
            return true;
        }else{
            return  false;
        }
    }

    public static int getWeatherIcon(String strWeather){
        // Order decides overlaps: only the exact "晴" is sunny, "阵雨" and "雷" win over everything
        // below, "雨夹雪" is checked before "雪", and "阴霾" before "阴".
        if (strWeather.equals("晴")) {
            return R.drawable.weather_sun;
        } else if (strWeather.contains("阵雨") || strWeather.contains("雷")) {
            return  R.drawable.weather_storm;
        } else if(strWeather.contains("雨夹雪")) {
            return R.drawable.weather_rain_snow;
        } else if(strWeather.contains("雪")) {
            return R.drawable.weather_snow;
        } else if(strWeather.contains("雾")) {
            return R.drawable.weather_fog;
        } else if(strWeather.contains("晴") && strWeather.contains("雨")) {
            return R.drawable.weather_sun_rain;
        } else if(strWeather.contains("雨")) {
            return R.drawable.weather_rain;
        } else if(strWeather.contains("多云")) {
            return R.drawable.weather_cloud;
        } else if(strWeather.contains("阴霾")) {
            return R.drawable.weather_haze;
        } else if(strWeather.contains("阴")) {
            return R.drawable.weather_overcast;
        } else {
            // Any text that matches none of the checks gets the night icon.
            return R.drawable.weather_night;
        }
    }

    static void  installApk(Context context, String strFilePath){
        Log.d("Remoter", "start install apk");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file URI with the APK MIME type lets the system package installer handle the intent.
        intent.setDataAndType(Uri.fromFile(new File(strFilePath)), "application/vnd.android.package-archive");
        // NEW_TASK lets startActivity work from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 判断系统 辅助功能 是否开启
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        // Stays 0 if the setting is absent, which leads to false.
        int accessibilityEnabled = 0;
        final String service = "com.dallavo.remoter.sp/com.dallavo.remoter.sp.service.DeviceUtilService";

        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v("Remoter", "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("Remoter", "Error finding setting, default accessibility to not found: " + e.getMessage());
        }

        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (1 == accessibilityEnabled) {
            Log.v("Remoter", "***ACCESSIBILIY IS ENABLED*** -----------------");
            // ENABLED_ACCESSIBILITY_SERVICES is a colon-separated list of package/class component
            // names.
            String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

            if (settingValue != null) {
                colonSplitter.setString(settingValue);
                while (colonSplitter.hasNext()) {
                    String accessabilityService = colonSplitter.next();
                    Log.v("Remoter", "-------------- > accessabilityService :: " + accessabilityService);
                    // Case-insensitive match against this app's own service component; the first
                    // match returns true.
                    if (accessabilityService.equalsIgnoreCase(service)) {
                        Log.v("Remoter", "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v("Remoter", "***ACCESSIBILIY IS DISABLED***");

        }

        return false;
    }

    /**
     * [打开设置页面提示用户手动开启辅助功能]
     */
    public static boolean openAccessibilitySettings(Context context) {
        Log.i("Remoter", "enableAccessibilitySettings...");
        // False only when no activity handles the accessibility settings action.
        boolean flag = true;
        try {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            flag = false;
            e.printStackTrace();
        }

        return flag;
    }

    public static boolean isProcessRunning(Context context, String processName) {
        boolean isRunning = false;

        // From Lollipop, processes come from ProcessUtils and must also be in the foreground;
        // earlier releases accept any running process with that name.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (AndroidAppProcess app : ProcessUtils.getAppProcesses(context)) {
                if (app.name().equals(processName) && app.foreground) {
                    return true;
                }
            }
        }else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Once a name matches, isRunning stays true for the rest of the loop.
                isRunning = (process.processName.equals(processName)) ? true : isRunning;
            }

        }
        return isRunning;
    }


    public static int getMaxVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The highest index accepted by setMusicVolume for the music stream.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Log.d("Remoter", "======== system max volume = " + maxVolume);

        return  maxVolume;
    }


    /**
     * 判断要安装的app的包名是否已存在
     *
     * @param packageName 包名
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks only for basic info; NameNotFoundException leaves packageInfo null,
            // which yields false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * 获取程序版本
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null or empty versionName gives "", and so does any exception, so callers never
            // get null.
            if (version == null || version.length() <= 0) {
                version = "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return version;
    }

    public static void showToast(Context context, String text){
        // Short-duration toast shown with the Context it is given.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
