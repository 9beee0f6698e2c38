/*
 * Local SDS parameters wrapped under cn.sds. The setters write the binary flag as 1 or 0 and the
 * config path straight into the inner JSON.
 */
package com.quavador.localparams;

import com.quavador.JsonUtils;

/**
 * <p>
 * 本地SDS，工作参数类功能概述：
 * </p>
 * <ul>
 * <li>定义本地SDS配置参数</li>
 * </ul>
 */
public final class SdsLocalParams extends BaseParams {

    public SdsLocalParams() {
        super();
        setModelType("cn.sds");
    }

    public final void setBinary(boolean isbin) {
        JsonUtils.put(json, "isbin", isbin ? 1 : 0);
    }

    public final void setCfgPath(String cfgPath) {
        JsonUtils.put(json, "cfgPath", cfgPath);
    }
}
