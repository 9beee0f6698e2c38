package com.dallavo.remoter.sp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dallavo.remoter.sp.service.DongleService;
import com.quavador.AIResult;
import com.quavador.common.AIConstant;
import com.quavador.export.listeners.AIASRListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** Test helper: starts DongleService as the host does and hands it recognizer results from just behind the licence check. */
public final class VoiceTestSupport {

    private VoiceTestSupport() {
    }

    /** Starts the stand-in servers and DongleService (created and started), with overlays allowed. */
    public static DongleService startService() throws Exception {
        StubServer.start();
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<DongleService> controller = Robolectric.buildService(DongleService.class,
                new Intent(RuntimeEnvironment.getApplication(), DongleService.class)).create().startCommand(0, 1);
        return controller.get();
    }

    /** Hands a last JSON result to the service's recognizer listener, as the ASR engine would. */
    public static void say(DongleService service, String json) throws Exception {
        Object recognizer = field(service, "mSpeechService");
        AIASRListener listener = (AIASRListener) field(recognizer, "asrListener");
        AIResult result = AIResult.bundleResults(AIConstant.AIENGINE_MESSAGE_TYPE_JSON, "test",
                json.getBytes(StandardCharsets.UTF_8));
        result.setLast(true);
        listener.onResults(result);
    }

    /** Runs the main looper for the given time, so that network threads can answer. */
    public static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
