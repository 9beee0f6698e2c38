/*
 * Local wakeup parameters under cn.wakeup that can also request boundary output. toJson lets the
 * base class build the wrapper first, then sets useOutputBoundary to 1 inside the cn.wakeup
 * object. When the flag is false, no key is written.
 */
package com.quavador.localparams;

import com.quavador.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地唤醒，可输出边界的工作参数类
 */
public final class WakeupBoundaryParams extends BaseParams {

    private boolean outputBoundary = false;

    public WakeupBoundaryParams() {
        super();
        setModelType("cn.wakeup");
    }

    public final void setOutputBoundary(boolean outputBoundary) {
        this.outputBoundary = outputBoundary;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject jsonParams = super.toJson();
        if (outputBoundary) {
            try {
                // getJSONObject throws JSONException if cn.wakeup is missing or not an object.
                // That exception is caught and printed, and the wrapper is returned without the
                // flag.
                JsonUtils.put(jsonParams.getJSONObject("cn.wakeup"), "useOutputBoundary", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonParams;
    }
}
