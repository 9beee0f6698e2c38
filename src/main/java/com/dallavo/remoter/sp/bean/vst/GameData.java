/*
 * Holds the payload that GameObject wraps: action, key, value, pluginName, title and img as
 * strings, plus one nested GameClassify. Together these form a three-level chain, GameObject to
 * GameData to GameClassify. Reaching the category therefore takes two getter calls, and each call
 * returns null while its field is unset.
 */
package com.dallavo.remoter.sp.bean.vst;

public class GameData {

	private String action;
	private GameClassify classify;
	private String img;
	private String key;
	private String pluginName;
	private String title;
	private String value;

	public String getAction() {
		return action;
	}

	public GameClassify getClassify() {
		return classify;
	}

	public String getImg() {
		return img;
	}

	public String getKey() {
		return key;
	}

	public String getPluginName() {
		return pluginName;
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setClassify(GameClassify classify) {
		this.classify = classify;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
