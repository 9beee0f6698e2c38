/*
 * Combines local wakeup and recognition settings under cn.wakeuprec. toJson embeds the inner
 * cn.wakeup object from a WakeupParams and the inner cn.asr.rec object from an AsrRecConfig. It
 * then adds word lists that route words to native, cloud or none, along with the upload flag,
 * audio length and a cloud server object. setWakeupParams and setAsrRecConfig must both be called
 * before toJson, which dereferences both.
 */
package com.quavador.localparams;

import com.quavador.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地唤醒+识别，工作参数类
 */
public final class WakeupRecParams extends BaseParams {


    private String[] noneWords;
    private String[] nativeWords;
    private String[] cloudWords;
    /**
     * audioLength and uploadEnabled default to 0 and false.
     */
    private int audioLength;
    private boolean uploadEnabled;
    private WakeupParams wakeupParams;
    private AsrRecConfig asrRecConfig;
    private int coverWakeup = 0;
    private String serverAddr;

    public WakeupRecParams() {
        super();
        setModelType("cn.wakeuprec");

    }

    public final void setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
    }

    public final void setAudioLength(int audioLength) {
        this.audioLength = audioLength;
    }

    public final void setCoverWakeup(int coverWakeup) {
        this.coverWakeup = coverWakeup;
    }

    public final void setAsrRecConfig(AsrRecConfig asrRecConfig) {
        this.asrRecConfig = asrRecConfig;
    }

    public final void setWakeupParams(WakeupParams wakeupParams) {
        this.wakeupParams = wakeupParams;
        // The passed object itself is changed rather than a copy, so the caller's WakeupParams
        // keeps mode 1 and cache 1. toJson reads that object at call time, so a later
        // setWakeupRetMode on it still takes effect. A null argument throws NullPointerException
        // after the field has been assigned.
        wakeupParams.wakeupRetMode = 1;

        // 强制开启音频缓存
        wakeupParams.useWavCache = 1;
    }

    public final void setNbNativeWords(String[] nbNativeWords) {
        this.nativeWords = nbNativeWords;
    }

    public final void setCloudWords(String[] cloudWords) {
        this.cloudWords = cloudWords;
    }

    public final void setNoneWords(String[] noneWords) {
        this.noneWords = noneWords;
    }

    public final void setUploadEnabled(boolean isUploadEnabled) {
        this.uploadEnabled = isUploadEnabled;
    }

    private JSONObject toRecWayJson() {
        JSONObject recWay = new JSONObject();
        JSONArray nativeJsonArray = new JSONArray();
        // A null or empty list still yields an empty array, so native, cloud and none are always
        // put.
        if (nativeWords != null && nativeWords.length > 0) {
            for (String word : nativeWords) {
                nativeJsonArray.put(word);
            }
        }
        JsonUtils.put(recWay, "native", nativeJsonArray);
        JSONArray cloudJsonArray = new JSONArray();
        if (cloudWords != null && cloudWords.length > 0) {
            for (String word : cloudWords) {
                cloudJsonArray.put(word);
            }
        }
        JsonUtils.put(recWay, "cloud", cloudJsonArray);
        JSONArray noneJsonArray = new JSONArray();
        if (noneWords != null && noneWords.length > 0) {
            for (String word : noneWords) {
                noneJsonArray.put(word);
            }
        }
        JsonUtils.put(recWay, "none", noneJsonArray);
        return recWay;
    }

    private JSONObject toServerJson() {
        JSONObject servers = new JSONObject();
        // The address is wrapped as an object with a single server key and placed under cloud by
        // toJson.
        JsonUtils.put(servers, "server", serverAddr);
        return servers;
    }

    @Override
    public final JSONObject toJson() {
        // Only the inner object is taken from each child's wrapped output, so it sits directly
        // under cn.wakeup and cn.asr.rec here. optJSONObject returns null if the child's output
        // lacks that key.
        JsonUtils.put(json, "cn.wakeup", wakeupParams.toJson().optJSONObject("cn.wakeup"));
        JsonUtils.put(json, "cn.asr.rec", asrRecConfig.toJson().optJSONObject("cn.asr.rec"));
        JsonUtils.put(json, "cover_wakeup", coverWakeup);
        JsonUtils.put(json, "recWay", toRecWayJson());
        // The upload flag is sent as 1 or 0.
        JsonUtils.put(json, "uploadEnable", uploadEnabled ? 1 : 0);
        JsonUtils.put(json, "audioLength", audioLength);
        JsonUtils.put(json, "cloud", toServerJson());
        return super.toJson();
    }
}
