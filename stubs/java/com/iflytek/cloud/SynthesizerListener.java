/* Stand-in for the speech service's SDK (not rebuilt): what a synthesizer reports. */
package com.iflytek.cloud;

public interface SynthesizerListener {
    void onSpeakBegin();

    /** error is null when the text was spoken to its end. */
    void onCompleted(SpeechError error);
}
