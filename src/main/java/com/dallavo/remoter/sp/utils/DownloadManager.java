/*
 * Fetches remote content over HTTP on background threads and hands results back through callback
 * interfaces. A lazily created shared instance owns one OkHttpClient, and downloadFile queues
 * requests on it. Each response body is streamed into a file under external storage while
 * percentage progress is reported, ending in onSuccess or onFailure. loadBitmap is static and uses
 * a plain HttpURLConnection on its own new thread instead of the shared client.
 */
package com.dallavo.remoter.sp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {

    /**
     * Created on the first getInstance call and reused afterwards, so every downloadFile call
     * shares the one client below.
     */
    private static DownloadManager instance;

    private final OkHttpClient client = new OkHttpClient();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Builds a path under the external storage root, e.g. dir "download" gives <root>/download,
     * and returns its absolute path whether or not anything was created. mkdirs returns false when
     * the directory already exists as well as when it cannot be made; createNewFile is then tried,
     * which changes nothing if an entry with that name already exists.
     */
    private String createExternalDir(String dir) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), dir);
        if (!file.mkdirs()) {
            file.createNewFile();
        }
        return file.getAbsolutePath();
    }

    // 回调接口
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }


    /**
     * The work runs on a new thread, so onBitmapLoaded is also called on that thread, not the UI
     * thread. The callback fires only for a 200 response; a bad URL, another status or an I/O
     * error is printed and the callback is never called, and BitmapFactory passes null when the
     * bytes cannot be decoded.
     */
    public static void loadBitmap(final BitmapCallback callback, final String url) throws IOException {
        new Thread() {
            @Override
            public void run() {
                // 将URL转换成一个URL类的对象
                URL imageUrl = null;
                try {
                    imageUrl = new URL(url);
                } catch (MalformedURLException e) {

                    e.printStackTrace();
                }
                if (imageUrl != null) {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                        conn.setConnectTimeout(5000);
                        conn.setRequestMethod("GET");   //  默认的方式也是GET请求

                        int code = conn.getResponseCode();  //返回一个状态码  响应码
                        if (code == 200) {
                            InputStream is = conn.getInputStream();//获取服务器端响应的内容
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            is.close();
                            // 将值返回
                            callback.onBitmapLoaded(bitmap);
                        }
                        conn.disconnect();
                    } catch (ProtocolException e) {

                        e.printStackTrace();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    public interface DownloadCallback {
        void onSuccess(File file);

        void onProgress(int progress);

        void onFailure();
    }

    private String getFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Queues the request asynchronously, so every callback method runs on an OkHttp worker thread;
     * the file lands at <external root>/dir/<name from url>.
     */
    public void downloadFile(final String url, final String dir, final DownloadCallback callback) {
        Request request = new Request.Builder().url(url).build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;

                // Resolved before the try block, so an IOException from here leaves onResponse
                // instead of reaching callback.onFailure.
                String savePath = createExternalDir(dir);
                try {
                    is = response.body().byteStream();
                    // A non-2xx status is turned into an exception so the catch below reports
                    // onFailure before any file is opened.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    long total = response.body().contentLength();
                    File file = new File(savePath, getFileName(url));
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // 没有长度（分块传输）时下载中报0，完成后报100
                        int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                        callback.onProgress(progress);
                    }
                    if (total <= 0) {
                        callback.onProgress(100);
                    }
                    fos.flush();
                    callback.onSuccess(file);
                } catch (Exception e) {
                    callback.onFailure();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }

                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }
}
