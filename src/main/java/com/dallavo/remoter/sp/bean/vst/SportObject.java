/*
 * Wraps an integer code and one SportDataObject payload, the same shape as GameObject; code is 0
 * and data null until they are set.
 */
package com.dallavo.remoter.sp.bean.vst;

public class SportObject {

	private int code;
	private SportDataObject data;

	public int getCode() {
		return code;
	}

	public SportDataObject getData() {
		return data;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setData(SportDataObject data) {
		this.data = data;
	}
}
