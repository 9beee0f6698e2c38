/*
 * Local wakeup settings under cn.wakeup. The constructor defaults to result mode 1, wave cache off
 * and 16K. toJson writes the sample rate, cache flag, result mode and network binary path into the
 * inner JSON before the base class wraps it.
 */
package com.quavador.localparams;

import com.quavador.AISampleRate;
import com.quavador.JsonUtils;

import org.json.JSONObject;

/**
 * <p>
 * 本地唤醒，工作参数类功能概述：
 * </p>
 * <ul>
 * <li>定义唤醒工作参数，包括采样率以及获取返回结果模式</li>
 * </ul>
 */
public final class WakeupParams extends BaseParams {

    /**
     * Package-private, and useWavCache has no setter, so WakeupRecParams in this package can
     * overwrite both when it takes in this object.
     */
    int wakeupRetMode;
    int useWavCache;
    private String netBinPath;
    private AISampleRate sampleRate;

    public WakeupParams() {
        super();
        setModelType("cn.wakeup");
        this.wakeupRetMode = 1;
        this.useWavCache = 0;
        this.sampleRate = AISampleRate.SAMPLE_RATE_16K;
    }

    public final void setWakeupRetMode(int wakeupRetMode) {
        this.wakeupRetMode = wakeupRetMode;
    }

    public final void setSampleRate(AISampleRate sampleRate) {
        this.sampleRate = sampleRate;
    }


    @Override
    public final JSONObject toJson() {
        // A null sampleRate set through setSampleRate makes this line throw NullPointerException.
        JsonUtils.put(json, "sampleRate", sampleRate.getValue());
        JsonUtils.put(json, "useWavCache", useWavCache);
        JsonUtils.put(json, "wakeupRetMode", wakeupRetMode);
        JsonUtils.put(json, "netBinPath", netBinPath);
        return super.toJson();
    }


    public final void setNetBinPath(String netBinPath) {
        this.netBinPath = netBinPath;
    }
}
