/*
 * Checks a server for a newer build of this app and, if one exists, offers, downloads and installs
 * it. checkVersion fetches and parses the update JSON on a worker thread and reports the outcome
 * as a Message to the handler, which runs on the thread that built the checker. Code 0 opens the
 * offer dialog, whose confirm button starts DownloadManager.downloadFile. Progress and failure
 * return through the same handler as codes 5 and 6, while a finished file must match the installed
 * package's name and signatures before SystemUtils.installApk is called.
 */
package com.dallavo.remoter.sp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.bean.ApkInfo;
import com.dallavo.remoter.sp.ui.view.DownloadDialog;
import com.dallavo.remoter.sp.ui.view.ProgressDialog;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;

public class UpdateChecker {

    /**
     * Replaced by the worker thread in checkVersion and read on the handler thread when code 0
     * arrives, to get the download URL.
     */
    private ApkInfo updateInfo;
    private String dialogTitle;
    private Context context;
    /**
     * Created lazily on the first progress message and then reused, so later downloads keep the
     * title from the first one.
     */
    private ProgressDialog progressDialog;

    // 发送检测结果的Handler
    private Handler handler;

    public UpdateChecker(Context context) {
        updateInfo = new ApkInfo();
        this.context = context;
        // The no-argument Handler binds to the current thread's Looper, so the constructor must
        // run on a thread that has one, usually the main thread, and every message below is
        // handled there. Codes 1 to 4 from checkVersion (no update or other package, empty reply,
        // I/O error, bad JSON) fall to default and do nothing.
        handler = new Handler() {
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case 0:
                        // 有新版本要更新
                        String appName = UpdateChecker.this.context.getString(R.string.app_name);
                        String title = appName + UpdateChecker.this.context.getString(R.string.new_version);
                        String desc = (String) msg.obj;
                        // msg.obj carries the updateContent text from the server, which becomes
                        // the dialog body.
                        showDownloadDialog(0.5f, updateInfo.getDownloadUrl(), appName, title, desc);
                        break;
                    case 5:
                        updateProgress(msg.arg1);
                        break;
                    case 6:
                        // 下载失败：关闭进度框并提示用户
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        SystemUtils.showToast(UpdateChecker.this.context, "下载失败，请稍后再试");
                        break;
                    default:
                        break;
                }
            }
        };
    }

    // 获取当前客户端版本信息
    private int getCurrentVersionCode() {
        // -1 is returned when this package cannot be found, so any non-negative server version
        // then counts as newer.
        int versionCode = -1;
        PackageManager mPackageManager = context.getPackageManager();
        PackageInfo mPackageInfo;
        try {
            mPackageInfo = mPackageManager.getPackageInfo(context.getPackageName(), 0);
            Log.d("Remoter", "UpdateService get current version = " + mPackageInfo.versionCode);
            versionCode = mPackageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    // 校验安装包的包名与签名是否与当前应用一致
    private boolean matchesInstalledPackage(File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs on the handler thread. A value of 0 shows the dialog and 100 dismisses it; other values
     * only update the bar while it is showing, so nothing appears until a 0 arrives. With an
     * unknown length DownloadManager reports 0 for every chunk and then 100.
     */
    private void updateProgress(int progress) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context, dialogTitle);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            } else {
                progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
            }
        }
        if (progress == 0) {
            progressDialog.show();
        } else if (progress == 100) {
            progressDialog.dismiss();
        }

        if (progressDialog.isShowing()) {
            progressDialog.setProgress(progress);
        }
    }

    public void showDownloadDialog(float scale, String downloadUrl, String appName, String title, String desc) {
        // Set before any download starts so updateProgress can title the progress dialog when it
        // creates it.
        dialogTitle = appName + context.getString(R.string.downloading);

        final DownloadDialog dialog = new DownloadDialog(context, scale, title, desc);
        dialog.show();

        dialog.setClickListenerInterface(new DownloadDialog.ClickListenerInterface() {
            @Override
            public void confirmClick() {
                // 下载apk文件，下载完成，提示安装
                DownloadManager.getInstance().downloadFile(downloadUrl, "download", new DownloadManager.DownloadCallback() {
                    @Override
                    public void onSuccess(File file) {
                        Log.d("Remoter", " ==== Download success ====" + file.getPath());
                        // An APK whose package or signatures differ from the running app is
                        // deleted instead of installed.
                        if (matchesInstalledPackage(file)) {
                            SystemUtils.installApk(context, file.getPath());
                        } else {
                            Log.d("Remoter", " ==== Package signature mismatch ====" + file.getPath());
                            file.delete();
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        Message message = new Message();
                        message.what = 5;
                        message.arg1 = progress;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure() {
                        Log.d("Remoter", " ==== Download Fial ====");
                        handler.sendEmptyMessage(6);
                    }
                });

                // The offer dialog closes right after the download is queued; progress is shown by
                // the separate ProgressDialog.
                dialog.dismiss();
            }

            @Override
            public void cancelClick() {
                dialog.dismiss();
            }
        });
    }

    public void checkVersion(final String channel) {
        final long startTime = System.currentTimeMillis();

        Log.i("Remoter", "checkVersion channel = " + channel);

        String url;
        // The channel "hkc" selects the partner URL and any other value the default one; a null
        // channel throws here before the thread starts.
        if (channel.equals("hkc")) {
            url = "http://update.example:3000/update_sp_partner";
        } else {
            url = "http://update.example:3000/update_sp_default";
        }

        new Thread() {
            public void run() {
                HttpURLConnection conn = null;
                String result = null;

                // The finally block sends this message, so the early returns below still deliver
                // their code.
                Message msg = Message.obtain();
                try {
                    URL url_tmp = new URL(url);
                    conn = (HttpURLConnection) url_tmp.openConnection();
                    // 读取返回信息
                    result = JsonParser.readResponse(conn);
                    Log.d("Remoter", "DialogUtil checkVersion json result: " + result);
                    if (null == result) {
                        msg.what = 2;
                        return;
                    }
                    try {
                        updateInfo = JsonParser.parseUpdateInfo(result);
                        // 判断包名
                        String localPkgName = context.getPackageName();
                        // A reply naming another package is reported the same as no update, code
                        // 1.
                        if (!localPkgName.equals(updateInfo.packageName)) {
                            msg.what = 1;
                            return;
                        }
                        int serverVersion = Integer.parseInt(updateInfo.versionCode);
                        // 判断版本号
                        int currentVersion = getCurrentVersionCode();
                        // Example: server 12 against installed 11 gives code 0 with the update
                        // text as msg.obj; 11 against 11 gives code 1.
                        if (serverVersion > currentVersion) {
                            Log.d("Remoter", "DialogUtil app have new version to update");
                            msg.what = 0;
                            msg.obj = updateInfo.getAppName();
                        } else {
                            Log.d("Remoter", "DialogUtil app have no version to update");
                            msg.what = 1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg.what = 4; // JSON解析异常
                    }
                } catch (IOException e) {
                    msg.what = 3; // IO异常
                    e.printStackTrace();
                } finally {
                    long endTime = System.currentTimeMillis();
                    long elapsed = endTime - startTime; // 耗时
                    // Pads the check to at least two seconds, e.g. a reply after 600 ms waits
                    // another 1400 ms before the message is sent.
                    if (elapsed < 2000L) {
                        try {
                            Thread.sleep(2000L - elapsed);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    handler.sendMessage(msg);

                    // readResponse leaves the connection open, so it is closed here after the
                    // result is sent.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();

    }
}
