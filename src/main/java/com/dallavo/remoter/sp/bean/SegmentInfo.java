/*
 * Holds one segment record: a string id, integer start and end bounds, and text for the label,
 * cover, summary and link. segmentId and label have setters but no getters, so no outside caller
 * can read them back through this type.
 */
package com.dallavo.remoter.sp.bean;

public class SegmentInfo {
    private String segmentId;
    /**
     * start and end are plain ints with no check that start is at most end, and both read as 0
     * until they are set.
     */
    private int start;
    private int end;
    private String label;
    private String cover;
    private String summary;
    private String link;
    public int getStart() {
        return start;
    }
    public void setStart(int start) {
        this.start = start;
    }
    public void setSegmentId(String segmentId) {
        this.segmentId = segmentId;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }


}
