/*
 * Collects options for a cloud dialog request and turns them into JSON on each toJson call.
 * Setters for nbest, domain, dialog domain, LBS city, location and two-pass semantics pre-format
 * their env fragment when called. toJson joins those fragments in a fixed order unless a non-empty
 * env override replaces the whole string. It also decides from refText whether audio is required,
 * writes an sdsExpand object carrying multi-turn context, and writes or removes the wakeup keys so
 * values from an earlier call do not linger. The result comes from super.toJson() once these keys
 * are in place.
 */
package com.quavador.cloudparams;

import android.text.TextUtils;

import com.quavador.JsonUtils;
import com.quavador.speech.SpeechParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云端服务，人机交互工作参数类
 */
public final class CloudDialogParams extends SpeechParams {

    /**
     * Each of these holds a ready-made env fragment ending in ';', or null when that entry is to
     * be left out of env.
     */
    private String nbestEnv;
    private String domainEnv;
    private String dlgDomainEnv;
    private String lbsCityEnv;
    private String locationEnv;
    private String use2PassSemEnv;

    private String prevDomain;
    private String lastServiceType;
    private String contextId;
    private String[] commonWakeupWords;
    private String[] commonWakeupWordsPinyin;
    private String[] customWakeupWords;
    private String[] customWakeupWordsPinyin;
    private String wakeupWord;
    private String refText;
    /**
     * 0 adds no VAD keys, 1 adds frame splitting without VAD restart, 2 adds it with restart, and
     * other values add nothing.
     */
    private int vadRestartMode = 0;
    private boolean usePinyin = false;
    /**
     * Non-empty text replaces the assembled env entirely; the empty default means env is built
     * from the fragments.
     */
    private String envOverride;

    public CloudDialogParams() {
        super();
        // An empty previous domain and context id and a last service type of cloud are the
        // starting values; an empty context id keeps contextId out of sdsExpand.
        this.prevDomain = "";
        this.lastServiceType = "cloud";
        this.contextId = "";
        this.envOverride = "";
        this.wakeupWord = "";
        super.setCoreType("cn.dlg.ita");
        setParamsName("CloudDialogParams");
    }

    /**
     * n_revise_count 纠错返回个数
     */
    public final void setNbest(int n_count) {
        // An out-of-range count clears the fragment rather than clamping it. 3 gives nbest="3";
        // with the number quoted, while 0 or 11 drop nbest from env.
        if (n_count > 0 && n_count <= 10) {
            nbestEnv = "nbest=\"" + n_count + "\";";
        } else {
            nbestEnv = null;
        }

    }

    @Override
    public final void setCoreType(String coreType) {
        super.setCoreType(coreType);
    }

    @Override
    public final void setVersion(String version) {
        super.setVersion(version);
    }

    /**
     * 用户定位地址
     */
    public final void setLocation(String city, String loc, float latitude, float longitude) {
        // A null city or loc becomes an empty quoted string, and the coordinates are appended
        // unquoted. For example, city x, null loc, 31.5f and 121.5f give
        // city="x";loc="";latitude=31.5;longitude=121.5;
        locationEnv = "city=\"" + (city == null ? "" : city) + "\";loc=\""
                + (loc == null ? "" : loc) + "\";latitude=" + latitude + ";longitude=" + longitude
                + ";";
    }

    /**
     * 普通唤醒词
     */
    public final void setCommonWakeupWords(String[] commonWakeupWords) {
        // The array reference is stored as given and only read in toJson, so changes made to the
        // array before that call show up in the output.
        this.commonWakeupWords = commonWakeupWords;
    }

    /**
     * 是否使用2 次语义理解优化<br>
     * 0 不使用 <br>
     * 1 使用
     */
    public final void setUse2PassSem(int use2PassSem) {
        // Any int is written without a check, and once set the fragment stays in env for every
        // later call.
        this.use2PassSemEnv = "use_2pass_sem=" + use2PassSem + ";";
    }

