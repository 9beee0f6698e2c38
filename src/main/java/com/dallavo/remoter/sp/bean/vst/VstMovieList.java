/*
 * Wraps a list response: an integer code, one VstSearchMovieInfo and a list of VstMovieItem
 * entries. All three stay at their defaults, 0 or null, until set. setData keeps the caller's list
 * rather than a copy.
 */
package com.dallavo.remoter.sp.bean.vst;

import java.util.ArrayList;

public class VstMovieList {

	private int code;
	private VstSearchMovieInfo info;
	private ArrayList<VstMovieItem> data;

	public int getCode() {
		return code;
	}

	public ArrayList<VstMovieItem> getData() {
		return data;
	}

	public VstSearchMovieInfo getInfo() {
		return info;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setData(ArrayList<VstMovieItem> data) {
		this.data = data;
	}

	public void setInfo(VstSearchMovieInfo info) {
		this.info = info;
	}
}
