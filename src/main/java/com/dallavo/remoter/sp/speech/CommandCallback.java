/*
 * Contract for receiving recognized text, a parsed VoiceCommand, and an integer index.
 */
package com.dallavo.remoter.sp.speech;

public interface CommandCallback {
    void onText(String text);

    void onCommand(VoiceCommand command);

    public void onIndex(int index);

}
