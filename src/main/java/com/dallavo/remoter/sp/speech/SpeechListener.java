/*
 * Callback interface with a finish signal and a recognized-text result.
 */
package com.dallavo.remoter.sp.speech;

public interface SpeechListener {

    void onFinish();
    void onResult(String text);

}
