// Stand-in for the speech SDK's com.quavador.AIError (the SDK is not served): an engine error,
// its code and text, which the app only logs.
package com.quavador;

public class AIError {

    private final int errId;
    private final String error;

    public AIError(int errId, String error) {
        this.errId = errId;
        this.error = error;
    }

    @Override
    public String toString() {
        return "AIError [errId=" + errId + ", error=" + error + "]";
    }
}
