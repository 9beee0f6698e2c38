/*
 * Describes one playback source: an episode location, an app package, icons, a symbol, a name, a
 * start mode, an intent URI, a download location and a media id. The class implements Serializable
 * with a fixed serialVersionUID, so a whole instance can be written to a stream and read back.
 * Apart from that id, every member is a private field with a plain getter and setter.
 */
package com.dallavo.remoter.sp.bean;

import java.io.Serializable;

public class VideoSource implements Serializable {

    /**
     * 播放源info
     */
    private String mEpisodeUrl;
    private String mPackage;
    private String mIcon;
    private String mSymbol;//标示
    private String mName;
    private String mDefaultIcon;
    /**
     * mStartMode is a plain int that is never checked here, and it reads as 0 when it was never
     * set.
     */
    private int mStartMode;
    private String mIntentUri;
    private String mDownloadUrl;
    private String mMangoMediaId;

    /**
     * Java serialization compares this id when reading a stream. Keeping it fixed lets data
     * written earlier still load after compatible field changes. Changing it makes those streams
     * fail with InvalidClassException.
     */
    private static final long serialVersionUID = -6470574927973900910L;
    public String getDefaultIcon() {
        return mDefaultIcon;
    }
    public String getDownloadUrl() {
        return mDownloadUrl;
    }
    public String getEpisodeUrl() {
        return mEpisodeUrl;
    }
    public String getIcon() {
        return mIcon;
    }
    public String getIntentUri() {
        return mIntentUri;
    }
    public String getMangoMediaId() {
        return mMangoMediaId;
    }
    public String getName() {
        return mName;
    }
    public String getPackage() {
        return mPackage;
    }
    public int getStartMode() {
        return mStartMode;
    }
    public String getSymbol() {
        return mSymbol;
    }
    public void setDefaultIcon(String mDefaultIcon) {
        this.mDefaultIcon = mDefaultIcon;
    }
    public void setDownloadUrl(String mDownloadUrl) {
        this.mDownloadUrl = mDownloadUrl;
    }
    public void setEpisodeUrl(String mEpisodeUrl) {
        this.mEpisodeUrl = mEpisodeUrl;
    }
    public void setIcon(String mIcon) {
        this.mIcon = mIcon;
    }
    public void setIntentUri(String mIntentUri) {
        this.mIntentUri = mIntentUri;
    }
    public void setMangoMediaId(String mMangoMediaId) {
        this.mMangoMediaId = mMangoMediaId;
    }
    public void setName(String mName) {
        this.mName = mName;
    }
    public void setPackage(String mPackage) {
        this.mPackage = mPackage;
    }
    public void setStartMode(int mStartMode) {
        this.mStartMode = mStartMode;
    }
    public void setSymbol(String mSymbol) {
        this.mSymbol = mSymbol;
    }
}
