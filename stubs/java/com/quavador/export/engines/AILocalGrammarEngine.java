// Stand-in for the speech SDK's com.quavador.export.engines.AILocalGrammarEngine (the SDK is not
// served): a local grammar engine without the SDK's grammar compiler. update() keeps the EBNF
// text given with setEbnf as the grammar file local.net.bin in the app's files directory and
// reports that file. As in the SDK, the listener is called on the main looper.
package com.quavador.export.engines;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quavador.AIError;
import com.quavador.export.listeners.AILocalGrammarListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AILocalGrammarEngine {

    private static final String NET_BIN = "local.net.bin";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private AILocalGrammarListener listener;
    private String resFileName;
    private String deviceId;
    private String ebnf;

    public static AILocalGrammarEngine createInstance() {
        return new AILocalGrammarEngine();
    }

    public void setResFileName(String resFileName) {
        this.resFileName = resFileName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEbnf(String ebnf) {
        this.ebnf = ebnf;
    }

    public void init(Context context, AILocalGrammarListener listener, String appKey, String secretKey) {
        this.context = context;
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AILocalGrammarEngine.this.listener != null) {
                    AILocalGrammarEngine.this.listener.onInit(0);
                }
            }
        });
    }

    public void update() {
        final String grammar = ebnf;
        handler.post(new Runnable() {
            @Override
            public void run() {
                AILocalGrammarListener l = listener;
                if (l == null) {
                    return;
                }
                if (grammar == null) {
                    l.onError(new AIError(-1, "no grammar given"));
                    return;
                }
                File out = new File(context.getFilesDir(), NET_BIN);
                try (FileOutputStream os = new FileOutputStream(out)) {
                    os.write(grammar.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    l.onError(new AIError(-1, "grammar not written: " + e));
                    return;
                }
                l.onUpdateCompleted(UUID.randomUUID().toString().replace("-", ""), out.getAbsolutePath());
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
