/*
 * Describes one entry inside a ranking row. It has text fields for action, key, value, title,
 * subTitle, mark and several images, and int fields cid, iconPosition, moveable, prevue and type.
 * RankItem keeps these entries in its dataList, and RankList and RankTotal nest those rows
 * further. The class only stores values: no setter checks or converts its input.
 */
package com.dallavo.remoter.sp.bean.vst;

public class RankDetail {

	private String action;
	/**
	 * cid, iconPosition, moveable, prevue and type all read as 0 when never set. A reader
	 * therefore cannot tell an unset value from an explicit 0.
	 */
	private int cid;
	private String iconImg;
	private int iconPosition;
	private String img;
	private String key;
	private String mainImg;
	private String mark;
	/**
	 * moveable is an int and not a boolean, so values other than 0 and 1 are kept as given.
	 */
	private int moveable;
	/**
	 * openAreas, openBox, shieldAreas and shieldBox are kept as raw strings, and this class does
	 * no splitting or parsing of them.
	 */
	private String openAreas;
	private String openBox;
	private int prevue;
	private String shieldAreas;
	private String shieldBox;
	private String subTitle;
	private String title;
	private int type;
	private String value;

	public String getAction() {
		return action;
	}

	public int getCid() {
		return cid;
	}

	public String getIconImg() {
		return iconImg;
	}

	public int getIconPosition() {
		return iconPosition;
	}

	public String getImg() {
		return img;
	}

	public String getKey() {
		return key;
	}

	public String getMainImg() {
		return mainImg;
	}

	public String getMark() {
		return mark;
	}

	public int getMoveable() {
		return moveable;
	}

	public String getOpenAreas() {
		return openAreas;
	}

	public String getOpenBox() {
		return openBox;
	}

	public int getPrevue() {
		return prevue;
	}

	public String getShieldAreas() {
		return shieldAreas;
	}

	public String getShieldBox() {
		return shieldBox;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setIconImg(String iconImg) {
		this.iconImg = iconImg;
	}

	public void setIconPosition(int iconPosition) {
		this.iconPosition = iconPosition;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setMainImg(String mainImg) {
		this.mainImg = mainImg;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public void setMoveable(int moveable) {
		this.moveable = moveable;
	}

	public void setOpenAreas(String openAreas) {
		this.openAreas = openAreas;
	}

	public void setOpenBox(String openBox) {
		this.openBox = openBox;
	}

	public void setPrevue(int prevue) {
		this.prevue = prevue;
	}

	public void setShieldAreas(String shieldAreas) {
		this.shieldAreas = shieldAreas;
	}

	public void setShieldBox(String shieldBox) {
		this.shieldBox = shieldBox;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
