// Stand-in for the Wukong TV SDK's start call com.wukongtv.sdk.a_2.a(Context, String, boolean)
// (a shrunk class of an SDK that is not served). It remembers the application context, the
// channel name and the flag the app passes, and logs the start; it contacts no server.
package com.wukongtv.sdk;

import android.content.Context;
import android.util.Log;

public class a_2 {

    private static Context appContext;
    private static String channel;
    private static boolean flag;

    public static void a(Context context, String channelName, boolean enabled) {
        appContext = context.getApplicationContext();
        channel = channelName;
        flag = enabled;
        Log.i("WukongSdk", "started, channel " + channel + ", flag " + flag);
    }
}