    /**
     * 普通唤醒词拼音
     */
    public final void setCommonWakeupWordsPinyin(String[] commonWakeupWordsPinyin) {
        this.commonWakeupWordsPinyin = commonWakeupWordsPinyin;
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

    /**
     * 自定义唤醒词
     */
    public final void setCustomWakeupWords(String[] customWakeupWords) {
        this.customWakeupWords = customWakeupWords;
    }

    @Override
    public final JSONObject toJson() {
        // Non-empty refText sends the text and marks audio as not required. Otherwise audio is
        // required again.
        if (!TextUtils.isEmpty(this.refText)) {
            this.setAudioRequired(false);
            JsonUtils.put(json, "refText", this.refText);
        } else {
            this.setAudioRequired(true);
            JsonUtils.remove(json, "refText");// 将以前的refTxt移除
        }

        // local envs
        if (!TextUtils.isEmpty(this.envOverride)) {
            // 支持整体覆盖环境变量
            JsonUtils.put(json, "env", envOverride);
        } else {
            // Fragments are joined in this fixed order: location, nbest, domain, dlg_domain,
            // lbs_city, use_2pass_sem, use_pinyin, then the VAD keys. With nothing set, env
            // becomes the empty string.
            StringBuilder env = new StringBuilder();
            if (locationEnv != null) {
                env.append(locationEnv);
            }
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
            if (use2PassSemEnv != null) {
                env.append(use2PassSemEnv);
            }
            if (this.usePinyin) {
                env.append("use_pinyin=1;");
            }

            // Modes 1 and 2 differ only in use_vad_restart; any other nonzero mode adds nothing.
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
        }

        // sdsExpand
        JSONObject sdsExpand = new JSONObject();
        // The key is written as prevdomain in lower case. prevDomain and lastServiceType are
        // passed to put on every call, even when empty.
        JsonUtils.put(sdsExpand, "prevdomain", prevDomain);
        JsonUtils.put(sdsExpand, "lastServiceType", lastServiceType);
        if (!TextUtils.isEmpty(this.contextId)) {
            JsonUtils.put(sdsExpand, "contextId", contextId);
        }
        // A fresh sdsExpand object is built and put on every call, so it always reflects the
        // current context fields.
        JsonUtils.put(json, "sdsExpand", sdsExpand);
        // One variable is reused for the four arrays. Each branch assigns a fresh JSONArray before
        // filling it, so no array is shared between keys.
        JSONArray wws = null;
        // An empty wakeupWord adds no key and removes one left from an earlier call.
        if (!TextUtils.isEmpty(this.wakeupWord)) {
            JsonUtils.put(json, "wakeupWord", wakeupWord);
        } else {
            JsonUtils.remove(json, "wakeupWord");
        }

        // commonWakeupWords
        if (commonWakeupWords != null && commonWakeupWords.length > 0) {
            // Each word array is written only when it is non-null and non-empty, keeping the given
            // order; otherwise a key left from an earlier call is removed.
            wws = new JSONArray();
            for (String word : commonWakeupWords) {
                wws.put(word);
            }
            // The array is stored under the singular key commonWakeupWord; the other three arrays
            // follow the same naming.
            JsonUtils.put(json, "commonWakeupWord", wws);
        } else {
            JsonUtils.remove(json, "commonWakeupWord");
        }

        // commonWakeupWordsPinyin
        if (commonWakeupWordsPinyin != null && commonWakeupWordsPinyin.length > 0) {
            wws = new JSONArray();
            for (String wordPinyin : commonWakeupWordsPinyin) {
                wws.put(wordPinyin);
            }
            JsonUtils.put(json, "commonWakeupWordPinyin", wws);
        } else {
            JsonUtils.remove(json, "commonWakeupWordPinyin");
        }

        // customWakeupWords
        if (customWakeupWords != null && customWakeupWords.length > 0) {
            wws = new JSONArray();
            for (String word : customWakeupWords) {
                wws.put(word);
            }
            JsonUtils.put(json, "customWakeupWord", wws);
        } else {
            JsonUtils.remove(json, "customWakeupWord");
        }

        // customWakeupWordsPinyin
        if (this.customWakeupWordsPinyin != null && customWakeupWordsPinyin.length > 0) {
            wws = new JSONArray();
            for (String wordPinyin : customWakeupWordsPinyin) {
                wws.put(wordPinyin);
            }
            JsonUtils.put(json, "customWakeupWordPinyin", wws);
        } else {
            JsonUtils.remove(json, "customWakeupWordPinyin");
        }
        // All dialog keys are in json before the superclass builds the returned object.
        return super.toJson();
    }

    /**
     * 自定义唤醒词拼音
     */
    public final void setCustomWakeupWordsPinyin(String[] customWakeupWordsPinyin) {
        // Nothing checks that this array's length matches the custom words array; toJson writes
        // each array on its own.
        this.customWakeupWordsPinyin = customWakeupWordsPinyin;
    }

    /**
     * 交互语音参考文本，相比语法资源及词表，该字段具有更高的优先级，适合语义理解和识别结合的一些功能性应用。
     *
     * @param refText
     *            文本
     */
    public final void setRefText(String refText) {
        // Non-empty text makes the next toJson mark audio as not required. Null or empty text
        // makes audio required again.
        this.refText = refText;
    }

    /**
     * 环境变量
     * 该变量出现时，其值会覆盖其它env变量值。
     * <p>
     * 语音识别使用的环境变量，该字段由AI平台统一定义并支持。 <br>
     * <br>
     * 'nbest'=2或3 -》 纠错返回个数 0=<'nbest'<=10<br>
     * 'domain'=“calendar” -》 'domain'=“weather” 原始语音识别结果的领域设置 <br>
     * 'domain'=“medicine” -》 'domain'=“vocab” <br>
     * 'domain'=“music” -》 医药字典
     * 
     * <p>
     * 语义理解使用的环境变量
     * <p>
     * 'lbs_city'=北京（站） -》主要影响日历等具有lbs功能的应用 <br>
     * 'use_2pass_sem'=1 -》 使用二次语义理解 <br>
     * 'nbest'=2或3 -》文本分析纠错返回个数 0=<'nbest'<=10
     * <p>
     * 如：env="use_2pass_sem=1;nbest=2;lbs_city=上海";
     * */
    public final void setEnvOverride(String envOverride) {
        // Only the next toJson reads this. The fragment setters keep their values and come back
        // into use once the override is set to empty or null.
        this.envOverride = envOverride;
    }

    public final void setDomain(String domain) {
        // Null or empty clears the fragment; otherwise the value is quoted as given, so weather
        // gives domain="weather";
        if (!TextUtils.isEmpty(domain)) {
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
            // Built the same way as domain, under the key dlg_domain.
            dlgDomainEnv = "dlg_domain=\"" + dlg_domain + "\";";
        } else {
            dlgDomainEnv = null;
        }
    }

    public final void setLbsCity(String lbsCity) {
        if (!TextUtils.isEmpty(lbsCity)) {
            // Quoted as given, so a value of x gives lbs_city="x"; while null or empty drops the
            // entry.
            lbsCityEnv = "lbs_city=\"" + lbsCity + "\";";
        } else {
            lbsCityEnv = null;
        }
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
        // Read by toJson; a null or empty id leaves contextId out of sdsExpand.
        this.contextId = contextId;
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

    /**
     * 唤醒词
     */
    public final void setWakeupWord(String wakeupWord) {
        this.wakeupWord = wakeupWord;
    }
}
