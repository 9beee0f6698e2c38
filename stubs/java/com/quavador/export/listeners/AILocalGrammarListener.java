// Stand-in for the speech SDK's com.quavador.export.listeners.AILocalGrammarListener (the SDK
// is not served): the callbacks of the local grammar engine.
package com.quavador.export.listeners;

import com.quavador.AIError;

public interface AILocalGrammarListener {

    void onInit(int status);

    void onError(AIError error);

    void onUpdateCompleted(String recordId, String path);
}
