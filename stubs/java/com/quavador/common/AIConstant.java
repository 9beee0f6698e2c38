// Stand-in for the speech SDK's com.quavador.common.AIConstant (the SDK is not served): the
// result type of JSON results.
package com.quavador.common;

public class AIConstant {

    public static final int AIENGINE_MESSAGE_TYPE_JSON = 1;
}
