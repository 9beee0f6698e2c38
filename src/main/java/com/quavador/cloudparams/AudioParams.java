/*
 * Holds the audio format settings for a request and writes most of them straight into one JSON
 * object as they are set. The constructor seeds mono, two bytes per sample, wav and 16K. Audio
 * type and sample rate are also kept in fields so the getters need not read the JSON back. toJson
 * returns that same object, and frame length stays only in its field and never reaches the JSON.
 */
package com.quavador.cloudparams;

import com.quavador.AISampleRate;
import com.quavador.JsonUtils;
import com.quavador.SpeechConstants;

import org.json.JSONObject;

public final class AudioParams {
	/**
	 * toJson hands out this same instance, so setter calls made afterwards also change what an
	 * earlier caller holds.
	 */
	private JSONObject json = new JSONObject();
	/** 编码点数 */
	public static final int DEFAULT_VALUE = SpeechConstants.ENCODE_DEFAULT_VALUE; 
	
	private AISampleRate sampleRate;
	private String audioType;
	private int frameMs;

	public AudioParams() {
		JsonUtils.put(json, "channel", 1);
		setAudioType("wav");
        JsonUtils.put(json, "sampleBytes", 2);
		setSampleRate(AISampleRate.SAMPLE_RATE_16K);
		frameMs = 100;
	}
	
	public final String getAudioType() {
		return audioType;
	}
	
	public final AISampleRate getSampleRate() {
		return sampleRate;
	}
	
	public final int getFrameMs() {
		return frameMs;
	}
	/**
	 * 设置语音编码质量 <br>
	 * 0，语音质量最好，编码最耗时，文件最大，压缩比为10
	 * 8，语音质量较差，编码消耗时间居中，文件较大，压缩比为12
	 */
	public final void setQuality(int quality) {
		JsonUtils.put(json, "quality", quality);
	}

	/**
	 * 设置压缩编码类型 <br>
	 * 0，不压缩<br>
	 * 1，BV32-A-LAW，输出为2字节根据frameMs所定义的帧长编码后的结果<br>
	 * 2，SPEEX，压缩比[音频总长度/输出结果长度] 25 ~ 30，语音质量依赖原始语音质量
	 */
	public final void setCompress(String compress) {
		JsonUtils.put(json, "compress", compress);
	}

	/**
	 * 设置音频类型
	 * 
	 * @param audioType,  mp3,pcm,wav
	 */
	public final void setAudioType(String audioType) {
		this.audioType = audioType;
		JsonUtils.put(json, "audioType", audioType);
	}
	
	/**
	 * 设置音频采样率
	 * @param sampleRate 采样率 <br>
	 *      16K,默认音频采样率<br>
	 *      >16K,需要转换<br>
	 *      <16K,质量无法保证
	 *@see com.quavador.AISampleRate
	 */
	public final void setSampleRate(AISampleRate sampleRate) {
		this.sampleRate = sampleRate;
		// The JSON gets sampleRate.getValue() rather than the enum. A null argument throws
		// NullPointerException here, after the field has already been assigned.
		JsonUtils.put(json, "sampleRate", sampleRate.getValue());
	}

	/**
	 * 设置音频编码粒度
	 * 
	 * @param frameMs,粒度, 默认值 100 <br>
	 *            30 <= frameMs <= 500
	 * 
	 */
	public final void setFrameMs(int frameMs) {
		// Only the field changes; neither toJson nor toString includes frameMs, so it is read back
		// only through getFrameMs.
		this.frameMs = frameMs;
	}
	public final JSONObject toJson() {
		return json;
	}
	
	@Override
	public final String toString(){
		return json.toString();
	}
}
