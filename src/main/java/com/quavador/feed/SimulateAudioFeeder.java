/*
 * Replays audio bytes from a SpeechConfig as if they were recorded live. start bumps a static
 * session counter and stores the callback, then startFeeding fires onStart and launches a
 * background thread. That thread copies the data out in chunks, hands each to onData and sleeps to
 * keep real-time pace. stop only clears the volatile recording flag. The thread checks that flag,
 * and whether a newer session has taken over, before each onData, and then ends with onStop and
 * onFinished.
 */
package com.quavador.feed;

import android.media.AudioFormat;
import android.os.Process;

import com.quavador.AIError;
import com.quavador.AISampleRate;
import com.quavador.common.Logger;
import com.quavador.speech.SpeechConfig;

public class SimulateAudioFeeder implements AudioFeeder {
    private static String logTag = SimulateAudioFeeder.class.getCanonicalName();
    /**
     * Static, so ids keep counting across all instances; each start adds one, so the first id is
     * 1.
     */
    private static long sessionId;
    private AudioCallback callback;
    /**
     * Milliseconds of audio per chunk; the constructor replaces this default with the config's
     * value.
     */
    private int chunkCount = 100;
    private byte[] audioData;
    private boolean looping = true;
    private static int sampleSizeBytes = 2;
    private AISampleRate sampleRate;
    // 12 为立体声输入的通道配置
    private static int channelCount = (AudioConfig.channelConfig == AudioFormat.CHANNEL_IN_STEREO) ? 2 : 1;
    private volatile boolean recording = false;
    // The session whose thread feeds now; an earlier session's thread stops when it sees another.
    private volatile long feedingId;

    private SimulateAudioFeeder(SpeechConfig config) {
        looping = config.isLooping();
        audioData = config.getAudioData();
        sampleRate = config.getSampleRate();
        chunkCount = config.getChunkCount();
    }

    /**
     * @param cfg Speech配置类
     */
    public static AudioFeeder create(SpeechConfig cfg) {
        return new SimulateAudioFeeder(cfg);
    }

    private synchronized void startFeeding() {
        // This session's id and callback: its thread keeps them when a later start changes the fields.
        final long sessionId = SimulateAudioFeeder.sessionId;
        final AudioCallback callback = this.callback;
        feedingId = sessionId;
        try {
            if (callback != null) {
                callback.onStart(sessionId);
            }
            Thread thread = new Thread() {
                @Override
                public final void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    assert audioData != null : "data is null";
                    // Integer arithmetic: a rate value of 16000, mono, 2-byte samples gives
                    // 16000*1*2/1000 = 32 bytes per ms, and chunkCount 100 then gives 3200-byte
                    // chunks; 11025 would truncate to 22.
                    int bytesPerMs = sampleRate.getValue() * channelCount * sampleSizeBytes / 1000;
                    int chunkByteSize = bytesPerMs * chunkCount;
                    // Without looping, one copy takes everything after the header, so the buffer
                    // must hold the whole array.
                    byte[] chunkBytes = new byte[looping ? chunkByteSize : audioData.length];
                    int dataSize = 0;
                    int sectionStart = 0;
                    int sectionEnd = 0;
                    // 跳过 WAV 文件头
                    if (audioData != null && audioData.length >= 4 && audioData[0] == 'R' && audioData[1] == 'I' && audioData[2] == 'F' && audioData[3] == 'F') {
                        // Skips the 44-byte canonical PCM WAV header so only sample bytes are fed.
                        sectionStart = 44;
                        sectionEnd = 44;
                    }
                    long startTime = System.currentTimeMillis();
                    long endTime;

                    try {
                        while (true) {
                            // Takes a full chunk while one fits before the end, else the rest:
                            // 10000 sample bytes go out as 3200, 3200, 3200, 400; at exactly 9600
                            // a zero-length chunk follows, skips onData and ends the loop.
                            if (sectionEnd + chunkByteSize < audioData.length && looping) {
                                sectionEnd = sectionEnd + chunkByteSize;
                            } else {
                                sectionEnd = audioData.length;
                            }
                            int chunkSize = sectionEnd - sectionStart;
                            System.arraycopy(audioData, sectionStart, chunkBytes, 0, chunkSize);
                            sectionStart = sectionEnd;
                            dataSize += chunkSize;
                            // Stop, or a later session, is noticed once per chunk; onStop and onFinished still follow.
                            if (!recording || feedingId != sessionId) {
                                Logger.w(logTag, recording + " break in recording:" + Thread.currentThread());
                                endTime = 0L;
                                break;
                            }
                            //数据回调
                            if (callback != null && chunkSize > 0) {
                                callback.onData(sessionId, chunkBytes, chunkSize);
                            }
                            long now = System.currentTimeMillis();
                            // A chunk shorter than a full one means the data is used up;
                            // non-looping mode always stops after its single chunk.
                            if (chunkSize != chunkByteSize || !looping) {
                                endTime = System.currentTimeMillis();
                                break;
                            } else {
                                // dataSize / bytesPerMs is milliseconds of audio sent;
                                // sleeping off its lead over wall-clock time keeps delivery at
                                // real-time rate.
                                if (dataSize / bytesPerMs - (now - startTime) > 0) {
                                    // After three 3200-byte chunks at 32 bytes/ms, 300 ms of audio
                                    // has been sent; if 120 ms have passed, it sleeps 180.
                                    Thread.sleep(dataSize / bytesPerMs - (now - startTime));
                                }
                            }
                        }
                        Logger.d(logTag, "total cost time:" + (endTime - startTime) + ", totalFeedSize = " + dataSize + " , dataSize = " + audioData.length);
                        if (callback != null) {
                            callback.onStop(sessionId);
                        }
                        // Only the current session clears the flag, so an old thread finishing
                        // late cannot mark a newer session stopped.
                        if (feedingId == sessionId) {
                            recording = false;
                        }
                        if (callback != null) {
                            callback.onFinished();
                        }

                    } catch (Exception e) {
                        // Any exception, an interrupted sleep included, ends the thread with
                        // onError instead of onStop and onFinished.
                        callback.onError(new AIError(70903, "\u6a21\u62df\u5f55\u97f3\u5f02\u5e38\u505c\u6b62"));
                        e.printStackTrace();
                    }
                }
            };
            // Set before the thread starts so its first check does not break at once.
            recording = true;
            thread.start();
        } catch (Exception ex) {
        }
    }

    @Override
    public final long start(AudioCallback audioCallback) {
        // The id and callback must be stored before startFeeding, which reads both from the
        // fields.
        sessionId += 1;
        callback = audioCallback;
        startFeeding();
        return sessionId;
    }


    @Override
    public final void release() {
    }

    @Override
    public final AISampleRate getSampleRate() {
        return sampleRate;
    }

    @Override
    public final void stop(AudioCallback audioCallback) {
        // Ignores its argument and returns without waiting for the feeding thread.
        recording = false;
    }

    @Override
    public final int getChannelCount() {
        return channelCount;
    }

    @Override
    public final boolean isRunning(AudioCallback audioCallback) {
        return recording;
    }

    @Override
    public final int getSampleSize() {
        return sampleSizeBytes;
    }
}
