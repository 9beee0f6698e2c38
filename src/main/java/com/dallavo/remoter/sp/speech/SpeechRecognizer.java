/*
 * Runs speech recognition through a chain of asynchronous steps. initialize authenticates and then
 * creates the grammar engine; that engine's init callback builds a grammar from installed app
 * names, and a finished grammar build creates the mixed recognizer. Until the recognizer exists,
 * feedAudio, startRecording and stopRecording do nothing beyond logging. Recognizer results are
 * forwarded to the CommandCallback as text, a parsed VoiceCommand and an integer volume level,
 * while two flags shared with the grammar callbacks keep builds from overlapping.
 */
package com.dallavo.remoter.sp.speech;

import android.content.Context;
import android.util.Log;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.common.AIConstant;
import com.quavador.common.JSONResultParser;
import com.quavador.common.Util;
import com.quavador.export.engines.AILocalGrammarEngine;
import com.quavador.export.engines.AIMixASREngine;
import com.quavador.export.listeners.AIASRListener;
import com.quavador.export.listeners.AILocalGrammarListener;
import com.quavador.speech.AIAuthEngine;
import com.dallavo.remoter.sp.AppConfig;
import com.dallavo.remoter.sp.RemoterApplication;

import java.io.FileNotFoundException;

public class SpeechRecognizer {

    private Context context;
    private CommandCallback resultHandler;
    private AIAuthEngine authEngine;
    private AILocalGrammarEngine grammarEngine;
    private AIMixASREngine asrEngine;
    private boolean grammarReady = false;
    private boolean grammarUpdating = false;
    /**
     * Wall-clock milliseconds of the last stopRecording call made while the recognizer existed.
     */
    private long lastStopTime = 0L; //最后一次停止接收的时间

    public SpeechRecognizer(Context context, CommandCallback resultHandler) {
        this.context = context.getApplicationContext();
        this.resultHandler = resultHandler;
    }

    /**
     * Runs authorization off the calling thread. authenticate polls getAuthed, which takes the
     * same lock held around doAuth, so a poll waits while doAuth is running.
     */
    private class AuthThread extends Thread {
        boolean authed = false;
        boolean getAuthed() {
            synchronized (this) {
                return authed;
            }
        }
        @Override
        public void run() {
            authed = authEngine.isAuthed();
            synchronized (this) {
                if (!authed) {
                    authed = authEngine.doAuth();
                }
            }
        }
    }

    /**
     * 语音识别回调
     */
    private void handleResult(AIResult result) {
        JSONResultParser jsonParser = new JSONResultParser((String) result.getResultObject());
        String var = jsonParser.getVar();
        if (var != null) {
            // Spaces are removed before forwarding, so "打开 视频" is passed on as "打开视频"; a result
            // without a var value forwards nothing.
            String trimResult = var.replace(" ", "");
            resultHandler.onText(trimResult);
        }
    }

    /**
     * 授权认证
     */
    private boolean authenticate() {
        boolean authed = false;
        // The auth engine is created and initialized only on the first call. A
        // FileNotFoundException from init returns false but leaves the field set, so a later call
        // skips init.
        if (authEngine == null) {
            authEngine = AIAuthEngine.getInstance(context);
            try {
                authEngine.init("YOUR_QUAVADOR_APP_KEY", "YOUR_QUAVADOR_SECRET_KEY", "");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return authed;
            }
        }
        AuthThread auth = new AuthThread();
        auth.start();

        // Five polls 200 ms apart wait at least one second in total; if authorization has not
        // succeeded by the last poll, false is returned while AuthThread may still be running.
        int N_RETRY = 5;
        for (int count = 0; count < N_RETRY; count++) {
            try {
                Thread.sleep(200);
                authed = auth.getAuthed();
                if (authed) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return authed;
            }
        }
        if (authed) {
            Log.i("Remoter", "Authentication passed");
        } else {
            Log.e("Remoter", "Authentication Failed");
            return authed;
        }
        return authed;
    }

    private AIASRListener asrListener = new AIASRListener() {
        @Override
        public void onBeginningOfSpeech() {
            Log.i("Remoter", "检测到说话");
        }

        @Override
        public void onEndOfSpeech() {
            Log.i("Remoter", "说话停止");
        }

        @Override
        public void onReadyForSpeech() {
            Log.i("Remoter", "可以开始说话了");
        }

        @Override
        public void onResults(AIResult results) {
            if (results.getResultType() == AIConstant.AIENGINE_MESSAGE_TYPE_JSON) {
                // Every JSON result, partial or final, goes to handleResult first; only the last
                // one is also parsed into a VoiceCommand, whose text and command are then passed
                // on.
                handleResult(results);
                if (results.isLast()) {
                    Log.i("Remoter", "quavador json : " + results.getResultObject().toString());
                    final VoiceCommand command = VoiceCommand.parse(results);
                    resultHandler.onText(command.text);
                    resultHandler.onCommand(command);
                }
            }
        }

        @Override
        public void onError(AIError error) {
            Log.i("Remoter", "AIASRListener onError " + error.toString());
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            // The float level is truncated toward zero, so 7.9 is reported as 7.
            resultHandler.onIndex((int) rmsdB);
        }

        @Override
        public void onInit(int status) {
            if (status == 0) {
                Log.i("Remoter", "AIASRListener onInit success");
            } else {
                Log.i("Remoter", "AIASRListener onInit failed, result = " + status);
            }
        }

        @Override
        public void onBufferReceived(byte[] buffer) {

        }

        @Override
        public void onRecorderReleased() {

        }
    };

