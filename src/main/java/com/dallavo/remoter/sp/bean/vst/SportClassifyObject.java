/*
 * Holds one sport category entry. Its strings are action, img, id, key, value, cnname, enname,
 * footerImg, verticalImg, waycode and waycodeBlock. Its ints are teamSort, type, startVer and
 * endVer. SportDataObject points to one of these through its classify field. Every member is a
 * private field with a getter and a setter, and no setter checks its value.
 */
package com.dallavo.remoter.sp.bean.vst;

public class SportClassifyObject {

	private String action;
	private String img;
	private String id;
	private String key;
	private int type;
	private String value;
	/**
	 * cnname and enname are two separate fields. Nothing here picks one over the other, so that
	 * choice is left to whoever reads the object.
	 */
	private String cnname;
	private String enname;
	private String footerImg;
	/**
	 * teamSort reads as 0 when never set. An entry without a value therefore ties with an explicit
	 * 0 when entries are sorted by it.
	 */
	private int teamSort;
	private String verticalImg;
	private String waycode;
	private String waycodeBlock;
	/**
	 * startVer and endVer are plain ints with no check that startVer is at most endVer, and both
	 * read as 0 until they are set.
	 */
	private int startVer;
	private int endVer;

	public String getAction() {
		return action;
	}

	public String getCnname() {
		return cnname;
	}

	public int getEndVer() {
		return endVer;
	}

	public String getEnname() {
		return enname;
	}

	public String getFooterImg() {
		return footerImg;
	}

	public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getKey() {
		return key;
	}

	public int getStartVer() {
		return startVer;
	}

	public int getTeamSort() {
		return teamSort;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public String getVerticalImg() {
		return verticalImg;
	}

	public String getWaycode() {
		return waycode;
	}

	public String getWaycodeBlock() {
		return waycodeBlock;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setCnname(String cnname) {
		this.cnname = cnname;
	}

	public void setEndVer(int endVer) {
		this.endVer = endVer;
	}

	public void setEnname(String enname) {
		this.enname = enname;
	}

	public void setFooterImg(String footerImg) {
		this.footerImg = footerImg;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setStartVer(int startVer) {
		this.startVer = startVer;
	}

	public void setTeamSort(int teamSort) {
		this.teamSort = teamSort;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setVerticalImg(String verticalImg) {
		this.verticalImg = verticalImg;
	}

	public void setWaycode(String waycode) {
		this.waycode = waycode;
	}

	public void setWaycodeBlock(String waycodeBlock) {
		this.waycodeBlock = waycodeBlock;
	}
}
