/*
 * Collects options for a cloud SDS request: the dialog parameter set without location, two-pass
 * semantics, env override or wakeup words. The env-related setters pre-format their fragments. On
 * every call, toJson decides from refText whether audio is required, joins the fragments into env
 * and builds a fresh sdsExpand object with the multi-turn context. It then returns super.toJson().
 */
package com.quavador.cloudparams;

import android.text.TextUtils;

import com.quavador.JsonUtils;
import com.quavador.speech.SpeechParams;

import org.json.JSONObject;

/**
 * 云端服务，人机交互工作参数类
 */
public final class CloudSdsParams extends SpeechParams {

    /**
     * Each holds a formatted fragment ending in ';', or null when that entry is omitted.
     */
    private String nbestEnv;
    private String domainEnv;
    private String dlgDomainEnv;
    private String lbsCityEnv;

    private String prevDomain;
    private String lastServiceType;
    private String contextId;
    private String refText;
    private int vadRestartMode = 0;
    private boolean usePinyin = false;

    public CloudSdsParams() {
        super();

        // Same defaults as the dialog class: empty previous domain and context id, last service
        // type cloud.
        this.prevDomain = "";
        this.lastServiceType = "cloud";
        this.contextId = "";
        setCoreType("cn.sds");
        setParamsName("CloudSdsParams");
    }

    /**
     * n_revise_count 纠错返回个数
     */
    public final void setNbest(int n_count) {
        // The accepted range is 1 to 10 inclusive. 4 gives nbest="4"; while 0 or -1 clear the
        // entry.
        if (n_count > 0 && n_count <= 10) {
            nbestEnv = "nbest=\"" + n_count + "\";";
        } else {
            nbestEnv = null;
        }
    }
    
    /**
     * vadRestart 0 不分段，1 分段不重启VAD，2 分段并重启VAD
     */
    public final void setVadRestartMode(int mode) {
        this.vadRestartMode = mode;
    }
    
    /**
     * 设置是否使用拼音功能
     *
     * @param enable 设置为true 则输出拼音,否则不使用
     */
    public final void setUsePinyin(boolean enable) {
        this.usePinyin = enable;
    }

    @Override
    public final JSONObject toJson() {
        // Non-empty refText makes audio not required. Setting it back to null or empty makes the
        // next call require audio again.
        if (!TextUtils.isEmpty(this.refText)) {
            this.setAudioRequired(false);
            JsonUtils.put(json, "refText", this.refText);
        } else {
            this.setAudioRequired(true);
            JsonUtils.remove(json, "refText");// 将以前的refTxt移除
        }

        // The order is nbest, domain, dlg_domain, lbs_city, use_pinyin, then the VAD keys. Unlike
        // the ASR class, no entry is always present, so env can be the empty string.
        StringBuilder env = new StringBuilder();
        if (nbestEnv != null) {
            env.append(nbestEnv);
        }
        if (domainEnv != null) {
            env.append(domainEnv);
        }
        if (dlgDomainEnv != null) {
            env.append(dlgDomainEnv);
        }
        if (lbsCityEnv != null) {
            env.append(lbsCityEnv);
        }
        if (usePinyin) {
            env.append("use_pinyin=1;");
        }
        
        // Mode 1 adds frame splitting without VAD restart and mode 2 adds it with restart; other
        // nonzero values add nothing.
        if (vadRestartMode != 0) {
            if (vadRestartMode == 1) {
            	env.append("use_frame_split= 1;");
            	env.append("use_vad_restart= 0;");

            } else if (vadRestartMode == 2) {
            	env.append("use_frame_split= 1;");
            	env.append("use_vad_restart= 1;");
            }
        }
        JsonUtils.put(json, "env", env.toString());
        // sdsExpand
        JSONObject sdsExpand = new JSONObject();
        // The key is prevdomain in lower case. It and lastServiceType are put on every call;
        // contextId is added only when non-empty.
        JsonUtils.put(sdsExpand, "prevdomain", prevDomain);
        JsonUtils.put(sdsExpand, "lastServiceType", lastServiceType);
        if (!TextUtils.isEmpty(this.contextId)) {
            JsonUtils.put(sdsExpand, "contextId", contextId);
        }
        JsonUtils.put(json, "sdsExpand", sdsExpand);

        // The subclass keys are set first so the superclass result includes them.
        return super.toJson();
    }

    /**
     * sdsExpand : {
     * 'contextId':'1234',
     * 'lastServiceType':'asr',
     * 'prevDomain':'query_price'
     * }
     * 多轮标识号，在多轮结构下使用
     */
    public final void setContextId(String contextId) {
        this.contextId = contextId;
    }

    /**
     * 交互语音参考文本，相比语法资源及词表，该字段具有更高的优先级，适合语义理解和识别结合的一些功能性应用。
     *
     * @param refText
     *            文本
     */
    public final void setRefText(String refText) {
        this.refText = refText;
    }

    public final void setDomain(String domain) {
        if (!TextUtils.isEmpty(domain)) {
            // Quoted as given; null or empty removes domain from the next env.
            domainEnv = "domain=\"" + domain + "\";";
        } else {
            domainEnv = null;
        }

    }
    
    /**
     * 语义理解模块声明使用的领域名称，
     */
    public final void setDlgDomain(String dlg_domain) {
        if (!TextUtils.isEmpty(dlg_domain)) {
            dlgDomainEnv = "dlg_domain=\"" + dlg_domain + "\";";
        } else {
            dlgDomainEnv = null;
        }
    }

    public final void setLbsCity(String lbsCity) {
        if (!TextUtils.isEmpty(lbsCity)) {
            lbsCityEnv = "lbs_city=\"" + lbsCity + "\";";
        } else {
            lbsCityEnv = null;
        }
    }

    /**
     * 最近一次的domain
     */
    public final void setPrevDomain(String prevDomain) {
        this.prevDomain = prevDomain;
    }

    /**
     * 最近一次的服务类型，如 cloud,localdm,localsds
     */
    public final void setLastServiceType(String lastServiceType) {
        this.lastServiceType = lastServiceType;
    }

}
