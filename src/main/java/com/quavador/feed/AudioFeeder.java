/*
 * Describes an audio source: its channel count, sample rate and sample size, plus callback-based
 * start, stop, running check and release.
 */
package com.quavador.feed;

import com.quavador.AISampleRate;

public interface AudioFeeder {
    int getChannelCount();

    AISampleRate getSampleRate();

    int getSampleSize();

    boolean isRunning(AudioCallback audioCallback);

    void release();

    long start(AudioCallback audioCallback);

    void stop(AudioCallback audioCallback);
}
