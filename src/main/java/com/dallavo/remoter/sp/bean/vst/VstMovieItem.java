/*
 * Holds one movie entry. It has many strings (title, subtitle, desc, area, cat, age, season, sex,
 * viewers, releaseVersion and several image fields), int fields such as addtime, cid, index,
 * prevue, specialType and year, and one boolean, isAllVip. VstMovieList collects these entries in
 * its data list. Every getter and setter stores and returns its value unchanged, with no
 * conversion or validation.
 */
package com.dallavo.remoter.sp.bean.vst;

public class VstMovieItem {

	private String act;
	/**
	 * addtime, cation, cid, index, prevue, specialType and year are ints. Each reads as 0 when
	 * never set, so an unset value looks the same as an explicit 0.
	 */
	private int addtime;
	private String age;
	private String area;
	private String bg;
	private String cat;
	private int cation;
	private int cid;
	private String clarity;
	private String desc;
	private String icon;
	private int index;
	/**
	 * The field is named isAllVip, but its accessors are isAllVip and setAllVip. JavaBeans
	 * introspection therefore reports a property called allVip, not isAllVip, which matters to any
	 * tool that maps by accessor names.
	 */
	private boolean isAllVip;
	private String mark;
	private String pic;
	private int prevue;
	/**
	 * releaseVersion is held as text, so two versions compared as strings put "1.10" before "1.9".
	 */
	private String releaseVersion;
	private String rightIcon;
	private String searchIcon;
	private String season;
	private String sex;
	private int specialType;
	private String subtitle;
	private String title;
	private String uuid;
	/**
	 * viewers is a String and not a number, so any counting needs parsing first, and comparing two
	 * values as text puts "100" before "99".
	 */
	private String viewers;
	private int year;

	public String getAct() {
		return act;
	}

	public int getAddtime() {
		return addtime;
	}

	public String getAge() {
		return age;
	}

	public String getArea() {
		return area;
	}

	public String getBg() {
		return bg;
	}

	public String getCat() {
		return cat;
	}

	public int getCation() {
		return cation;
	}

	public int getCid() {
		return cid;
	}

	public String getClarity() {
		return clarity;
	}

	public String getDesc() {
		return desc;
	}

	public String getIcon() {
		return icon;
	}

	public int getIndex() {
		return index;
	}

	public String getMark() {
		return mark;
	}

	public String getPic() {
		return pic;
	}

	public int getPrevue() {
		return prevue;
	}

	public String getReleaseVersion() {
		return releaseVersion;
	}

	public String getRightIcon() {
		return rightIcon;
	}

	public String getSearchIcon() {
		return searchIcon;
	}

	public String getSeason() {
		return season;
	}

	public String getSex() {
		return sex;
	}

	public int getSpecialType() {
		return specialType;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	public String getUuid() {
		return uuid;
	}

	public String getViewers() {
		return viewers;
	}

	public int getYear() {
		return year;
	}

	public boolean isAllVip() {
		return isAllVip;
	}

	public void setAct(String act) {
		this.act = act;
	}

	public void setAddtime(int addtime) {
		this.addtime = addtime;
	}

	public void setAge(String age) {
		this.age = age;
	}

	/**
	 * No "this." prefix is needed here, because the parameter name allVip differs from the field
	 * name isAllVip, so nothing is shadowed.
	 */
	public void setAllVip(boolean allVip) {
		isAllVip = allVip;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public void setCat(String cat) {
		this.cat = cat;
	}

	public void setCation(int cation) {
		this.cation = cation;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setClarity(String clarity) {
		this.clarity = clarity;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setPrevue(int prevue) {
		this.prevue = prevue;
	}

	public void setReleaseVersion(String releaseVersion) {
		this.releaseVersion = releaseVersion;
	}

	public void setRightIcon(String rightIcon) {
		this.rightIcon = rightIcon;
	}

	public void setSearchIcon(String searchIcon) {
		this.searchIcon = searchIcon;
	}

	public void setSeason(String season) {
		this.season = season;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSpecialType(int specialType) {
		this.specialType = specialType;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setViewers(String viewers) {
		this.viewers = viewers;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
