/*
 * Accessibility service that turns start intents into system-wide actions. A caller starts it with
 * one of six action strings, and onStartCommand calls performGlobalAction for the matching back,
 * home, recents, notifications, power dialog or quick settings action. Accessibility events and
 * interruptions are ignored, so intent dispatch is its only behaviour. performGlobalAction takes
 * effect only once the system has connected the service.
 */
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
        // A restarted service can receive a null intent, hence this check. A null or unknown
        // action falls through every branch and does nothing.
        if (intent != null) {
            String action = intent.getAction();
            if (TextUtils.equals("com.dallavo.remoter.sp.exec_back", action)) {
                // The boolean result of performGlobalAction is discarded, so a failed action gives
                // the caller no signal.
                performGlobalAction(GLOBAL_ACTION_BACK);
            } else if (TextUtils.equals("com.dallavo.remoter.sp.exec_home", action)) {
                performGlobalAction(GLOBAL_ACTION_HOME);
            } else if (TextUtils.equals("com.dallavo.remoter.sp.exec_recents", action)) {
                performGlobalAction(GLOBAL_ACTION_RECENTS);
            } else if (TextUtils.equals("com.dallavo.remoter.sp.exec_open_notifications", action)) {
                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
            } else if (TextUtils.equals("com.dallavo.remoter.sp.exec_power_menu", action)) {
                performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
            } else if (TextUtils.equals("com.dallavo.remoter.sp.exec_quick_settings", action)) {
                performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
            }
        }
        // The return value comes from the superclass, so restart behaviour after the process is
        // killed is the framework default.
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