    private AILocalGrammarListener grammarListener = new AILocalGrammarListener() {
        @Override
        public void onError(AIError error) {
            Log.i("Remoter", "grammar update failed");
            // Clearing the flag first is what lets the following updateGrammar call start a new
            // build instead of returning at once.
            grammarUpdating = false;
            updateGrammar();
        }

        @Override
        public void onInit(int status) {
            // Readiness is set whatever status arrives, and a grammar is built only when no
            // recognizer exists yet, as on the first init.
            grammarReady = true;
            if (asrEngine == null) {
                updateGrammar();
            }
        }

        @Override
        public void onUpdateCompleted(String recordId, String path) {
            Log.i("Remoter", "grammar update success, recordId = " + recordId + ", path = " + path);
            // The recognizer is created only after a grammar build succeeds; initAsr runs before
            // the flag is cleared, so updateGrammar will not start another build while it runs.
            initAsr();
            grammarUpdating = false;
        }
    };


    private void initGrammar() {
        // Re-initializing destroys the old engine and clears grammarReady, so no grammar build
        // starts until the new engine's onInit arrives.
        if (grammarEngine != null) {
            grammarEngine.destroy();
            grammarEngine = null;
            grammarReady = false;
        }
        Log.i("Remoter", "grammar create");
        grammarEngine = AILocalGrammarEngine.createInstance();
        grammarEngine.setResFileName(AppConfig.grammarResFileName);
        Log.i("Remoter", "initialize grammar engine");
        grammarEngine.init(context, grammarListener, "YOUR_QUAVADOR_APP_KEY", "YOUR_QUAVADOR_SECRET_KEY");
        grammarEngine.setDeviceId(Util.getIMEI(context));
    }

    /**
     * 初始化混合识别引擎
     */
    private void initAsr() {
        // Each successful grammar build replaces the recognizer, destroying the previous one
        // first.
        if (asrEngine != null) {
            asrEngine.destroy();
        }
        // 创建AIMixASREngine实例
        asrEngine = AIMixASREngine.createInstance();
        asrEngine.setRTMode(2);
        asrEngine.setResBin(AppConfig.asrResFileName);
        asrEngine.setNetBin("local.net.bin", true);
        asrEngine.setUseCustomFeed(true);
        asrEngine.setVadResource(AppConfig.vadResFileName);
        asrEngine.setServer("ws://s.api.quavador.com:1028,ws://s.api.quavador.com:80");
        asrEngine.setUseXbnfRec(true);
        asrEngine.setRes("aihome");
        asrEngine.setDomain("天气,日历,电影搜索,中控");
        asrEngine.setUsePinyin(true);
        asrEngine.setUseForceout(false);
        asrEngine.setAthThreshold(0.6f);
        asrEngine.setIsRelyOnLocalConf(true);
        asrEngine.setIsPreferCloud(true);
        asrEngine.setLocalBetterDomains(new String[]{"app", "episode", "device", "player",
                "suoyi", "vstCategory", "vstRank", "vstSport", "game"});
        asrEngine.setWaitCloudTimeout(5 * 1000);

        asrEngine.setPauseTime(2000);
        asrEngine.setUseConf(true);
        asrEngine.setNoSpeechTimeOut(0);
        asrEngine.setDeviceId(Util.getIMEI(context));
        asrEngine.setCloudVadEnable(false);
        // Upload and the temporary directory are set only when external cache storage is
        // available, since getExternalCacheDir returns null otherwise.
        if (context.getExternalCacheDir() != null) {
            asrEngine.setUploadEnable(true);
            asrEngine.setTmpDir(context.getExternalCacheDir().getAbsolutePath());
        }

        // 设定识别引擎识别结果监听器
        asrEngine.init(context, asrListener, "YOUR_QUAVADOR_APP_KEY", "YOUR_QUAVADOR_SECRET_KEY");
        asrEngine.setUseCloud(true);
        asrEngine.setNetWorkState("WIFI");
        // 设置核心类型
        asrEngine.setCoreType("cn.sds");
    }

    //建立语法
    //以手机的APP名字作为语法文件的输入。
    private void updateGrammar() {
        // Blocks a second build while one is running; onUpdateCompleted and onError clear the flag.
        if (grammarUpdating) return;
        // Without an engine whose onInit has arrived, this does nothing and the flag stays clear.
        if (grammarEngine != null && grammarReady) {
            GrammarBuilder builder = new GrammarBuilder(context);
            // The app list is rescanned on every build, so apps installed since startup are
            // included, and launchApp's intent map gains their entries from the same scan.
            String appNames = RemoterApplication.getInstance().collectAppNames(context);
            grammarUpdating = true;
            // The contact placeholder always gets the fixed entry 无联系人, meaning no contact.
            String ebnf = builder.buildGrammar("无联系人", appNames, "grammar.xbnf");
            grammarEngine.setEbnf(ebnf);
            grammarEngine.update();
        }
    }

    //音频数据
    public void feedAudio(byte[] audio) {
        // asrEngine is null before the first grammar build completes; the audio is dropped then.
        if (asrEngine != null) {
            asrEngine.feedData(audio);
        }
    }

    //初始化
    public boolean initialize() {
        // Returns false and creates no grammar engine when authentication fails; a true return
        // only means grammar setup has started, not that recording is possible yet.
        if (!authenticate()) return false;
        initGrammar();
        return true;
    }

    //开始识别
    public void startRecording() {
        if (asrEngine != null) {
            asrEngine.start();
        } else {
            Log.i("Remoter", "语音引擎初始化失败");
        }
    }

    //停止识别
    public void stopRecording() {
        if (asrEngine != null) {
            asrEngine.stopRecording();
            lastStopTime = System.currentTimeMillis();
        } else {
            Log.i("Remoter", "语音引擎初始化失败");
        }
    }
}
