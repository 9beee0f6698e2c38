// Stand-in for the speech SDK's com.quavador.AIResult (the SDK is not served): one result of an
// engine, its type (AIConstant), its object (the JSON text for JSON results) and whether it is
// the last one of a recording. Built like the SDK builds it: bundleResults, then setLast.
package com.quavador;

import com.quavador.common.AIConstant;

import java.nio.charset.StandardCharsets;

public class AIResult {

    private int resultType;
    private String recordId;
    private Object resultObject;
    private boolean last;

    public static AIResult bundleResults(int type, String recordId, byte[] buffer) {
        AIResult result = new AIResult();
        result.resultType = type;
        result.recordId = recordId;
        // JSON results carry their UTF-8 text, binary results the bytes themselves.
        result.resultObject = type == AIConstant.AIENGINE_MESSAGE_TYPE_JSON
                ? new String(buffer, StandardCharsets.UTF_8) : buffer;
        return result;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public int getResultType() {
        return resultType;
    }

    public Object getResultObject() {
        return resultObject;
    }

    public boolean isLast() {
        return last;
    }
}
