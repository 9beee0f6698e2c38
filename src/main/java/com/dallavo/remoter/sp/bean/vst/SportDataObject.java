/*
 * Holds the payload that SportObject wraps: action, key, value, pluginName, title and img strings,
 * plus one nested SportClassifyObject. It has the same field names as GameData. Its classify field
 * has a different type, though, so the two classes cannot stand in for each other.
 */
package com.dallavo.remoter.sp.bean.vst;

public class SportDataObject {

	private String action;
	/**
	 * getClassify returns null until setClassify is called, so code that reads the nested category
	 * must handle a missing one.
	 */
	private SportClassifyObject classify;
	private String key;
	private String pluginName;
	private String title;
	private String value;
	private String img;

	public String getAction() {
		return action;
	}

	public SportClassifyObject getClassify() {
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

	public void setClassify(SportClassifyObject classify) {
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
