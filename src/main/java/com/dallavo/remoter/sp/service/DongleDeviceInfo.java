/*
 * Keeps the state of one dongle device for a DongleService: its index, name, address, key,
 * connection flag and timestamp. loadMsg reads a saved message for a given serial number, and
 * reset clears most of the fields and re-enables voice status on the service.
 */
package com.dallavo.remoter.sp.service;

import android.content.Context;
import android.content.SharedPreferences;

class DongleDeviceInfo {

    private DongleService service;
    private Context context;

    private int index;
    private String name;
    private String address;
    private String key;
    private boolean connected = false;
    private long timestamp = 0;

    DongleDeviceInfo(DongleService service) {
        this.service = service;
        this.context = service.getApplicationContext();
    }

    String loadMsg(String serialNum) {
        // Each serial number gets its own private preferences file, and the result is null when no
        // "msg" entry exists.
        SharedPreferences spref = this.context.getSharedPreferences("dallavo_remoter_device_" + serialNum, Context.MODE_PRIVATE);
        return spref.getString("msg", null);
    }

    /**
     * Address and connected are left unchanged here; only the remaining fields are cleared before
     * the service's voice status is set back to usable.
     */
    void reset() {
        index = 0;
        name = null;
        key = null;
        service.setCanUseVoiceStatus(true);
        timestamp = 0;
    }

    String getName() {
        return name;
    }

    String getAddress() {
        return address;
    }
}
