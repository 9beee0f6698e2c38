// Stand-in for the speech SDK's com.quavador.export.engines.AIMixASREngine (the SDK is not
// served): a mixed (local + cloud) recognition engine that recognizes nothing. It keeps its
// settings, drops the audio it is fed, and ends each recording with the SDK's no-speech error.
// As in the SDK, the listener is called on the main looper.
package com.quavador.export.engines;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quavador.AIError;
import com.quavador.export.listeners.AIASRListener;

import java.util.HashMap;
import java.util.Map;

public class AIMixASREngine {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> params = new HashMap<>();
    private AIASRListener listener;

    public static AIMixASREngine createInstance() {
        return new AIMixASREngine();
    }

    public void setRTMode(int mode) { params.put("rtMode", mode); }

    public void setResBin(String resBin) { params.put("resBin", resBin); }

    public void setNetBin(String netBin, boolean isAssets) { params.put("netBin", netBin); params.put("netBinInAssets", isAssets); }

    public void setUseCustomFeed(boolean useCustomFeed) { params.put("useCustomFeed", useCustomFeed); }

    public void setVadResource(String vadResource) { params.put("vadResource", vadResource); }

    public void setServer(String server) { params.put("server", server); }

    public void setUseXbnfRec(boolean useXbnfRec) { params.put("useXbnfRec", useXbnfRec); }

    public void setRes(String res) { params.put("res", res); }

    public void setDomain(String domain) { params.put("domain", domain); }

    public void setUsePinyin(boolean usePinyin) { params.put("usePinyin", usePinyin); }

    public void setUseForceout(boolean useForceout) { params.put("useForceout", useForceout); }

    public void setAthThreshold(float athThreshold) { params.put("athThreshold", athThreshold); }

    public void setIsRelyOnLocalConf(boolean relyOnLocalConf) { params.put("isRelyOnLocalConf", relyOnLocalConf); }

    public void setIsPreferCloud(boolean preferCloud) { params.put("isPreferCloud", preferCloud); }

    public void setLocalBetterDomains(String[] domains) { params.put("localBetterDomains", domains); }

    public void setWaitCloudTimeout(int timeout) { params.put("waitCloudTimeout", timeout); }

    public void setPauseTime(int pauseTime) { params.put("pauseTime", pauseTime); }

    public void setUseConf(boolean useConf) { params.put("useConf", useConf); }

    public void setNoSpeechTimeOut(int timeout) { params.put("noSpeechTimeOut", timeout); }

    public void setDeviceId(String deviceId) { params.put("deviceId", deviceId); }

    public void setCloudVadEnable(boolean enable) { params.put("cloudVadEnable", enable); }

    public void setUploadEnable(boolean enable) { params.put("uploadEnable", enable); }

    public void setTmpDir(String tmpDir) { params.put("tmpDir", tmpDir); }

    public void setUseCloud(boolean useCloud) { params.put("useCloud", useCloud); }

    public void setNetWorkState(String state) { params.put("netWorkState", state); }

    public void setCoreType(String coreType) { params.put("coreType", coreType); }

    public void init(Context context, AIASRListener listener, String appKey, String secretKey) {
        this.listener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(0);
            }
        });
    }

    public void start() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onReadyForSpeech();
            }
        });
    }

    public void feedData(byte[] data) {
        // Recognizes nothing: the audio is dropped.
    }

    public void stopRecording() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onEndOfSpeech();
                listener.onError(new AIError(70904, "没有检测到语音"));
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    /** Runs a callback on the main looper unless the engine is destroyed by then. */
    private void post(final Runnable callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    callback.run();
                }
            }
        });
    }
}
