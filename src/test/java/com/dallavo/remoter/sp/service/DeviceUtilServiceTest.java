/*
 * Checks that DeviceUtilService turns intents whose action is "com.dallavo.remoter.sp." plus a
 * command name into AccessibilityService global actions, which the Robolectric shadow records in
 * the order they are performed. Null intents, intents with no action and unknown command names
 * must perform nothing.
 */
package com.dallavo.remoter.sp.service;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_POWER_DIALOG;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The accessibility service turns each of its intents into a global action. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilServiceTest {

    /**
     * Builds an explicit intent for the service with the package prefix in front of the command
     * name.
     */
    private static Intent exec(String action) {
        return new Intent(RuntimeEnvironment.getApplication(), DeviceUtilService.class)
                .setAction("com.dallavo.remoter.sp." + action);
    }

    @Test
    public void eachIntentPerformsItsGlobalAction() {
        // The first command goes through the controller with start id 1; the loop below uses start
        // ids 2 to 6.
        DeviceUtilService service = Robolectric.buildService(DeviceUtilService.class, exec("exec_back"))
                .create().startCommand(0, 1).get();
        String[] actions = {"exec_home", "exec_recents", "exec_open_notifications", "exec_power_menu",
                "exec_quick_settings"};
        for (int i = 0; i < actions.length; i++) {
            service.onStartCommand(exec(actions[i]), 0, i + 2);
        }
        // The expected list keeps the order of the calls: back first, then the five loop actions
        // as they appear in the array.
        assertEquals(Arrays.asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_HOME, GLOBAL_ACTION_RECENTS,
                GLOBAL_ACTION_NOTIFICATIONS, GLOBAL_ACTION_POWER_DIALOG, GLOBAL_ACTION_QUICK_SETTINGS),
                shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void noIntentOrAnotherActionPerformsNothing() {
        // "exec_volume" has no global action of its own, so it must leave the shadow's list empty.
        DeviceUtilService service = Robolectric.buildService(DeviceUtilService.class, exec("exec_volume"))
                .create().startCommand(0, 1).get();
        // Android can pass a null intent to onStartCommand, so the service must handle it without
        // acting.
        service.onStartCommand(null, 0, 2);
        // An intent with no action must also perform nothing.
        service.onStartCommand(new Intent(RuntimeEnvironment.getApplication(), DeviceUtilService.class), 0, 3);
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
    }
}
