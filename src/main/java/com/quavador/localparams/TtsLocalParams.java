/*
 * Local synthesis parameters wrapped under cn.sent.syn. toJson copies the resource path into
 * resDirPath and adds a non-empty dictionary path. The base class then adds resBinPath and wraps
 * the object.
 */
package com.quavador.localparams;

import android.text.TextUtils;

import com.quavador.JsonUtils;

import org.json.JSONObject;

/**
 * <p>
 * 本地的TTS，工作参数类
 * </p>
 * <ul>
 * <li>定义本地引擎配置参数，资源路径和词典路径</li>
 * </ul>
 */
public final class TtsLocalParams extends BaseParams  {

    private String dictPath;

    public TtsLocalParams() {
        super();
        setModelType("cn.sent.syn");
    }
    
    @Override
    public final JSONObject toJson() {
        // Written even when the path is empty, whereas the base class adds resBinPath only when it
        // is non-empty.
        JsonUtils.put(json, "resDirPath", getResBinPath());
        if (!TextUtils.isEmpty(dictPath)) {
            JsonUtils.put(json, "dictPath", dictPath);
        }
        return super.toJson();
    }

    public final void setDictPath(String dictPath) {
        this.dictPath = dictPath;
    }
}
