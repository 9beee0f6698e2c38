/*
 * Turns JSON text returned by the app's servers into bean objects and also carries two small HTTP
 * helpers that fetch that text. Each parse method walks a fixed path of nested objects and arrays
 * and copies string fields into setters; the org.json getters throw JSONException when a key is
 * missing or has the wrong type. readResponse and httpGet return null instead of throwing on a bad
 * fetch. parseVideoDetail additionally orders its sources by their position in AppConfig.appKeys
 * through symbolIndex and sortBySymbol.
 */
package com.dallavo.remoter.sp.utils;

import com.dallavo.remoter.sp.AppConfig;
import com.dallavo.remoter.sp.bean.ApkInfo;
import com.dallavo.remoter.sp.bean.SearchItem;
import com.dallavo.remoter.sp.bean.SegmentInfo;
import com.dallavo.remoter.sp.bean.SourceInfo;
import com.dallavo.remoter.sp.bean.VideoGroup;
import com.dallavo.remoter.sp.bean.VideoSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Reads the four update fields as strings; versionCode stays a string and is parsed to int by
     * UpdateChecker, and the updateContent text is stored through setAppName, which UpdateChecker
     * later shows as the dialog description.
     */
    static ApkInfo parseUpdateInfo(String json) throws JSONException {
        ApkInfo info = new ApkInfo();
        JSONObject jsonObject = new JSONObject(json);
        info.setPackageName(jsonObject.getString("packageName"));
        info.setVersionCode(jsonObject.getString("versionCode"));
        info.setAppName(jsonObject.getString("updateContent"));
        info.setDownloadUrl(jsonObject.getString("downloadUrl"));

        return info;
    }


    /**
     * Expects a connection that has not yet connected, since the method and timeouts are set here
     * before connect. Returns the whole body as a string only for status 200; any other status
     * returns null without reading the body. The connection is left open, so the caller must
     * disconnect it.
     */
    public static String readResponse(HttpURLConnection conn) throws IOException {

        String result = "";

        InputStream is = null;
        ByteArrayOutputStream baos = null;

        // 1 访问方式
        conn.setRequestMethod("GET");
        // 2 超时时间
        conn.setConnectTimeout(5000);
        // 3 读取超时
        conn.setReadTimeout(5000);

        // 6 连接
        conn.connect();
        // 7 获取请求码
        int code = conn.getResponseCode();
        if (code == 200) {
            // 请求成功
            // 8 获取流数据
            is = conn.getInputStream();

            baos = new ByteArrayOutputStream();

            // 9 读取字节流数据
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }

            is.close();
            baos.close();

            // toString decodes the collected bytes with the platform default charset.
            result = baos.toString(); // 字节转字符串
        } else {
            return null;
        }
        return result;
    }

    // 解析JSON
    public static List<SourceInfo> parseAppList(String key, String json) throws JSONException {
        // Reads the array stored under key; each entry's name, icon, downloadUrl and packageName
        // values go to setIconUrl, setTitle, setDeviceId and setCategory in that order. An empty
        // array gives an empty list.
        List<SourceInfo> list = new ArrayList<>();

        JSONObject jsonObject = new JSONObject(json);

        JSONArray jsonArray = jsonObject.getJSONArray(key);

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject itemObject = jsonArray.getJSONObject(i);
            SourceInfo sourceInfo = new SourceInfo();
            sourceInfo.setIconUrl(itemObject.getString("name"));
            sourceInfo.setTitle(itemObject.getString("icon"));
            sourceInfo.setDeviceId(itemObject.getString("downloadUrl"));
            sourceInfo.setCategory(itemObject.getString("packageName"));
            list.add(sourceInfo);
        }

        return list;
    }

    /**
     * Position of symbol in AppConfig.appKeys, used as a sort key; unknown symbols get 10000,
     * which places them after every listed key as long as the array is shorter than that.
     */
    private static int symbolIndex(String symbol) {
        for (int i = 0; i < AppConfig.appKeys.length; i++) {
            if (AppConfig.appKeys[i].equals(symbol)) {
                return i;
            }
        }

        return 10000;
    }

    private static void sortBySymbol(ArrayList<VideoSource> videoSources) {
        // Collections.sort is stable, so sources with the same index, including all unknown ones,
        // keep their JSON order.
        Collections.sort(videoSources, new Comparator<VideoSource>() {
            @Override
            public int compare(VideoSource o1, VideoSource o2) {
                return Integer.compare(symbolIndex(o1.getSymbol()), symbolIndex(o2.getSymbol()));
            }
        });
    }

    /**
     * Follows data.video.subitem and builds one SearchItem per entry from its wkid, name and
     * cover, in that constructor order.
     */
    public static ArrayList<SearchItem> parseVideoList(String json) throws JSONException {
        ArrayList<SearchItem> recommendeds = new ArrayList<>();

        JSONObject jsonObject = new JSONObject(json);

        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONObject("video").getJSONArray("subitem");

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            String title = item.getString("name");
            String coverUrl = item.getString("cover");
            String wkid = item.getString("wkid");
            SearchItem info = new SearchItem(wkid, title, coverUrl);
            recommendeds.add(info);
        }

        return recommendeds;
    }

    /**
     * Only an exact empty string is replaced by the placeholder 未知 (unknown); whitespace-only text
     * passes through unchanged.
     */
    private static String defaultIfEmpty(String input) {
        if (input.equals("")) {
            return "未知";
        }

        return input;
    }

    // 解析JSON
    public static VideoGroup parseVideoDetail(String json) throws JSONException {
        VideoGroup videoGroup = new VideoGroup();

        JSONObject jsonObject = new JSONObject(json);
        JSONObject dataJson = jsonObject.getJSONObject("data");

        // All group fields come from data.detail; name, cover and updateto go to setGroupId,
        // setGroupName and setCoverUrl, and only showtime, area, directors and actors receive the
        // placeholder when empty.
        JSONObject detail = dataJson.getJSONObject("detail");

        videoGroup.setGroupId(detail.getString("name"));
        videoGroup.setGroupName(detail.getString("cover"));
        videoGroup.setCoverUrl(detail.getString("updateto"));

        videoGroup.setDescription(defaultIfEmpty(detail.getString("showtime")));
        videoGroup.setTag(defaultIfEmpty(detail.getString("area")));
        videoGroup.setRank(defaultIfEmpty(detail.getString("directors")));
        videoGroup.setThumbnail(defaultIfEmpty(detail.getString("actors")));
        videoGroup.setExtraInfo(detail.getString("wktype"));
        videoGroup.setRemark(detail.getString("wkid"));
        videoGroup.setBanner(detail.getString("desc"));

        JSONArray jsonArray = detail.getJSONArray("source");
        ArrayList<VideoSource> videoSources = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            String from = item.getString("from");
            String name = item.getString("name");
            String icon = item.getString("icon");
            String df_icon = item.getString("df_icon");
            String episodeUrl = item.getString("episodeUrl");
            JSONObject intent = item.getJSONObject("intent");
            String packageName = intent.getString("p");
            String downloadUrl = intent.getString("u");
            // Only the first entry of intent.is is used; an empty array throws JSONException.
            JSONObject is = intent.getJSONArray("is").getJSONObject(0);
            String startMode = is.getString("m");//start mode
            String intentUri = is.getString("i");

            VideoSource info = new VideoSource();
            info.setSymbol(from);
            info.setName(name);
            info.setIcon(icon);
            info.setDefaultIcon(df_icon);
            info.setEpisodeUrl(episodeUrl);
            info.setPackage(packageName);
            info.setDownloadUrl(downloadUrl);
            // The m value must be a decimal integer string; otherwise Integer.parseInt throws
            // NumberFormatException, a runtime exception outside the declared JSONException.
            info.setStartMode(Integer.parseInt(startMode));
            info.setIntentUri(intentUri);
            if (is.has("b")) {
                // Keeps the text after the first = in the first b entry's d value, e.g. "id=123"
                // gives "123" and "a=b=c" gives "b"; a d value with nothing after its first =
                // throws ArrayIndexOutOfBoundsException.
                info.setMangoMediaId(is.getJSONArray("b").getJSONObject(0).getString("d").split("=")[1]);
            }
            videoSources.add(info);
        }

        // Sorting runs once all sources are built, so the list handed to setVideos is already in
        // appKeys order.
        sortBySymbol(videoSources);

        videoGroup.setVideos(videoSources);

        return videoGroup;
    }

    /**
     * Walks data.episodes; episode becomes the start, intent.n the label, the first intent.is
     * entry's m the end and its i the cover, with psid and ssid copied only when present.
     */
    public static ArrayList<SegmentInfo> parseEpisodes(String json) throws JSONException {
        ArrayList<SegmentInfo> segmentInfos = new ArrayList<>();

        JSONObject jsonObject = new JSONObject(json);
        JSONObject dataJson = jsonObject.getJSONObject("data");

        JSONArray array = dataJson.getJSONArray("episodes");

        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            String id = item.getString("from");
            String episode = item.getString("episode");
            // One episode value that fails SystemUtils.isNumeric discards the whole result: the
            // method returns null rather than a partial list, so callers must check for null as
            // well as for an empty list.
            if (!SystemUtils.isNumeric(episode)) {
                segmentInfos = null;
                break;
            }
            JSONObject intent = item.getJSONObject("intent");
            String name = intent.getString("n");
            JSONArray is = intent.getJSONArray("is");
            JSONObject startInfo = is.getJSONObject(0);
            String startMode = startInfo.getString("m");
            String link_url = startInfo.getString("i");

            SegmentInfo segmentInfo = new SegmentInfo();

            segmentInfo.setSegmentId(id);
            segmentInfo.setStart(Integer.parseInt(episode));
            segmentInfo.setLabel(name);
            // Same rule as the start value: m must parse as an int or a NumberFormatException
            // escapes.
            segmentInfo.setEnd(Integer.parseInt(startMode));
            segmentInfo.setCover(link_url);
            if (item.has("psid")) {
                segmentInfo.setSummary(item.getString("psid"));
            }
            if (item.has("ssid")) {
                segmentInfo.setLink(item.getString("ssid"));
            }

            segmentInfos.add(segmentInfo);
        }

        return segmentInfos;
    }

    /**
     * Blocks the calling thread on a fresh OkHttpClient; the body text is returned whatever the
     * status code, and any exception, such as a network failure or a call from Android's main
     * thread, yields null.
     */
    public static String httpGet(String url) {
        OkHttpClient okHttpClient = new OkHttpClient();

        Request request = new Request.Builder().url(url).get().build();

        Response response;
        String res = null;
        try {
            response = okHttpClient.newCall(request).execute();
            res = response.body().string();
        } catch (Exception e) {

        }

        return res;
    }


    /**
     * Reads only the first element of data.hotword and collects the word of each searchwords entry
     * in order.
     */
    public static ArrayList<String> parseHotWords(String json) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);
        JSONArray array = jsonObject.getJSONObject("data")
                .getJSONArray("hotword").getJSONObject(0).getJSONArray("searchwords");

        ArrayList<String> hotwords = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            String title = item.getString("word");
            hotwords.add(title);
        }

        return hotwords;
    }
}
