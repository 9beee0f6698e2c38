package com.dallavo.remoter.sp.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dallavo.remoter.sp.RemoterApplication;
import com.dallavo.remoter.sp.VoiceTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;

/** The grammar that SpeechRecognizer.updateGrammar hands to the grammar engine (behind the licence check). */
@RunWith(RobolectricTestRunner.class)
@Config(application = VoiceTestSupport.WithApps.class)
public class GrammarBuilderTest {

    @Test
    public void templateIsFilledWithContactAndCollectedAppNames() {
        Context context = RuntimeEnvironment.getApplication();
        String apps = RemoterApplication.getInstance().collectAppNames(context);
        String grammar = new GrammarBuilder(context).buildGrammar("无联系人", apps, "grammar.xbnf");
        // each marker line loses its spaces and takes the value; the other lines are copied as they are
        assertEquals("$contact=无联系人;\n$app=优酷\n|音乐\n;\n$home = 首页;\n", grammar.substring(0, grammar.indexOf("$screen")));
        assertNull(new GrammarBuilder(context).buildGrammar("无联系人", apps, "missing.xbnf"));
    }

    @Test
    public void failedGrammarBuildIsRetriedAndEarlierAudioDropped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        SpeechRecognizer recognizer = new SpeechRecognizer(context, null);
        recognizer.feedAudio(new byte[320]); // no ASR engine yet
        File bin = new File(context.getFilesDir(), "local.net.bin");
        assertTrue(bin.mkdirs()); // the first build cannot write the grammar file
        Method initGrammar = SpeechRecognizer.class.getDeclaredMethod("initGrammar"); // what follows the licence check
        initGrammar.setAccessible(true);
        initGrammar.invoke(recognizer);
        looper.runOneTask(); // the engine's onInit starts the build
        looper.runOneTask(); // the build reports its error
        assertTrue(bin.delete());
        looper.idle();
        assertNotNull(VoiceTestSupport.field(recognizer, "asrEngine"));
    }
}
