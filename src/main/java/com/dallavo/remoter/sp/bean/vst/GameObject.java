/*
 * Wraps an integer code and one GameData payload; code reads as 0 and data as null until they are
 * set.
 */
package com.dallavo.remoter.sp.bean.vst;

public class GameObject {

	private int code;
	private GameData data;

	public int getCode() {
		return code;
	}

	public GameData getData() {
		return data;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setData(GameData data) {
		this.data = data;
	}
}
