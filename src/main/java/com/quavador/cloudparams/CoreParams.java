/*
 * Base for parameter classes that share one JSON object. The core type, version and resource
 * setters write straight into that object, and toJson returns the same object, so subclasses add
 * their keys to json before calling super.toJson(). enabled and active are flags kept outside the
 * JSON. toString serializes through toJson, so subclass keys are refreshed first.
 */
package com.quavador.cloudparams;

import com.quavador.JsonUtils;

import org.json.JSONObject;

public abstract class CoreParams {
	
	protected JSONObject json = new JSONObject();
	protected String paramsName;
	
	/**
	 * Both start true and are never written into the JSON.
	 */
	private boolean enabled = true;
	private boolean active = true;
	
	protected void setCoreType(String coreType){
		JsonUtils.put(json, "coreType", coreType);
	}
	
	/**
	 * 设置是否开启此模块
	 * @param enabled
	 */
	public final void setEnabled(boolean enabled){
		this.enabled =  enabled;
	}
	
	public final boolean isEnabled(){
		return this.enabled;
	}
	
	protected void setVersion(String version){
		JsonUtils.put(json, "version", version);
	}
	/**
	 * 设置模块是否处于激活状态
	 * @param active
	 */
	public final void setActive(boolean active){
		this.active = active;
	}
	
	public final boolean isActive(){
		return this.active;
	}
	
	public String getParamsName(){
		return paramsName;
	}
	
	public final void setRes(String res){
		JsonUtils.put(json, "res", res);
	}
	
    public JSONObject toJson() {
    	return json;
    }
	
	protected final void setParamsName(String paramsName){
		this.paramsName =  paramsName;
	}

	@Override
	public String toString(){
		// Goes through toJson so any subclass override runs before serializing.
		return toJson().toString();
	}

}
