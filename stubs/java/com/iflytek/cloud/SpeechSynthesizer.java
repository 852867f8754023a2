/* Stand-in for the speech service's SDK (not rebuilt): a synthesizer that "speaks" a text by
 * reporting its begin and its completion on the main thread; no sound is made. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private SynthesizerListener speaking;

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            listener.onInit(ErrorCode.SUCCESS);
        }
        return synthesizer;
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        speaking = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (speaking == listener) {
                    listener.onSpeakBegin();
                    speaking = null;
                    listener.onCompleted(null);
                }
            }
        });
        return ErrorCode.SUCCESS;
    }

    public void stopSpeaking() {
        speaking = null;
    }

    public boolean destroy() {
        speaking = null;
        return true;
    }
}
