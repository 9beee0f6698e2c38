/*
 * Top of the ranking structure: an integer code and a list of RankList blocks. data is null and
 * code is 0 until they are set.
 */
package com.dallavo.remoter.sp.bean.vst;

import java.util.ArrayList;

public class RankTotal {

	private int code;
	private ArrayList<RankList> data;

	public int getCode() {
		return code;
	}

	public ArrayList<RankList> getData() {
		return data;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setData(ArrayList<RankList> data) {
		this.data = data;
	}
}
