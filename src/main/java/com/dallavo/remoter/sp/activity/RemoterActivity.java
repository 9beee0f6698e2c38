/*
 * Short-lived launcher that gets the dongle service running and then closes itself. When the
 * service process is absent, it starts DongleService directly. Otherwise it broadcasts a kill
 * action and starts the service again after 100 ms. In both cases it finishes 200 ms after
 * creation.
 */
package com.dallavo.remoter.sp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.utils.SystemUtils;
import com.dallavo.remoter.sp.service.DongleService;

public class RemoterActivity extends Activity {
    /**
     * Created with the activity on the main thread, so both delayed tasks run there.
     */
    private Handler handler = new Handler();

    private Runnable startTask = new Runnable() {
        @Override
        public void run() {
            Log.d("Remoter", "===============start service===============");
            startDongleService();
        }
    };

    private Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    private void startDongleService() {
        Intent startintent = new Intent(RemoterActivity.this, DongleService.class);
        startService(startintent);
    }

    private void sendKillBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.dallavo.killservice");
        sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remoter);
        // If the service process is already running, ask it to stop and start it again shortly after
        if (!SystemUtils.isProcessRunning(this, "com.dallavo.remoter.sp:dongleservice")) {
            startDongleService();
        } else {
            sendKillBroadcast();
            handler.postDelayed(startTask, 100);
        }
        // Scheduled after the 100 ms restart, so that task runs before the activity finishes.
        handler.postDelayed(finishTask, 200);
    }
}
