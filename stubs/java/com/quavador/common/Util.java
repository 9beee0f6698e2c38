// Stand-in for the speech SDK's com.quavador.common.Util (the SDK is not served): the device id
// that the engines are given.
package com.quavador.common;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class Util {

    /**
     * The phone's IMEI when Android gives it (phone-state permission, a phone), else the
     * device's ANDROID_ID.
     */
    public static String getIMEI(Context context) {
        String id = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            id = null;
        }
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }
}
