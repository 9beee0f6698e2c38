// Stand-in for the speech SDK's com.quavador.export.listeners.AIASRListener (the SDK is not
// served): the callbacks of the mixed recognition engine.
package com.quavador.export.listeners;

import com.quavador.AIError;
import com.quavador.AIResult;

public interface AIASRListener {

    void onInit(int status);

    void onError(AIError error);

    void onReadyForSpeech();

    void onBeginningOfSpeech();

    void onEndOfSpeech();

    void onRmsChanged(float rmsdB);

    void onResults(AIResult results);

    void onBufferReceived(byte[] buffer);

    void onRecorderReleased();
}
