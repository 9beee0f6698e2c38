/*
 * Holds one row of a ranking layout: a list of RankDetail entries plus display settings (height,
 * layout, shape, shocusShadow, style and weight). RankList collects these rows in its rankVideos
 * list.
 */
package com.dallavo.remoter.sp.bean.vst;

import java.util.ArrayList;

public class RankItem {

	/**
	 * dataList starts as null, not as an empty list, so getDataList returns null until setDataList
	 * is called. setDataList keeps the given list reference without copying it.
	 */
	private ArrayList<RankDetail> dataList;
	private int height;
	private String layout;
	private int shape;
	private int shocusShadow;
	private int style;
	private int weight;

	public ArrayList<RankDetail> getDataList() {
		return dataList;
	}

	public int getHeight() {
		return height;
	}

	public String getLayout() {
		return layout;
	}

	public int getShape() {
		return shape;
	}

	public int getShocusShadow() {
		return shocusShadow;
	}

	public int getStyle() {
		return style;
	}

	public int getWeight() {
		return weight;
	}

	public void setDataList(ArrayList<RankDetail> dataList) {
		this.dataList = dataList;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public void setShape(int shape) {
		this.shape = shape;
	}

	public void setShocusShadow(int shocusShadow) {
		this.shocusShadow = shocusShadow;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}
}
