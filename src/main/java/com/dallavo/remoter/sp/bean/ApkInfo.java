/*
 * Holds the package name, version code, app name and download location of one installable package
 * as four public string fields. Callers can read and write them directly or through the setters,
 * but only appName and downloadUrl have getters.
 */
package com.dallavo.remoter.sp.bean;

public class ApkInfo {
	
	/**
	 * 安装包的包名
	 */
	public String packageName;
	/**
	 * 当前的版本号
	 */
	public String versionCode;
	/**
	 * app名字
	 */
	public String appName;

	/**
	 * 下载路径
	 */
	public String downloadUrl;

	public String getAppName() {
		return appName;
	}

	public void setPackageName(String packageName){
		this.packageName = packageName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setVersionCode(String versionCode){
		this.versionCode = versionCode;
	}

	public void setAppName(String appName){
		this.appName = appName;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * Builds a debug string from packageName, versionCode and downloadUrl and leaves out appName.
	 * Any field that was never set prints as the text null.
	 */
	@Override
	public String toString() {
		return "packageName:"+packageName+" versionCode:"+versionCode+" downloadurl"+downloadUrl;
	}
}
