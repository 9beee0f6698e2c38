package com.dallavo.remoter.sp.bean;

import android.graphics.drawable.Drawable;

/**
 * An app shown as a tile: name, package name and icon. The add tile has no package name.
 */
public class AppInfo {
    private String name;
    private String packageName;
    private Drawable icon;

    public AppInfo(String name, Drawable icon) {
        this(name, null, icon);
    }

    public AppInfo(String name, String packageName, Drawable icon) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }
}
