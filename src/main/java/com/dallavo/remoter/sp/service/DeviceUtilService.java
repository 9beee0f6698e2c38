package com.dallavo.remoter.sp.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

public class DeviceUtilService extends AccessibilityService {
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    // Maps the intent action to a global accessibility action (back, home, recents, ...).
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // TextUtils.equals accepts a null action, so an intent without one matches no branch.
            if (TextUtils.equals("com.dallavo.remoter.sp.exec_back", action)) {
                performGlobalAction(1);
            } else if (TextUtils.equals("com.dallavo.remoter.sp.exec_home", action)) {
                performGlobalAction(2);
            } else if (TextUtils.equals("com.dallavo.remoter.sp.exec_recents", action)) {
                performGlobalAction(3);
            } else if (TextUtils.equals("com.dallavo.remoter.sp.exec_open_notifications", action)) {
                performGlobalAction(4);
            } else if (TextUtils.equals("com.dallavo.remoter.sp.exec_power_menu", action)) {
                // Power menu is 6 and quick settings is 5, following the platform GLOBAL_ACTION
                // constants rather than the branch order.
                performGlobalAction(6);
            } else if (TextUtils.equals("com.dallavo.remoter.sp.exec_quick_settings", action)) {
                performGlobalAction(5);
            }
        }
        // Unmatched actions also reach here with no global action performed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
