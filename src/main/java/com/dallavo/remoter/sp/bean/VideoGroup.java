/*
 * Describes a group of VideoSource entries together with its display data, which is held as
 * strings: id, name, cover, description, tag, rank, thumbnail, banner, extra info and remark. The
 * video list is the only non-string field. It starts as an empty ArrayList, so getVideos returns a
 * non-null list unless setVideos is given null. remark can be set but has no getter.
 */
package com.dallavo.remoter.sp.bean;

import java.util.ArrayList;

public class VideoGroup {

    private String groupId;
    private String groupName;
    private String coverUrl;
    private String description;
    private String tag;//标签
    /**
     * rank is held as text, so two ranks compared as strings put "10" before "9".
     */
    private String rank;//排名
    private String thumbnail;
    private String banner;
    private ArrayList<VideoSource> videos = new ArrayList<VideoSource>();
    private String extraInfo;//扩展字段
    private String remark;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
    /**
     * Returns the group's own list and not a copy, so adding or removing entries through the
     * result changes this group.
     */
    public ArrayList<VideoSource> getVideos() {
        return videos;
    }
    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show through getVideos.
     */
    public void setVideos(ArrayList<VideoSource> videos) {
        this.videos = videos;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    public String getCoverUrl() {
        return coverUrl;
    }
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getTag() {
        return tag;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    public String getRank() {
        return rank;
    }
    public void setRank(String rank) {
        this.rank = rank;
    }
    public String getThumbnail() {
        return thumbnail;
    }
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }
    public String getExtraInfo() {
        return extraInfo;
    }
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }

}
