/*
 * Describes recorder settings as JSON. Only the wave path can be changed; the other values are
 * fixed field defaults plus two constants. toJson writes all of them into the same JSONObject on
 * every call and returns it.
 */
package com.quavador.cloudparams;

import com.quavador.JsonUtils;
import com.quavador.SpeechConstants;
import com.quavador.common.AIConstant;

import org.json.JSONObject;

/**
 * <p>
 * 录音机工作参数定义类
 * </p>
 * <ul>
 *   <li> 影响录音成功率的参数配置类，录音机参数不当将导致语音起点和终点检测问题</li>
 *   <li> 见技术文档，录音机工作参数说明 </li>
 * </ul>
 */
public final class RecorderParams {
    private JSONObject json = new JSONObject();

    /**
     * The fixed defaults are frame length 512, backN 50, segment time 500, filter length 2048 and
     * overlay time 2000; no setter changes them.
     */
    private int frameLen = 512;
    private int backN = 50;
    private int segmentTime = 500; //每段时间
    private int filterLen = 2048;
    private String wavePath;

    private int overlayTime = 2000; //搜索有效数据段，超时
	
	public final JSONObject toJson() {
        // Every key is rewritten on each call, so a wave path changed later shows up in the same
        // object.
        JsonUtils.put(json, "type", SpeechConstants.RECORDER_TYPE);
        JsonUtils.put(json, "wavePath", wavePath);
        JsonUtils.put(json, "backN", backN);
        JsonUtils.put(json, "filterLen", filterLen);
        JsonUtils.put(json, "frameLen", frameLen);
        // segmentTime is sent under the key time.
        JsonUtils.put(json, "time", segmentTime);
        JsonUtils.put(json, "overlayTime", overlayTime);
        JsonUtils.put(json, "recChannel", AIConstant.REC_CHANNEL);
		return json;
	}
	
	public final void setWavePath(String wavePath) {
		this.wavePath = wavePath;
	}

    @Override
    public final String toString() {
    	return toJson().toString();
    }
}
