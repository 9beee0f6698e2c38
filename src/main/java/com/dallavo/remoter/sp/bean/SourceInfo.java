/*
 * Carries four strings that describe a source: title, icon location, category and device id. Each
 * has a getter and a setter that store the value unchanged, with no validation, and an unset field
 * stays null.
 */
package com.dallavo.remoter.sp.bean;

public class SourceInfo  {
    private String title;
    private String iconUrl;
    private String category;
    private String deviceId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCategory(){
        return category;
    }

    public void setCategory(String category){
        this.category = category;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
