// Stand-in for the speech SDK's licence check com.quavador.speech.AIAuthEngine (the SDK is not
// served). There is no licence here, so it always refuses: no key, file or setting passes it.
package com.quavador.speech;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;

public class AIAuthEngine {

    private static AIAuthEngine instance;

    private AIAuthEngine() {
    }

    public static synchronized AIAuthEngine getInstance(Context context) {
        if (instance == null) {
            instance = new AIAuthEngine();
        }
        return instance;
    }

    public void init(String appKey, String secretKey, String provisionFile) throws FileNotFoundException {
    }

    public boolean isAuthed() {
        return false;
    }

    public boolean doAuth() {
        Log.w("AIAuthEngine", "no licence, authorization refused");
        return false;
    }
}
