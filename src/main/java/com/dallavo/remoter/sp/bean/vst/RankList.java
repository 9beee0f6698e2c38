/*
 * Groups RankItem rows under one block, with a block id, item id, item title, decoration string
 * and int type. RankTotal holds a list of these, so the full chain is RankTotal, RankList,
 * RankItem, RankDetail.
 */
package com.dallavo.remoter.sp.bean.vst;

import java.util.ArrayList;

public class RankList {

	private String blockId;
	private String decoration;
	private String itemId;
	private String itemTitle;
	/**
	 * rankVideos is null until it is set. The setter stores the caller's list itself, so later
	 * changes to that list appear here.
	 */
	private ArrayList<RankItem> rankVideos;
	private int type;

	public String getBlockId() {
		return blockId;
	}

	public String getDecoration() {
		return decoration;
	}

	public String getItemId() {
		return itemId;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	public ArrayList<RankItem> getRankVideos() {
		return rankVideos;
	}

	public int getType() {
		return type;
	}

	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}

	public void setDecoration(String decoration) {
		this.decoration = decoration;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}

	public void setRankVideos(ArrayList<RankItem> rankVideos) {
		this.rankVideos = rankVideos;
	}

	public void setType(int type) {
		this.type = type;
	}
}
