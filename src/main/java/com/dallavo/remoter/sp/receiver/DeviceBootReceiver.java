/*
 * Starts RemoterActivity, and through it the dongle service, for every broadcast it receives,
 * without checking the intent action.
 */
package com.dallavo.remoter.sp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dallavo.remoter.sp.activity.RemoterActivity;

public class DeviceBootReceiver extends BroadcastReceiver {
    private void launchRemoter(Context context) {
        Intent intent = new Intent(context, RemoterActivity.class);
        // Required because a receiver's context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Remoter", "received boot complete broadcast");
        launchRemoter(context);
    }
}
