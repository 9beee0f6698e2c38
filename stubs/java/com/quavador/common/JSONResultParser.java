// Stand-in for the speech SDK's com.quavador.common.JSONResultParser (the SDK is not served):
// reads the "result" object of a recognizer's JSON answer; its "var" (the text recognized so
// far) and "semantics" (the local grammar's request) fields, null when absent.
package com.quavador.common;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONResultParser {

    private JSONObject result;

    public JSONResultParser(String json) {
        try {
            result = new JSONObject(json).optJSONObject("result");
        } catch (JSONException e) {
            result = null;
        }
    }

    public String getVar() {
        if (result == null || result.isNull("var")) {
            return null;
        }
        return result.optString("var");
    }

    public JSONObject getSemantics() {
        return result == null ? null : result.optJSONObject("semantics");
    }
}
