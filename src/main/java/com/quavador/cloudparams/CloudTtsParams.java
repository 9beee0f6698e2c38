/*
 * Holds cloud speech synthesis options on top of TtsParams. The constructor sets mp3 output, the
 * cloud server, the Chinese sentence synthesis core type and raw text. Setters store rate,
 * margins, volume, streaming and reference text in fields. toJson writes those fields into json on
 * each call and then returns super.toJson(). refText lives in this class, and its getter and
 * setter are overridden to use this field.
 */
package com.quavador.cloudparams;

import com.quavador.JsonUtils;
import com.quavador.tts.TtsParams;

import org.json.JSONObject;

public final class CloudTtsParams extends TtsParams {

	private String refText;
    /**
     * The defaults are rate 1.0, margins 5, volume 90 and no streaming. None of the setters check
     * the documented ranges.
     */
    private float speechRate = 1.0f;
    private int rightMargin = 5;
    private int leftMargin = 5;
    private int speechVolume = 90;
    private boolean useStream = false;

	public CloudTtsParams() {
		super();
		setAudioType("mp3");
		setServerType("cloud");
		setCoreType("cn.sent.syn");
		setTextType("raw");
		setParamsName("CloudTTSParams");
	}
	
    /**
     * 设置合成的速度
     * @param speechRate: 0.5 ~ 2.0
     */
    public final void setSpeechRate(float speechRate){
        this.speechRate = speechRate;
    }
  
    /**
     *设置文本合成的左边界如：<百度> 钱很贵
     * @param leftMargin
     */
    public final void setLeftMargin(int leftMargin){
        this.leftMargin = leftMargin;
    }

    /**
     * 设置文本合成的右边界如：钱很贵<百度> 
     * @param rightMargin
     */
    public final void setRightMargin(int rightMargin){
        this.rightMargin = rightMargin;
    }

	@Override
	public final void setVersion(String version) {
		super.setVersion(version);
	}

    /**
     * 设置合成音频的响度
     * @param speechVolume 0 ~ 99
     */
    public final void setSpeechVolume(int speechVolume){
        this.speechVolume = speechVolume;
    }

    /**
     * 设置是否进行流合成
     * @param useStream 可使用流合成
     */
    public final void setUseStream(boolean useStream){
        this.useStream = useStream;
    }

    @Override
	public final JSONObject toJson() {
        JsonUtils.put(json, "speechRate", speechRate);
        // refText is passed to put with no empty check, unlike the dialog classes, which skip or
        // remove it.
        JsonUtils.put(json, "refText", refText);
        JsonUtils.put(json, "leftMargin", leftMargin);
        JsonUtils.put(json, "rightMargin", rightMargin);
        JsonUtils.put(json, "speechVolume", speechVolume);
        // Streaming is sent as the number 1 or 0.
        JsonUtils.put(json, "useStream", useStream == true ? 1 : 0);
		return super.toJson();
	}

    /**
     * 语种选择
     *
     * @param value 0 表示中文，1 表示英文，其它值按中文处理
     */
    public final void setLanguage(int value) {
        // Only 1 selects English. 0 and every other value select Chinese sentence synthesis, so 2
        // gives cn.sent.syn.
        switch (value) {
            case 0:
            	setCoreType("cn.sent.syn");
                break;
            case 1:
            	setCoreType("en.syn");
                break;
            default:
            	setCoreType("cn.sent.syn");
                break;
        }
    }

	@Override
	public final String getRefText() {
		return refText;
	}

	@Override
	public final void setRefText(String refText) {
		// Stored only in this field; toJson copies it into json on the next call.
		this.refText = refText;
	}

	@Override
	public final String getAudioType() {
		return super.getAudioType();
	}

	@Override
	public final boolean isUseStream() {
		return this.useStream;
	}
  
}
