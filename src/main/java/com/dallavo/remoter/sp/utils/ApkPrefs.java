/*
 * Stores and restores the ordered shortcut package list as one comma-joined string in a private
 * preferences file. load and save keep no state between calls, so each load reads whatever the
 * last save wrote.
 */
package com.dallavo.remoter.sp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The package names of the saved app shortcuts, in order, kept in the app's preferences as one
 * comma-separated string.
 */
public class ApkPrefs {
    private static final String PREFS_NAME = "apk_prefs";
    private static final String KEY_PACKAGES = "packages";

    public static ArrayList<String> load(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String packages = preferences.getString(KEY_PACKAGES, "");
        // An absent or empty value yields an empty list; splitting "" would give a list holding
        // one empty string instead.
        if (TextUtils.isEmpty(packages)) {
            return new ArrayList<String>();
        }
        // Wrapped in a new ArrayList because Arrays.asList is fixed-size; "a.b,c.d" gives [a.b,
        // c.d].
        return new ArrayList<String>(Arrays.asList(packages.split(",")));
    }

    public static void save(Context context, ArrayList<String> packages) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_PACKAGES, TextUtils.join(",", packages));
        // apply writes to disk in the background, but a following load already sees the new value.
        editor.apply();
    }
}
