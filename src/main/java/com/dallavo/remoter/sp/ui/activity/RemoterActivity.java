/*
 * Shows a short-lived transparent screen that starts DongleService and then closes itself. On
 * Android 6 and later it first asks for the phone-state permission if that is not yet granted. If
 * the app's dongleservice process is already running, it broadcasts a kill action and starts the
 * service 100 ms later; otherwise it starts the service at once. In both cases it finishes after
 * 500 ms, or as soon as it stops.
 */
package com.dallavo.remoter.sp.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.service.DongleService;
import com.dallavo.remoter.sp.utils.SystemUtils;

public class RemoterActivity extends Activity{

    /**
     * Identifies the READ_PHONE_STATE request passed to requestPermissions.
     */
    private final int REQUEST_CODE_ASK_READ_PHONE_STATUS = 1000;
    private Handler mHandler = new Handler();

    private void getPhoneStatusPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous, so onCreate goes on to start the service without
                // waiting for the user's answer.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_ASK_READ_PHONE_STATUS);
            }
        }
    }

    private void sendKillServerBroadcast(){
        Intent intent = new Intent();
        intent.setAction("com.dallavo.killservice");
        sendBroadcast(intent);
    }

    private Runnable startServiceTask = new Runnable() {
        @Override
        public void run() {
            startDongleService();
        }
    };

    private void startDongleService(){
        Intent serviceIntent = new Intent(this, DongleService.class);
        startService(serviceIntent);
    }

    private Runnable killSelf = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remoter_transparent);
        getPhoneStatusPermission();

        if(!SystemUtils.isProcessRunning(this,"com.dallavo.remoter.sp:dongleservice")) {
            startDongleService();
        } else {
            sendKillServerBroadcast();
            // The delay lets the kill broadcast go out before the new start request is sent.
            mHandler.postDelayed(startServiceTask,100);
        }
        // Closes the screen half a second after creation, whichever branch ran.
        mHandler.postDelayed(killSelf,500);
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}
