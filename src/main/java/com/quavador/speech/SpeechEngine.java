/*
 * Drives a native speech engine through a state machine on a single thread. The public calls
 * (start, feed, stop, cancel, release), the recorder callbacks, the VAD and wakeup listener
 * callbacks and the native result callback run() do no engine work themselves. They post
 * EngineMessage values to handler, whose looper is either a dedicated HandlerThread or the shared
 * WorkerThread. handleMessage moves state through IDLE, NEWED, RUNNING and STOPPED, and it
 * creates, starts, feeds, stops and destroys the AIEngine and recorder. Outcomes go back as
 * ListenerEvent messages to mainHandler, which calls EngineListener. init must come first, and
 * recordIdTypes is the state shared between the handler thread and run().
 */
package com.quavador.speech;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.quavador.AIEngine;
import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.DnnWakeupHandler;
import com.quavador.EngineConfig;
import com.quavador.ErrorChecker;
import com.quavador.WakeupAsrHandler;
import com.quavador.WakeupHandler;
import com.quavador.feed.AudioCallback;
import com.quavador.feed.AudioFeeder;
import com.quavador.feed.CustomFeeder;
import com.quavador.feed.MicRecorder;
import com.quavador.filter.FilterListener;
import com.quavador.filter.ResultFilter;
import com.quavador.common.AIConstant;
import com.quavador.common.AITimer;
import com.quavador.common.JSONResultParser;
import com.quavador.common.Logger;
import com.quavador.common.Util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;
import java.util.TimerTask;

/**
 * 封装引擎调用的引擎操作类
 */
