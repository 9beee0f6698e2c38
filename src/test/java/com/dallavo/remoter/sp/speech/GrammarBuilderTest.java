package com.dallavo.remoter.sp.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dallavo.remoter.sp.RemoterApplication;
import com.dallavo.remoter.sp.VoiceTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
}
