/*
 * Collects cloud speech recognition options and, on each toJson call, folds them into the JSON
 * that the superclass returns. The constructor fixes recognition as enabled, the core type, the
 * cloud server type, the resource and the params name. Setters only store fields. toJson writes
 * three attach flags as 1 or 0 and builds one env string of semicolon-terminated entries from the
 * remaining options, so setter calls take effect on the next toJson call.
 */
package com.quavador.cloudparams;

import android.text.TextUtils;

import com.quavador.JsonUtils;
import com.quavador.speech.SpeechParams;

import org.json.JSONObject;

/**
 * 云端服务，语音识别工作参数类
 * <ul>
 *   <li> 包括是否返回发音、置信度、情感等参数 </li> 
 *   <li> 参数含义见技术文档 </li>
 * </ul>
 *
 */
public final class CloudAsrParams extends SpeechParams {

	/**
	 * 0 adds nothing to env. 1 and 2 add frame splitting with VAD restart off or on. Any other
	 * value adds nothing, the same as 0.
	 */
	private int vadRestartMode = 0;//Not Use VAD retart
    /**
     * The default of 1 writes no nbest entry; only values from 2 to 10 reach env.
     */
    private int nbestCount = 1;
    private boolean attachRecordId = true;
    private boolean attachApplicationId = true;
    private boolean attachAudioUrl = false;
    private boolean useTxtPost = false;
    private boolean useEmotion = false;
    private boolean useSex = false;
    private boolean useCnConf = false;
    private boolean usePinyin = false;
    /**
     * Both start empty, so toJson skips them until they are set to non-empty text.
     */
    private String userKey = "";
    private String custom = "";

	public CloudAsrParams() {
		super();
		setAsrEnabled(true);
		setCoreType("cn.asr.rec");
		setServerType("cloud");
		attachAudioUrl = false;
		vadRestartMode = 0;
		setRes("comm");
		setParamsName("CloudASRParams");
	}
	
	/**
     * nbest返回结果个数，可选值 [1, 10]
     * @param nbestCount 最大返回个数
     */
    public final void setNbestCount(int nbestCount){
        this.nbestCount = nbestCount;
    }

    /**
     * vadRestart <br>
     * 0，不分段；1，分段，不重启VAD；2，分段并重启VAD <br>
     */
    public final void setVadRestartMode(int mode){
        this.vadRestartMode = mode;
    }
	
	@Override
	public final void setVersion(String version) {
		super.setVersion(version);
	}

	/**
     * 设置是否返回音频地址，默认false
     * @param attachAudioUrl
     */
    public final void setAttachAudioUrl(boolean attachAudioUrl){
        this.attachAudioUrl = attachAudioUrl;
    }

    @Override
	public final JSONObject toJson() {
        // The booleans are sent as the numbers 1 or 0 rather than as JSON booleans.
        JsonUtils.put(json, "attachAudioUrl", attachAudioUrl == true ? 1 : 0);
        JsonUtils.put(json, "attachApplicationId", attachApplicationId == true ? 1 : 0);
        JsonUtils.put(json, "attachRecordId", attachRecordId == true ? 1 : 0);
        // env is rebuilt from the current fields on every call, not appended to the string written
        // by an earlier call.
        StringBuilder env = new StringBuilder();
        // The lower bound is exclusive. nbestCount 1 writes nothing, 5 writes nbest=5;, and 0 or
        // 11 write nothing.
        if(1<nbestCount&&nbestCount<=10){
            env.append("nbest="+nbestCount+";");
        }
        // These five flags are always written, so env is never empty. With the defaults it reads
        // use_txtpost=0;use_emotion=0;use_sex=0;use_cn_conf=0;use_pinyin=0;
        env.append("use_txtpost="+(useTxtPost==true?1:0)+";");
        env.append("use_emotion="+(useEmotion==true?1:0)+";");
        env.append("use_sex="+(useSex==true?1:0)+";");
        env.append("use_cn_conf="+(useCnConf==true?1:0)+";");
        env.append("use_pinyin="+(usePinyin==true?1:0)+";");
        
        // The user id comes from the superclass and is wrapped in double quotes. A null or empty
        // id is skipped, and userKey and custom below follow the same rule.
        if(!TextUtils.isEmpty(getUserId())){
        	env.append("userid=\""+getUserId()+"\";");
        }
        
        if(!TextUtils.isEmpty(userKey)){
            env.append("userkey=\""+userKey+ "\";");
        }
        
        if(!TextUtils.isEmpty(custom)){
            env.append("custom=\""+custom+ "\";");
        }
        
        // For example, mode 2 appends use_frame_split= 1;use_vad_restart= 1; with the space after
        // each equals sign exactly as written.
        if (vadRestartMode != 0) {
            if(vadRestartMode == 1) {
            	env.append("use_frame_split= 1;");
            	env.append("use_vad_restart= 0;");

            } else if (vadRestartMode == 2) {
            	env.append("use_frame_split= 1;");
            	env.append("use_vad_restart= 1;");
            }
        }
        // The subclass keys are put into json first, so they are already in place when
        // super.toJson() produces the result.
        JsonUtils.put(json, "env", env.toString());
		return super.toJson();
	}
    
    /**
     * 默认值false，不使用文本转录，向某些上层应用返回毫秒数 <br>
     * 如 ：每个词的开始时间。当use_txtpost＝1时如果有多条候选结果，仅单条
     * 
     * @param enable true使用，false不使用
     */
    public final void setUseTxtPost(boolean enable){
        this.useTxtPost = enable;
    }

    /**
     * 用户身份标识，例如手机号，仅用于客户数据分布式存储用 <br>暂不支持向用户手机发送验证码等应用
     */
    public final void setUserKey(String userkey){
        this.userKey = userkey;
    }

    /**
     * 默认值false，设置文本是否带有情感 </p>
     * 
     * @param enable true返回，false不返回
     */
    public final void setUseEmotion(boolean enable){
        this.useEmotion = enable;
    }
    
    /**
     * 用户自定义参数，例如:vip=1;age=18;
     */
    public final void setCustom(String custom){
        this.custom = custom;
    }

    /**
     * 默认值false，设置语音识别识别结果是否带性别信息 </p>
     * 
     * @param enable true返回，false不返回
     */
    public final void setUseSex(boolean enable){
        this.useSex = enable;
    }

    /**
     * 默认值false，设置是否使用置信度功能</p>
     * 
     * @param enable true返回，false不返回
     */
    public final void setUseCnConf(boolean enable){
        this.useCnConf = enable;
    }
    
    /**
     * 设置是否使用拼音功能
     * @param enable true返回，false不返回
     */
    public final void setUsePinyin(boolean enable){
        this.usePinyin = enable;
    }

}
