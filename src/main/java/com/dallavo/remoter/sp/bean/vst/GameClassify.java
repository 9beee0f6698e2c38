/*
 * Holds one game category entry: strings for desc, id, img, name, naviImg and sectionId, plus two
 * int fields, isShow and type. Each field has a getter and a setter that store the value
 * unchanged. GameData points to one of these through its classify field.
 */
package com.dallavo.remoter.sp.bean.vst;

public class GameClassify {

	private String desc;
	private String id;
	private String img;
	/**
	 * isShow is an int and not a boolean, so any value is stored as given, and it reads as 0 if
	 * never set.
	 */
	private int isShow;
	private String name;
	private String naviImg;
	private String sectionId;
	private int type;

	public String getDesc() {
		return desc;
	}

	public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public int getIsShow() {
		return isShow;
	}

	public String getName() {
		return name;
	}

	public String getNaviImg() {
		return naviImg;
	}

	public String getSectionId() {
		return sectionId;
	}

	public int getType() {
		return type;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNaviImg(String naviImg) {
		this.naviImg = naviImg;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public void setType(int type) {
		this.type = type;
	}
}