public final class SpeechEngine implements AIEngine.aiengine_callback, AudioCallback, FilterListener,
        WakeupAsrHandler.Listener, WakeupHandler.Listener {

    /**
     * Replaces the listener that mainHandler reads. Events already queued there go to whichever
     * listener is set when each event is dispatched, not the one set when it was posted.
     */
    public void setListener(EngineListener listener) {
        this.listener = listener;
    }

    /**
     * 引擎事件，对应外部回调
     */
    public enum ListenerEvent {
        /**
         * Each value is used as Message.what on mainHandler, and mainHandler's switch maps it back
         * to one EngineListener call.
         */
        MSG_INIT(1), // 初始化
        MSG_BEGINNING_OF_SPEECH(2), // Start VAD
        MSG_END_OF_SPEECH(3), // Stop VAD
        MSG_BUFFER_RECEIVED(4), // 返回录音数据
        MSG_RECORED_RELEASED(5), // 录音被释放
        MSG_ERROR(6), // 错误信息
        MSG_READY_FOR_SPEECH(7), // 准备就绪，等待语音
        MSG_RESULTS(8), // 识别结果.
        MSG_RMS_CHANGED(9), // 用户语音大小改变。
        MSG_RECORED_STOPPED(10), // 录音停止
        MSG_WAKEUP_STOPPED(11); // 唤醒停止

        /**
         * Values run from 1 to 11 with no duplicates, so fromValue finds at most one constant for
         * any number.
         */
        private int value;

        ListenerEvent(int value) {
            this.value = value;
        }

        /**
         * Scans all constants in order and returns null when none carries the given value.
         */
        public static ListenerEvent fromValue(int value) {
            for (ListenerEvent ev : ListenerEvent.values()) {
                if (value == ev.value) {
                    return ev;
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Must be called before any other public method. It stores config and context, builds the
     * result filter, the error checker and the three wakeup parsers, and creates handler and
     * mainHandler. It then posts MSG_NEW, so the engine is created on the engine thread and the
     * result is reported through onInit. The tag gets this instance's toString appended, which
     * lets the logs of several engines be told apart. Calling init again appends it a second time.
     */
    public void init(EngineListener listener, EngineConfig config) {
        this.listener = listener;
        this.config = config;
        this.context = this.config.getContext();
        tag = tag + " " + this.toString();
        if (this.context == null) {
            Logger.e("QuavaDor Error", "context equaling null is not allowed !!!!");
        }

        // The filter and the three parsers are each given this instance as their listener. The
        // listener interfaces this class implements are how they report VAD events and results
        // back, and those callbacks only post messages to handler.
        resultFilter = new ResultFilter(this);
        errorChecker = new ErrorChecker();
        wakeupParamsHandler = new WakeupHandler(this);
        dnnParamsHandler = new DnnWakeupHandler(this);
        localAsrParamsHandler = new WakeupAsrHandler(this);

        // With isUseNewThread the engine owns a HandlerThread named after the config's thread
        // name, and MSG_RELEASE quits it later. Otherwise the engine shares the WorkerThread
        // looper, and release leaves that looper running.
        if (this.config.isUseNewThread()) {
            HandlerThread speechEngineThread = new HandlerThread(this.config.getThreadName() + " msg handle th");
            speechEngineThread.start();
            this.looper = speechEngineThread.getLooper();
        } else {
            this.looper = com.quavador.common.WorkerThread.getInstance().getLooper();
        }

        // All state changes happen here, one message at a time on looper. Any command is therefore
        // handled only after the messages queued before it, unless flushPendingMessages puts
        // messages at the front.
        this.handler = new Handler(this.looper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // msg.what is mapped back to an EngineMessage. Data and volume messages arrive
                // once per audio buffer or level change, so they are kept out of the before and
                // after state logging.
                EngineMessage engineMsg = EngineMessage.fromValue(msg.what);
                if (engineMsg != EngineMessage.MSG_RECORDER_RECEIVE_DATA
                        && engineMsg != EngineMessage.MSG_VOLUME_CHANGED) {
                    Logger.d(tag, ">>>>>>Event: " + engineMsg.name());
                    Logger.d(tag, "[Current]:" + state.name());
                }
                switch (engineMsg) {
                    // Only valid from IDLE. It creates the AIEngine, prepares resources and starts
                    // the native engine. The listener gets onInit(0) and state becomes NEWED only
                    // when the native id is non-zero; every other outcome gives onInit(-1) and
                    // leaves state IDLE.
                    case MSG_NEW:
                        if (state == EngineState.STATE_IDLE) {
                            engine = new AIEngine();
                            boolean isSuccess = false;
                            // 资源准备失败时跳出，按初始化失败处理
                            createEngine:
                            if (null != SpeechEngine.this.config) {
                                // An empty resource path means resources are shipped in assets.
                                // Each named asset is copied to the app resource directory,
                                // passing its getAssetsResMap entry when one exists, and then the
                                // main bin is copied and its path set under that directory. A
                                // non-empty path is used in place: for resource path /r and bin
                                // name a.bin the bin path becomes /r/a.bin.
                                if (config.getResourcePath().equals("")) {
                                    String[] files = SpeechEngine.this.config.getAssetsResNames();
                                    Map<String, String> freeFiles = SpeechEngine.this.config.getAssetsResMap();
                                    if (null != files && files.length > 0) {
                                        for (String file : files) {
                                            String freeFile = null != freeFiles ? freeFiles.get(file) : null;
                                            Util.copyResource(SpeechEngine.this.context, file, freeFile);
                                        }
                                    }
                                    Util.copyResource(SpeechEngine.this.context, config.getResBinName());
                                    config.setResBinPath(Util.getResourceDir(SpeechEngine.this.context) + File.separator + config.getResBinName());
                                } else {
                                    config.setResBinPath(config.getResourcePath() + File.separator + config.getResBinName());
                                }


                                // VAD resources follow the same asset-or-path rule. If preparing
                                // them from assets returns -1, error 70912 is posted and the
                                // labeled break skips engine.init, leaving isSuccess false so
                                // onInit receives -1. Because state is still IDLE, that MSG_ERROR
                                // later goes straight to onError.
                                if (SpeechEngine.this.config.isVadEnabled()) {
                                    if (config.getResourcePath().equals("")) {
                                        if (SpeechEngine.this.config.getVadConfig().prepare(SpeechEngine.this.context) == -1) {
                                            Message.obtain(SpeechEngine.this.handler, EngineMessage.MSG_ERROR.getValue(),
                                                    new AIError(70912, "VAD资源准备失败，请检查是否存放在assets目录下")).sendToTarget();
                                            break createEngine;
                                        }
                                    } else {
                                        SpeechEngine.this.config.getVadConfig().setResBinPath(config.getResourcePath() + File.separator + config.getVadConfig().getResBinName());
                                    }
                                }

                                // The echo config is only prepared when the global NEW_ECHO_ENABLE
                                // flag is on. A -1 from preparing it from assets aborts creation
                                // the same way as a VAD failure, with error 70919; with a resource
                                // path it is expected under that path.
                                if (AIConstant.NEW_ECHO_ENABLE) {
                                    if (config.getResourcePath().equals("")) {
                                        if (SpeechEngine.this.config.prepareEchoConfig(SpeechEngine.this.context) == -1) {
                                            Message.obtain(SpeechEngine.this.handler, EngineMessage.MSG_ERROR.getValue(),
                                                    new AIError(70919, "AEC资源准备失败，请检查是否存放在assets目录下")).sendToTarget();
                                            break createEngine;
                                        }
                                    } else {
                                        SpeechEngine.this.config.setEchoConfigPath(config.getResourcePath() + File.separator + AIConstant.ECHO_CFG_FILE);

                                    }
                                }

                                // The boolean from prepareProvision is not checked here. A
                                // provision failure shows up only as its separately posted
                                // MSG_ERROR, which is handled after this MSG_NEW has finished.
                                prepareProvision(SpeechEngine.this.config);

                                String configString = config != null ? config.toString() : null;
                                Logger.d(tag, "config" + configString);
                                // The config's string form is handed to the native engine. A
                                // returned id of 0 counts as failure and any other value as
                                // success.
                                long sessionId = engine.init(configString, SpeechEngine.this.context);
                                Logger.d(tag, "AIEngine create return " + sessionId + ".");
                                if (sessionId != 0) {
                                    isSuccess = true;
                                }
                            }

                            if (isSuccess) {
                                state = EngineState.STATE_NEWED;
                                notifyListener(ListenerEvent.MSG_INIT, 0);
                            } else {
                                notifyListener(ListenerEvent.MSG_INIT, -1);
                            }

                        } else {
                            Logger.w(tag,
                                    "Invalid State：" + state.name()
                                            + " when MSG: " + engineMsg.name());
                        }
                        break;

                    // params is the clone that start() posted; it replaces
                    // SpeechEngine.this.params only when the start is accepted from NEWED.
                    case MSG_START: {
                        final SpeechParams params = (SpeechParams) msg.obj;
                        // From NEWED, input with audio moves to RUNNING. It then either starts the
                        // engine at once, when the caller feeds audio, or starts the recorder, and
                        // the engine is started later from MSG_RECORDER_START. Input without audio
                        // starts the engine and stops it again straight away, leaving STOPPED to
                        // wait for the result.
                        if (state == EngineState.STATE_NEWED) {
                            SpeechEngine.this.params = params;
                            if (SpeechEngine.this.params.hasAudioInput()) {
                                state = EngineState.STATE_RUNNING;

                                // When the caller feeds audio there is no recorder callback to
                                // wait for, so the engine is started here. Audio then arrives
                                // through feed() as MSG_RECORDER_RECEIVE_DATA.
                                if (SpeechEngine.this.params.isFeedByCaller()) {
                                    boolean isOffline = SpeechEngine.this.params.getMode().equals("native");
                                    // An empty device id is filled from Util.getDid. Every mode
                                    // other than "native" also gets the current network quality,
                                    // and this happens before params are serialized for
                                    // engine.start.
                                    if (SpeechEngine.this.params.getDeviceId().equals("")) {
                                        SpeechEngine.this.params.setDeviceId(Util.getDid(SpeechEngine.this.context));
                                    }
                                    if (!isOffline && SpeechEngine.this.params.hasAudioInput()) {
                                        SpeechEngine.this.params.setNetworkQuality(Util.getNetworkQuality(SpeechEngine.this.context));
                                    }
                                    String paramString = SpeechEngine.this.params.toString();
                                    Logger.d(tag, "SpeechParams:\t" + paramString);
                                    String recordId;
                                    // The lock is shared with run(). Holding it across
                                    // engine.start and put means a callback cannot look up its
                                    // record id before the id is registered. A null record id is
                                    // turned into error 70902 instead of a map entry.
                                    if (recordIdTypes != null) {
                                        synchronized (recordIdTypes) {
                                            recordId = engine.start(paramString, SpeechEngine.this);

                                            Logger.d(tag, "recordId:" + recordId);
                                            if (recordId == null) {
                                                postMessage(EngineMessage.MSG_ERROR, new AIError(70902,
                                                        "无法启动引擎!"));
                                            } else {
                                                String queryType = params.getQueryType();
                                                recordIdTypes.put(recordId, queryType);
                                            }
                                        }
                                    }
                                } else {
                                    // The recorder is created lazily and then reused across
                                    // sessions, except that a CustomFeeder is replaced by a fresh
                                    // one built from the current params on every start.
                                    // recorder.start returns the session id that later recorder
                                    // callbacks must match.
                                    if (recorder == null) {
                                        recorder = createRecorder();
                                    }

                                    if (null != recorder) {
                                        if (recorder instanceof CustomFeeder) {
                                            recorder = createRecorder();
                                        }
                                        sessionId = recorder.start(SpeechEngine.this);
                                    }
                                }
                            } else {
                                // Input without audio is started right away with the same
                                // device-id and network-quality handling as above; there is
                                // nothing to record or feed.
                                boolean isOffline = SpeechEngine.this.params.getMode().equals("native");
                                if (SpeechEngine.this.params.getDeviceId().equals("")) {
                                    SpeechEngine.this.params.setDeviceId(Util.getDid(SpeechEngine.this.context));
                                }
                                if (!isOffline && SpeechEngine.this.params.hasAudioInput()) {
                                    SpeechEngine.this.params.setNetworkQuality(Util.getNetworkQuality(SpeechEngine.this.context));
                                }
                                String paramString = SpeechEngine.this.params.toString();
                                Logger.d(tag, "SpeechParams:\t" + paramString);
                                String recordId;
                                if (recordIdTypes != null) {
                                    synchronized (recordIdTypes) {
                                        recordId = engine.start(paramString, SpeechEngine.this);

                                        Logger.d(tag, "recordId:" + recordId);
                                        if (recordId == null) {
                                            postMessage(EngineMessage.MSG_ERROR, new AIError(70902,
                                                    "无法启动引擎!"));
                                        } else {
                                            String queryType = params.getQueryType();
                                            recordIdTypes.put(recordId, queryType);
                                        }
                                    }
                                }
                                // No audio will be fed, so stop is issued directly after start.
                                // The engine then waits in STOPPED, and MSG_AIENGINE_RESULT
                                // returns it to NEWED when the last result arrives.
                                if (engine != null) {
                                    engine.stop();
                                }
                                state = EngineState.STATE_STOPPED;
                            }

                        } else if (state == EngineState.STATE_STOPPED && !params.hasAudioInput()) {
                            // A copy is needed because the Looper recycles msg as soon as
                            // handleMessage returns, which would empty the stored message.
                            Message message = Message.obtain();
                            message.what = msg.what;
                            message.obj = msg.obj;

                            if (pendingMessages != null) {
                                pendingMessages.add(message);
                            }
                        } else {
                            Logger.w(tag,
                                    "Invalid State：" + state.name()
                                            + " when MSG: " + engineMsg.name());
                        }

                        break;
                    }

                    // Ends audio input. The recorder is stopped if it is recording, the no-speech
                    // timer is cancelled and the engine is asked to stop, and the session then
                    // waits in STOPPED for its final result. Outside RUNNING the message is only
                    // logged.
                    case MSG_STOP:
                        if (state == EngineState.STATE_RUNNING) {
                            if (recorder != null && recorder.isRecording(SpeechEngine.this)) {
                                Logger.d(tag, "detect recording , stop recorder!");
                                recorder.stop(SpeechEngine.this);
                                cancelTimeout();
                            }
                            state = EngineState.STATE_STOPPED;
                            if (engine != null) {
                                engine.stop();
                            }
                        } else {
                            Logger.w(tag,
                                    "Invalid State：" + state.name()
                                            + " when MSG: " + engineMsg.name());
                        }
                        break;

                    // Abandons the session from RUNNING, STOPPED or NEWED. The engine is
                    // cancelled, the record ids are forgotten so run() rejects late callbacks, and
                    // the recorder is stopped. Every queued message with priority -1 is removed,
                    // so leftover audio, VAD or result messages of the old session are never
                    // processed, while lifecycle commands such as a following MSG_START stay
                    // queued.
                    case MSG_CANCEL:
                        if (state == EngineState.STATE_RUNNING
                                || state == EngineState.STATE_STOPPED
                                || state == EngineState.STATE_NEWED) {
                            if (engine != null) {
                                engine.cancel();
                            }
                            if (recordIdTypes != null) {
                                recordIdTypes.clear();
                            }
                            if (recorder != null && recorder.isRecording(
                                    SpeechEngine.this)) {
                                Logger.d(tag, "detect recording , stop recorder!");
                                recorder.stop(SpeechEngine.this);
                                cancelTimeout();
                            }

                            // Only messages with priority -1 are removed; those with priority 1
                            // (new, start, cancel, stop, release) keep their place in the queue.
                            for (EngineMessage m : EngineMessage.values()) {
                                if (m.getPriority() == -1
                                        && handler.hasMessages(m.getValue())) {
                                    handler.removeMessages(m.getValue());
                                    Logger.d(tag, "clear message: " + m.name());
                                }
                            }


                            state = EngineState.STATE_NEWED;
                        } else {
                            Logger.w(tag,
                                    "Invalid State：" + state.name()
                                            + " when MSG: " + engineMsg.name());
                        }
                        break;

                    // Tears everything down from any state except IDLE. A MSG_RELEASE that arrives
                    // in IDLE is only logged.
                    case MSG_RELEASE:
                        if (state != EngineState.STATE_IDLE) {

                            if (state == EngineState.STATE_RUNNING) {

                                if (recorder != null && recorder.isRecording(
                                        SpeechEngine.this)) {
                                    Logger.d(tag, "detect recording , stop recorder!");
                                    recorder.stop(SpeechEngine.this);
                                    cancelTimeout();
                                }
                            }
                            if (recorder != null) {
                                recorder.release();
                            }

                            // The no-speech timer is cancelled here as well, even when the
                            // recorder was not recording.
                            cancelTimeout();

                            if (engine != null) {
                                engine.destroy();
                            }

                            state = EngineState.STATE_IDLE;

                            // Only a looper that this engine created is quit. Setting looper to
                            // null turns postMessage into a no-op from then on, so any later call
                            // is silently dropped.
                            if (SpeechEngine.this.config.isUseNewThread()) {
                                getLooper().quit();
                                looper = null;
                            }

                            if (context != null) {
                                context = null;
                            }
                            if (SpeechEngine.this.config != null) {
                                SpeechEngine.this.config = null;
                            }
                            SpeechEngine.this.params = null;

                            // Both collections are set to null, and each of their uses checks for
                            // null first, so a released engine no longer stores or replays starts
                            // or record ids.
                            if (pendingMessages != null) {
                                pendingMessages.clear();
                                pendingMessages = null;
                            }
                            if (recordIdTypes != null) {
                                recordIdTypes.clear();
                                recordIdTypes = null;
                            }
                            engine = null;
                        } else {
                            Logger.w(tag,
                                    "Invalid State：" + state.name()
                                            + " when MSG: " + engineMsg.name());
                        }
                        break;

                    // Engine VAD end. With auto stop, audio input ends here just as with MSG_STOP
                    // and state becomes STOPPED; without it the session keeps running.
                    // onEndOfSpeech is sent in both cases.
                    case MSG_VAD_END:
                        if (state == EngineState.STATE_RUNNING) {
                            if (params.isAutoStop()) {
                                if (engine != null) {
                                    engine.stop();
                                }
                                if (recorder != null && recorder.isRecording(
                                        SpeechEngine.this)) {
                                    Logger.d(tag, "detect recording , stop recorder!");
                                    recorder.stop(SpeechEngine.this);
                                    cancelTimeout();
                                }

                                state = EngineState.STATE_STOPPED;
                            }
                            notifyListener(ListenerEvent.MSG_END_OF_SPEECH, null);
                        } else {
                            Logger.w(tag,
                                    "Invalid State：" + state.name()
                                            + " when MSG: " + engineMsg.name());
                        }
                        break;

                    // Volume reaches onRmsChanged only while RUNNING. obj is the Float boxed by
                    // onVolumeChanged.
                    case MSG_VOLUME_CHANGED:
                        if (state == EngineState.STATE_RUNNING) {
                            notifyListener(ListenerEvent.MSG_RMS_CHANGED,
                                    msg.obj);
                        } else {
                            Logger.w(tag,
                                    "Invalid State：" + state.name()
                                            + " when MSG: " + engineMsg.name());
                        }
                        break;

                    // Speech has been detected, so the no-speech timer is cancelled before
                    // onBeginningOfSpeech is sent.
                    case MSG_VAD_START:
                        if (state == EngineState.STATE_RUNNING) {
                            cancelTimeout();
                            notifyListener(ListenerEvent.MSG_BEGINNING_OF_SPEECH, null);
                        } else {
                            Logger.w(tag,
                                    "Invalid State：" + state.name()
                                            + " when MSG: " + engineMsg.name());
                        }
                        break;

                    // Audio from the recorder or from feed() reaches the engine only while
                    // RUNNING; in any other state it is dropped with a warning. Each buffer that
                    // is accepted is also passed on to onBufferReceived.
                    case MSG_RECORDER_RECEIVE_DATA:
                        byte[] bytes = (byte[]) msg.obj;
                        if (state == EngineState.STATE_RUNNING) {
                            if (engine != null) {
                                // The two-argument feed, which also passes the length, is used
                                // whenever either echo flag is set.
                                if (!SpeechParams.isEchoEnabled() && !AIConstant.NEW_ECHO_ENABLE) {
                                    engine.feed(bytes);
                                } else {
                                    engine.feed(bytes, bytes.length);
                                }
                            }
                            notifyListener(ListenerEvent.MSG_BUFFER_RECEIVED, bytes);
                        } else {
                            Logger.w(tag,
                                    "Invalid State：" + state.name()
                                            + " when MSG: " + engineMsg.name());
                        }
                        break;

                    // The recorder has started. The event is ignored when its session id differs
                    // from the one returned by the latest recorder.start, so a late callback from
                    // an earlier recording cannot start the engine.
                    case MSG_RECORDER_START:
                        long sid = (Long) msg.obj;
                        if (sessionId != sid) {
                            Logger.w(tag,
                                    "AudioRecord callback event: MSG_RECORD_START "
                                            + "invalid because session is expired. before is : "
                                            + sessionId + " now is : "
                                            + sid);
                            break;
                        }
                        // With a recorder, the engine is started only now, once recording runs,
                        // using the same parameter filling and record-id registration as in
                        // MSG_START.
                        if (state == EngineState.STATE_RUNNING || state == EngineState.STATE_STOPPED) {
                            boolean isOffline = params.getMode().equals("native");
                            if (params.getDeviceId().equals("")) {
                                params.setDeviceId(Util.getDid(context));
                            }
                            if (!isOffline && params.hasAudioInput()) {
                                params.setNetworkQuality(Util.getNetworkQuality(context));
                            }
                            String paramString = params.toString();
                            Logger.d(tag, "SpeechParams:\t" + paramString);
                            String recordId;
                            if (recordIdTypes != null) {
                                synchronized (recordIdTypes) {
                                    recordId = engine.start(paramString, SpeechEngine.this);
                                    Logger.d(tag, "recordId:" + recordId);
                                    if (recordId == null) {
                                        postMessage(EngineMessage.MSG_ERROR, new AIError(70902,
                                                "无法启动引擎!"));
                                    } else {
                                        String queryType = params.getQueryType();
                                        recordIdTypes.put(recordId, queryType);
                                    }
                                }
                            }
                            // When the no-speech timeout is enabled, any earlier timer is
                            // cancelled and a new TimeoutTask is scheduled on AITimer. A timeout
                            // of 0 or less schedules nothing. An IllegalStateException thrown by
                            // scheduling is only printed, and the session goes on without a timer.
                            if (params.isNoSpeechTimeoutEnabled()) {
                                if (timeoutTask != null) {
                                    timeoutTask.cancel();
                                }

                                timeoutTask = new TimeoutTask();
                                try {
                                    if (params.getNoSpeechTimeout() > 0) {
                                        Logger.d(tag, "start no Speech timeout task time is set to:" + params.getNoSpeechTimeout());
                                        AITimer.getInstance().schedule(timeoutTask, params.getNoSpeechTimeout());
                                    }
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Logger.w(tag,
                                    "Invalid State：" + state.name()
                                            + " when MSG: " + engineMsg.name());
                        }
                        break;

                    // From RUNNING or STOPPED an error cancels the engine, forgets the record ids,
                    // stops and drops the recorder, clears priority -1 messages, returns to NEWED
                    // and replays pending starts, and then onError follows. In IDLE, as with
                    // resource failures during MSG_NEW, it goes straight to onError. In NEWED it
                    // is only logged and never reaches the listener.
                    case MSG_ERROR:
                        AIError aiError = (AIError) msg.obj;
                        Logger.w(tag,
                                aiError.toString());
                        if (state != EngineState.STATE_IDLE) {
                            if (state == EngineState.STATE_RUNNING || state == EngineState.STATE_STOPPED) {
                                if (engine != null) {
                                    engine.cancel();
                                }
                                if (recordIdTypes != null) {
                                    recordIdTypes.clear();
                                }
                                if (recorder != null && recorder.isRecording(
                                        SpeechEngine.this)) {
                                    Logger.d(tag, "detect recording , stop recorder!");
                                    recorder.stop(SpeechEngine.this);
                                    cancelTimeout();
                                }
                                // A null recorder makes the next start build a new one through
                                // createRecorder.
                                recorder = null;

                                for (EngineMessage m : EngineMessage.values()) {
                                    if (m.getPriority() == -1
                                            && handler.hasMessages(m.getValue())) {
                                        handler.removeMessages(m.getValue());
                                        Logger.d(tag, "clear message: " + m.name());
                                    }
                                }

                                state = EngineState.STATE_NEWED;
                                // Pending starts are replayed only after state is back at NEWED,
                                // the only state in which MSG_START is accepted.
                                flushPendingMessages();
                            } else {
                                Logger.w(tag,
                                        "Invalid State：" + state.name()
                                                + " when MSG: " + engineMsg.name());
                                break;
                            }
                        }
                        notifyListener(ListenerEvent.MSG_ERROR, msg.obj);
                        break;

                    // A recorder stop is forwarded to onRecorderStopped only for the current
                    // session id, as with MSG_RECORDER_START. It does not change state.
                    case MSG_RECORDER_STOPPED:
                        long stoppedSessionId = (Long) msg.obj;
                        if (sessionId != stoppedSessionId) {
                            Logger.w(tag,
                                    "AudioRecord callback event: MSG_RECORD_STOPPED "
                                            + "invalid because session is expired. before is : "
                                            + sessionId + " now is : "
                                            + stoppedSessionId);
                            break;
                        }
                        notifyListener(ListenerEvent.MSG_RECORED_STOPPED, null);
                        break;

                    // Both wakeup VAD starts behave like MSG_VAD_START: the no-speech timer is
                    // cancelled and onBeginningOfSpeech is sent.
                    case MSG_WAKEUP_VAD_START:
                    case MSG_WAKEUP_REC_VAD_START:
                        if (state == EngineState.STATE_RUNNING) {
                            cancelTimeout();
                            notifyListener(ListenerEvent.MSG_BEGINNING_OF_SPEECH, null);
                        } else {
                            Logger.w(tag,
                                    "Invalid State：" + state.name()
                                            + " when MSG: " + engineMsg.name());
                        }
                        break;

                    // Wakeup VAD ends only notify onEndOfSpeech. Unlike MSG_VAD_END they neither
                    // stop the engine nor change state, and the Boolean posted by onRecVadEnd is
                    // not read.
                    case MSG_WAKEUP_VAD_END:
                    case MSG_WAKEUP_REC_VAD_END:
                        if (state == EngineState.STATE_RUNNING) {
                            notifyListener(ListenerEvent.MSG_END_OF_SPEECH, null);
                        } else {
                            Logger.w(tag,
                                    "Invalid State：" + state.name()
                                            + " when MSG: " + engineMsg.name());
                        }
                        break;

                    // Every wakeup result reaches onResults. The session ends for
                    // LocalWakeupParams or LocalWakeupDnnParams with auto stop, and for
                    // LocalWakeupLocalASRParams with its last result. A DNN wakeup without auto
                    // stop, for example, stays RUNNING and can report further wakeups.
                    case MSG_WAKEUP_RESULT:
                        if (state == EngineState.STATE_RUNNING || state == EngineState.STATE_STOPPED) {
                            final AIResult wakeupResult = (AIResult) msg.obj;

                            notifyListener(ListenerEvent.MSG_RESULTS, wakeupResult);

                            boolean wakeupDone = (TextUtils.equals(params.getQueryType(), "LocalWakeupParams")
                                    || TextUtils.equals(params.getQueryType(), "LocalWakeupDnnParams"))
                                    && params.isAutoStop();
                            boolean asrDone = TextUtils.equals(params.getQueryType(), "LocalWakeupLocalASRParams")
                                    && wakeupResult.isLast();
                            if (wakeupDone || asrDone) {
                                // 延时500ms后结束本次唤醒
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (recorder != null && recorder.isRecording(
                                                SpeechEngine.this)) {
                                            Logger.d(tag, "detect recording , stop recorder!");
                                            recorder.stop(SpeechEngine.this);
                                            cancelTimeout();
                                        }
                                        if (engine != null) {
                                            engine.stop();
                                        }
                                        for (EngineMessage m : EngineMessage.values()) {
                                            if (m.getPriority() == -1
                                                    && handler.hasMessages(m.getValue())) {
                                                handler.removeMessages(m.getValue());
                                                Logger.d(tag, "clear message: " + m.name());
                                            }
                                        }
                                        state = EngineState.STATE_NEWED;
                                        notifyListener(ListenerEvent.MSG_WAKEUP_STOPPED, null);
                                    }
                                }, 500L);
                            }
                        } else {
                            Logger.w(tag,
                                    "Invalid State：" + state.name()
                                            + " when MSG: " + engineMsg.name());
                        }
                        break;

                    // Recognition after a wakeup ends the session on any result. The engine is
                    // stopped only for the last result, but the recorder is stopped, priority -1
                    // messages are cleared and state is set to NEWED every time.
                    case MSG_WAKEUP_REC_RESULT:
                        if (state == EngineState.STATE_RUNNING || state == EngineState.STATE_STOPPED) {
                            final AIResult resultObj = (AIResult) msg.obj;

                            if (resultObj.isLast()) {
                                if (engine != null) {
                                    engine.stop();
                                }
                            }

                            notifyListener(ListenerEvent.MSG_RESULTS, resultObj);

                            if (recorder != null && recorder.isRecording(
                                    SpeechEngine.this)) {
                                Logger.d(tag, "detect recording , stop recorder!");
                                recorder.stop(SpeechEngine.this);
                                cancelTimeout();
                            }

                            for (EngineMessage m : EngineMessage.values()) {
                                if (m.getPriority() == -1
                                        && handler.hasMessages(m.getValue())) {
                                    handler.removeMessages(m.getValue());
                                    Logger.d(tag, "clear message: " + m.name());
                                }
                            }

                            state = EngineState.STATE_NEWED;
                        } else {
                            Logger.w(tag,
                                    "Invalid State：" + state.name()
                                            + " when MSG: " + engineMsg.name());
                        }
                        break;

                    // Results pass to onResults as they arrive. The last one stops the engine if
                    // it is still RUNNING (every path into STOPPED has already called stop), stops
                    // the recorder, clears priority -1 messages and returns to NEWED. Pending
                    // starts are replayed after every result; one replayed while still STOPPED is
                    // simply stored again.
                    case MSG_AIENGINE_RESULT:
                        if (state == EngineState.STATE_RUNNING || state == EngineState.STATE_STOPPED) {
                            final AIResult aiengineResult = (AIResult) msg.obj;

                            notifyListener(ListenerEvent.MSG_RESULTS, aiengineResult);

                            if (aiengineResult.isLast()) {
                                if (state == EngineState.STATE_RUNNING) {
                                    if (engine != null) {
                                        engine.stop();
                                    }
                                }

                                if (recorder != null && recorder.isRecording(
                                        SpeechEngine.this)) {
                                    Logger.d(tag, "detect recording , stop recorder!");
                                    recorder.stop(SpeechEngine.this);
                                    cancelTimeout();
                                }
                                for (EngineMessage m : EngineMessage.values()) {
                                    if (m.getPriority() == -1
                                            && handler.hasMessages(m.getValue())) {
                                        handler.removeMessages(m.getValue());
                                        Logger.d(tag, "clear message: " + m.name());
                                    }
                                }

                                state = EngineState.STATE_NEWED;
                            }
                            flushPendingMessages();
                        } else {
                            Logger.w(tag,
                                    "Invalid State：" + state.name()
                                            + " when MSG: " + engineMsg.name());
                        }
                        break;

                    // In any state except IDLE the string's bytes, in the platform default
                    // charset, go to engine.setNetwork. Null or empty strings are ignored.
                    case MSG_SET_NETWORK:
                        if (state != EngineState.STATE_IDLE) {
                            String netWorkInfo = (String) msg.obj;
                            if (engine != null && !TextUtils.isEmpty(netWorkInfo)) {
                                engine.setNetwork(netWorkInfo.getBytes());
                            }
                        } else {
                            Logger.w(tag,
                                    "Invalid State：" + state.name()
                                            + " when MSG: " + engineMsg.name());

                        }
                        break;

                    default:
                        break;
                }
                if (engineMsg != EngineMessage.MSG_RECORDER_RECEIVE_DATA
                        && engineMsg != EngineMessage.MSG_VOLUME_CHANGED && state != null) {
                    Logger.d(tag, "[Next]:\t" + state.name());
                }
            }
        };


        // Under unit tests mainHandler uses a private HandlerThread instead of the main looper, so
        // listener callbacks run on that thread.
        boolean isTest = Util.isUnitTesting();
        Looper mainLooper = this.context.getMainLooper();
        if (isTest) {
            HandlerThread handlerThread = new HandlerThread("handlerThread-SpeechEngine");
            handlerThread.start();
            mainLooper = handlerThread.getLooper();
        }

        // Turns each ListenerEvent back into an EngineListener call. listener is read at delivery
        // time, so events still queued when release() clears it are dropped.
        this.mainHandler = new Handler(mainLooper) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                ListenerEvent listenerEvent = ListenerEvent.fromValue(msg.what);
                switch (listenerEvent) {
                    case MSG_INIT:
                        if (SpeechEngine.this.listener != null) {
                            SpeechEngine.this.listener.onInit((Integer) msg.obj);
                        }
                        break;

                    case MSG_BEGINNING_OF_SPEECH:
                        if (SpeechEngine.this.listener != null) {
                            SpeechEngine.this.listener.onBeginningOfSpeech();
                        }
                        break;

                    case MSG_BUFFER_RECEIVED:
                        byte[] bytes = (byte[]) msg.obj;
                        if (SpeechEngine.this.listener != null) {
                            SpeechEngine.this.listener.onBufferReceived(bytes);
                        }
                        break;

                    case MSG_END_OF_SPEECH:
                        if (SpeechEngine.this.listener != null) {
                            SpeechEngine.this.listener.onEndOfSpeech();
                        }
                        break;

                    case MSG_ERROR:
                        if (SpeechEngine.this.listener != null) {
                            SpeechEngine.this.listener.onError((AIError) msg.obj);
                        }
                        break;

                    case MSG_RECORED_STOPPED:
                        if (SpeechEngine.this.listener != null) {
                            SpeechEngine.this.listener.onRecorderStopped();
                        }
                        break;

                    case MSG_RECORED_RELEASED:
                        if (SpeechEngine.this.listener != null) {
                        }
                        break;

                    case MSG_READY_FOR_SPEECH:
                        if (SpeechEngine.this.listener != null) {
                            SpeechEngine.this.listener.onReadyForSpeech();
                        }
                        break;

                    case MSG_RESULTS:
                        if (SpeechEngine.this.listener != null) {
                            SpeechEngine.this.listener.onResults((AIResult) msg.obj);
                        }
                        break;

                    // obj is the Float boxed from the db value that onVolumeChanged received.
                    case MSG_RMS_CHANGED:
                        if (SpeechEngine.this.listener != null) {
                            SpeechEngine.this.listener.onRmsChanged((Float) msg.obj);
                        }
                        break;

                    case MSG_WAKEUP_STOPPED:
                        if (SpeechEngine.this.listener != null) {
                            SpeechEngine.this.listener.onWakeupStopped();
                        }
                        break;
                }


            }
        };

        // Engine creation is only queued, so init returns before the engine exists. Success is
        // known only from onInit.
        postMessage(EngineMessage.MSG_NEW, null);
    }

    /**
     * Drops result events that are queued for the main thread but not yet delivered to onResults.
     * Results posted afterwards still arrive.
     */
    public void removeResultMessages() {
        if (mainHandler != null) {
            mainHandler.removeMessages(ListenerEvent.MSG_RESULTS.getValue());
        }
    }

    /**
     * 发送消息到线程队列，携带数据Object
     *
     * @param msg 消息
     * @param obj 数据
     */
    private void postMessage(EngineMessage msg, Object obj) {
        // Messages are dropped while looper is null, which is the case before init and after a
        // release that quit a dedicated thread.
        if (null != looper) {
            Message.obtain(handler, msg.getValue(), obj).sendToTarget();
        }
    }

    /**
     * Every listener event passes through mainHandler, so EngineListener methods are called only
     * on its looper and never on the engine thread.
     */
    private void notifyListener(ListenerEvent listenerEvent, Object data) {
        if (mainHandler != null) {
            Message.obtain(mainHandler, listenerEvent.getValue(), data).sendToTarget();
        }
    }

    /**
     * Picks the audio source from params: a CustomFeeder built from the whole params, or a
     * MicRecorder using sample rate, channels and buffer interval. params must already be set, so
     * this runs only while MSG_START is handled.
     */
    final AudioFeeder createRecorder() {
        if (params.isUseCustomFeeder()) {
            return CustomFeeder.create(params);
        } else {
            return MicRecorder.create(params.getSampleRate(), params.getChannels(), params.getBufferInterval());
        }
    }

    /**
     * 取消静音超时检测
     */
    final void cancelTimeout() {
        // Cancels and forgets the no-speech TimerTask. A null task makes this a no-op, so repeated
        // calls do nothing more.
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

    }

    /**
     * The network info is applied later on the engine thread; see MSG_SET_NETWORK.
     */
    public void opt(String arg) {
        if (handler != null)
            postMessage(EngineMessage.MSG_SET_NETWORK, arg);
        else
            Logger.e(tag, "must init engine before call opt!");
    }

    /**
     * Posts a clone of params, so the engine keeps its own object. If cloning throws
     * CloneNotSupportedException, the start is dropped after the stack trace is printed and the
     * listener hears nothing.
     */
    public void start(SpeechParams params) {
        if (handler != null) {
            try {
                postMessage(EngineMessage.MSG_START, params.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        } else {
            Logger.e(tag, "must init engine before call start!");
        }
    }

    /**
     * Native result callback. It returns -1 when the message is consumed or rejected and 0
     * otherwise. A record id missing from recordIdTypes, such as one cleared by cancel or error,
     * always yields -1, though a JSON error for it is still posted as MSG_ERROR. For a known id,
     * the query type registered at start decides which parser gets the JSON.
     */
    @Override
    public int run(byte[] recordIdBytes, int type, byte[] data, int size) {
        int ret = 0;
        // trim() strips leading and trailing characters up to the space character, NUL padding
        // included, so the id matches the key stored from engine.start.
        String recordId = new String(recordIdBytes).trim();
        // Only the first size bytes are copied into a new buffer, and that buffer is what gets
        // queued.
        byte[] buffer = new byte[size];
        System.arraycopy(data, 0, buffer, 0, size);
        String queryType = "";
        if (recordIdTypes != null) {
            synchronized (recordIdTypes) {
                queryType = recordIdTypes.get(recordId);
                if (TextUtils.isEmpty(queryType)) {
                    Logger.w(tag, "recordid not found in recordId-queryType map, unknown type!");
                    if (type == AIConstant.AIENGINE_MESSAGE_TYPE_JSON) {
                        String json = Util.newUTF8String(buffer);
                        if (errorChecker != null && ErrorChecker.isError(json)) {
                            postMessage(EngineMessage.MSG_ERROR, new AIError(Util.newUTF8String(buffer), recordId));
                            return -1;
                        }
                    }
                    return -1;
                }
            }
        }
        // With audio input the result filter may consume the JSON first, returning -1. Otherwise
        // an engine error becomes MSG_ERROR. Anything else goes to the wakeup parser that matches
        // the query type or, for any other type, becomes an AIResult.
        if (type == AIConstant.AIENGINE_MESSAGE_TYPE_JSON) {
            String json = Util.newUTF8String(buffer);
            if (params.hasAudioInput() && resultFilter != null && resultFilter.handle(json)) {
                ret = -1;
            } else if (errorChecker != null && ErrorChecker.isError(json)) {
                postMessage(EngineMessage.MSG_ERROR, new AIError(Util.newUTF8String(buffer), recordId));
                ret = -1;
            } else {
                Logger.d(tag, "callback:" + new String(buffer).trim());
                if (TextUtils.equals(queryType, "LocalWakeupParams")) {
                    if (wakeupParamsHandler != null) {
                        wakeupParamsHandler.handle(json);
                    }
                } else if (TextUtils.equals(queryType, "LocalWakeupLocalASRParams")) {
                    if (localAsrParamsHandler != null) {
                        localAsrParamsHandler.handle(json);
                    }
                } else if (TextUtils.equals(queryType, "LocalWakeupDnnParams")) {
                    if (dnnParamsHandler != null) {
                        dnnParamsHandler.handle(json);
                    }
                } else {
                    AIResult result = AIResult.bundleResults(type, recordId, buffer);
                    // A JSON result is the last one when its eof field parses as 1.
                    // MSG_AIENGINE_RESULT uses this flag to end the session.
                    result.setLast(new JSONResultParser(result.getResultObject().toString()).getEof() == 1);
                    postMessage(EngineMessage.MSG_AIENGINE_RESULT, result);
                }
            }
        } else if (type == AIConstant.AIENGINE_MESSAGE_TYPE_BIN) {
            // Binary chunks are wrapped the same way and go through MSG_AIENGINE_RESULT, so an
            // empty chunk ends the session there.
            AIResult result = AIResult.bundleResults(type, recordId, buffer);
            // 二进制数据长度为0表示结束
            result.setLast(size == 0);
            postMessage(EngineMessage.MSG_AIENGINE_RESULT, result);
        }
        return ret;
    }

    /**
     * 由外部送入音频数据
     *
     * @param data
     */
    public void feed(byte[] data) {

        // Caller audio uses the recorder's message type. It therefore reaches the engine only
        // while RUNNING, and cancel or error clears it from the queue just like recorder data.
        if (handler != null) {
            postMessage(EngineMessage.MSG_RECORDER_RECEIVE_DATA, data);
        } else {
            Logger.e(tag, "must init engine before call feed!");
        }

    }

    public void stop() {

        // Only requests the stop. The final result still arrives later through onResults.
        if (handler != null)
            postMessage(EngineMessage.MSG_STOP, null);
        else
            Logger.e(tag, "must init engine before call stop!");

    }

    public void cancel() {

        // Takes effect when MSG_CANCEL is reached in the queue. It then removes every queued
        // priority -1 message, including those posted before it.
        if (handler != null)
            postMessage(EngineMessage.MSG_CANCEL, null);
        else
            Logger.e(tag, "must init engine before call cancel!");
    }

    /**
     * MSG_RELEASE is posted first. Listener and helpers are then cleared at once on the calling
     * thread, so queued listener events and run() calls that need those helpers find null and skip
     * their work.
     */
    public void release() {
        if (handler != null) {
            postMessage(EngineMessage.MSG_RELEASE, null);
            listener = null;
            resultFilter = null;
            errorChecker = null;
            wakeupParamsHandler = null;
            dnnParamsHandler = null;
            localAsrParamsHandler = null;
        } else
            Logger.e(tag, "must init engine before call release!");
    }

    /**
     * Needs engine, which MSG_NEW creates on the engine thread and MSG_RELEASE clears.
     */
    public String getEngineInfo(int type) {
        return engine.getInfo(type);
    }

    public long getEngineHandle() {
        return engine.getHandle();
    }

    /**
     * Recognition results after a wakeup are moved to the engine thread as MSG_WAKEUP_REC_RESULT.
     */
    @Override
    public void onRecResult(AIResult aiengineResult) {
        postMessage(EngineMessage.MSG_WAKEUP_REC_RESULT, aiengineResult);
    }

    /**
     * Moves the stored messages to the very front of the handler queue while keeping their order.
     * For stored A then B, the stack pops B first and B goes to the front; A then goes in front of
     * B, giving A, B ahead of all other queued messages.
     */
    protected void flushPendingMessages() {
        Stack<Message> pendingMsgs = new Stack<Message>();
        if (pendingMessages != null) {
            while (!pendingMessages.isEmpty()) {
                pendingMsgs.push(pendingMessages.remove());
            }
        }

        while (!pendingMsgs.isEmpty()) {
            Message messageToBeSent = pendingMsgs.pop();
            // Each message is the copy made in MSG_START, so it can be sent once here without
            // touching a recycled original.
            handler.sendMessageAtFrontOfQueue(messageToBeSent);
        }
    }

    /**
     * Posts error 70904 when no speech is detected before the timeout. MSG_VAD_START and the
     * wakeup VAD starts cancel it first. It runs on the timer's thread, so it only posts the error
     * and leaves the handling to the engine thread.
     */
    final class TimeoutTask extends TimerTask {
        private SpeechEngine speechEngine;

        TimeoutTask() {
            speechEngine = SpeechEngine.this;
        }

        @Override
        public void run() {
            speechEngine.postMessage(EngineMessage.MSG_ERROR,
                    new AIError(70904, "没有检测到语音"));

            Logger.w(speechEngine.tag,
                    "no speech timeout!");
        }
    }

    @Override
    public void onBufferReceived(long sessionId, byte[] array, int size) {
        // The first size bytes are copied, so the queued message holds its own array and later
        // writes to array cannot change it.
        byte[] subArray = new byte[size];
        System.arraycopy(array, 0, subArray, 0, size);
        postMessage(EngineMessage.MSG_RECORDER_RECEIVE_DATA, subArray);  //拷贝一份发送;
    }

    @Override
    public void onVolumeChanged(float db) {
        postMessage(EngineMessage.MSG_VOLUME_CHANGED, db);
    }

    @Override
    public void onRecordStarted(long sessionId) {
        postMessage(EngineMessage.MSG_RECORDER_START, sessionId);
        // onReadyForSpeech is sent directly, while MSG_RECORDER_START still has to reach the
        // engine thread. The listener can therefore hear it before the engine has started.
        notifyListener(ListenerEvent.MSG_READY_FOR_SPEECH, null);
    }

    @Override
    public void onError(AIError error) {
        // Errors from the recorder or the helpers join the same MSG_ERROR path as engine errors.
        postMessage(EngineMessage.MSG_ERROR, error);
    }

    @Override
    public void onRecordStopped(long sessionId) {
        postMessage(EngineMessage.MSG_RECORDER_STOPPED, sessionId);
    }

    @Override
    public void onRecordReleased() {
        postMessage(EngineMessage.MSG_RECORDER_RELEASED, null);
        notifyListener(ListenerEvent.MSG_RECORED_RELEASED, null);
    }

    @Override
    public void onVadStart() {
        postMessage(EngineMessage.MSG_VAD_START, null);
    }

    @Override
    public void onVadEnd() {
        postMessage(EngineMessage.MSG_VAD_END, null);
    }

    @Override
    public void onWakeupVadStart() {
        postMessage(EngineMessage.MSG_WAKEUP_VAD_START, null);
    }

    @Override
    public void onRecVadStart() {
        postMessage(EngineMessage.MSG_WAKEUP_REC_VAD_START, null);
    }

    @Override
    public void onRecVadEnd(int result) {
        // Results above 4 post true, a result of exactly 4 posts false, and smaller values post
        // nothing.
        if (result > 4) {
            postMessage(EngineMessage.MSG_WAKEUP_REC_VAD_END, true);
        } else if (result == 4) {
            postMessage(EngineMessage.MSG_WAKEUP_REC_VAD_END, false);
        }
    }

    @Override
    public void onWakeupVadEnd(int result) {
        postMessage(EngineMessage.MSG_WAKEUP_VAD_END, null);
    }

    @Override
    public void onWakeupResult(AIResult aiengineResult) {
        postMessage(EngineMessage.MSG_WAKEUP_RESULT, aiengineResult);
    }

    /**
     * Moves from IDLE to NEWED on a successful MSG_NEW and from NEWED to RUNNING on a start with
     * audio. It moves from RUNNING to STOPPED on stop or on a VAD end with auto stop. It returns
     * to NEWED on a last result, cancel or error, and to IDLE on release.
     */
    public enum EngineState {
        STATE_IDLE, // 默认状态
        STATE_NEWED, // 空闲状态
        STATE_RUNNING, // 运行状态
        STATE_STOPPED, //VAD已结束，等待结果
        STATE_ERROR // 错误
    }

    /**
     * 引擎事件，对应引擎处理程序
     */
    public enum EngineMessage {
        /**
         * value is the Message.what used on handler. Priority 1 marks lifecycle commands that
         * survive cancel, errors and session ends.
         */
        MSG_NEW(1, 1), // 创建引擎
        MSG_START(2, 1), // 开始引擎
        MSG_CANCEL(3, 1), // 取消引擎
        MSG_STOP(4, 1), // 停止引擎
        MSG_RELEASE(5, 1), // 释放引擎
        MSG_RECORDER_STOPPED(6, -1), // 录音器停止
        MSG_RECORDER_RELEASED(7, -1), // 录音器缓冲被释放
        MSG_VAD_START(9, -1), // VAD开始
        MSG_VAD_END(10, -1), // VAD结束
        MSG_VOLUME_CHANGED(11, -1), // 音量改变
        MSG_ERROR(12, -1), // 错误信息
        MSG_AIENGINE_RESULT(13, -1), // 识别结果
        MSG_RECORDER_START(14, -1), // 录音器开始
        MSG_RECORDER_RECEIVE_DATA(15, -1), // 录音器的buffer
        MSG_WAKEUP_RESULT(16, -1), // 唤醒结果
        MSG_WAKEUP_VAD_START(17, -1), // VAD开始
        MSG_WAKEUP_VAD_END(18, -1), // VAD结束
        MSG_WAKEUP_REC_VAD_START(19, -1), // REC VAD开始
        MSG_WAKEUP_REC_VAD_END(20, -1), // REC VAD结束
        MSG_WAKEUP_REC_RESULT(21, -1), // REC 识别结果
        MSG_SET_NETWORK(22, -1); // 网络状态更新


        private int value;

        /**
         * 为-1的消息在取消、出错或结束时会从队列中清除
         */
        private int priority;

        private EngineMessage(int value, int priority) {
            this.value = value;
            this.priority = priority;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null for a what that has no constant, such as the 0 of Runnables posted with
         * postDelayed. Those Runnables are run directly and never reach handleMessage.
         */
        public static EngineMessage fromValue(int value) {
            for (EngineMessage em : EngineMessage.values()) {
                if (value == em.getValue()) {
                    return em;
                }
            }
            return null;
        }

        public int getPriority() {
            return priority;
        }
    }

    /**
     * Set by init and set to null by MSG_RELEASE.
     */
    EngineConfig config;
    /**
     * 识别结果监听回调
     */
    EngineListener listener;
    /**
     * Application Context
     */
    /* package */ Context context;
    /**
     * 线程Looper，处理线程调用
     */
    /* package */ Looper looper;
    /**
     * 携带引擎消息的handler
     */
    Handler handler;

    /**
     * Delivers ListenerEvents on the main looper, or on the test thread; it is created in init.
     */
    private Handler mainHandler;
    /**
     * Id returned by the latest recorder.start. Recorder start and stop callbacks carrying any
     * other id are ignored.
     */
    long sessionId;
    /**
     * Maps each record id from engine.start to the query type of its params. Both threads lock on
     * it, and it is cleared on cancel and error so that run() rejects callbacks from abandoned
     * sessions.
     */
    Map<String, String> recordIdTypes;
    /**
     * 消息队列，接收EngineMessage处理的外界消息
     */
    Queue<Message> pendingMessages;

    /**
     * Gets " " plus this instance's toString appended in init.
     */
    String tag = "SpeechEngine";

    /**
     * 引擎状态，初始化为STATE_IDLE
     */
    EngineState state = EngineState.STATE_IDLE;
    /**
     * 录音器，默认是麦克风录音器
     */
    AudioFeeder recorder;
    /**
     * Created by MSG_NEW even when native init fails; set to null by MSG_RELEASE.
     */
    AIEngine engine;
    /**
     * 引擎所配置的参数
     */
    SpeechParams params;
    /**
     * The only scheduled no-speech task. It is replaced in MSG_RECORDER_START and set to null by
     * cancelTimeout.
     */
    TimeoutTask timeoutTask = null;
    /**
     * These five are set to null by release() on the caller's thread; run() checks each of them
     * for null before use.
     */
    private ResultFilter resultFilter;
    private ErrorChecker errorChecker;
    private WakeupHandler wakeupParamsHandler;
    private DnnWakeupHandler dnnParamsHandler;
    private WakeupAsrHandler localAsrParamsHandler;

    /**
     * Only the two collections are created here; everything else waits for init.
     */
    public SpeechEngine() {
        pendingMessages = new LinkedList<Message>();
        recordIdTypes = new HashMap<String, String>();
    }


    /**
     * Builds the comma-separated list of places to look for the .serialNum file and prepares the
     * provision file from assets. It returns false after posting error 70913 when that preparation
     * fails. A non-empty resource path skips preparation and returns true.
     */
    private boolean prepareProvision(EngineConfig config) {
        String serialNumProvisionPath = "";
        if (config.getResourcePath().equals("")) {
            serialNumProvisionPath = Util.getResourceDir(SpeechEngine.this.context) + File.separator + ".serialNum";
            // When the resource path is empty and external storage is mounted, a second entry is
            // added: for resource dir /d and external dir /e the list becomes
            // /d/.serialNum,/e/.serialNum. If getCanonicalPath fails, only the first entry
            // remains.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                try {
                    serialNumProvisionPath += "," + Environment.getExternalStorageDirectory().getCanonicalPath() +
                            File.separator + ".serialNum";
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            serialNumProvisionPath = config.getResourcePath() + File.separator + ".serialNum";
        }
        config.setSerialNumPath(serialNumProvisionPath);
        // Provision preparation runs only for the asset-based setup; with a resource path the
        // .serialNum path under it is all that is set.
        if ((config.getResourcePath().equals("")) && config.getProvisionConfig().prepare(SpeechEngine.this.context) == -1) {
            postMessage(EngineMessage.MSG_ERROR, new AIError(70913,
                    "证书文件准备失败，请检查provision.file文件是否存放在assets目录下"));
            return false;
        }
        return true;
    }
}
