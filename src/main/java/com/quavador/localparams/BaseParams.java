/*
 * Base for local engine parameters. Subclasses fill the protected json with engine settings, and
 * toJson wraps that object under the key named by modelType, such as {"cn.sds": {...}}. A
 * non-empty resource path is added to the inner object at that time. The subclass constructors
 * shown set modelType.
 */
package com.quavador.localparams;

import android.text.TextUtils;

import com.quavador.JsonUtils;

import org.json.JSONObject;

/**
 * <p>
 * 本地引擎，工作参数类功能概述：
 * </p>
 * <ul>
 * <li>定义本地引擎配置参数</li>
 * </ul>
 */
public class BaseParams implements JsonConfig {

    protected JSONObject json = new JSONObject();
    private String modelType;
    private String resBinPath;

    public final String getResBinPath() {
        return resBinPath;
    }

    public final void setResBinPath(String resBinPath) {
        this.resBinPath = resBinPath;
    }

    @Override
    public JSONObject toJson() {
        // A new wrapper is made on each call, but the inner json is the same object every time, so
        // keys written earlier persist.
        final JSONObject jsonParams = new JSONObject();
        // set res bin path
        if (!TextUtils.isEmpty(resBinPath)) {
            JsonUtils.put(json, "resBinPath", resBinPath);
        }
        JsonUtils.put(jsonParams, modelType, json);
        return jsonParams;
    }

    public final void setModelType(String modelType) {
        this.modelType = modelType;
    }

}
