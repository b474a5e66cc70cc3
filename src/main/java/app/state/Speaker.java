/*
 * Speaks text through the one shared TextToSpeech at normal pitch and rate. tts must be assigned
 * and initialised before speak is called. QUEUE_FLUSH drops any queued speech, and the context's
 * hash code is the utterance id.
 */
package app.state;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class Speaker {
    public static int queueCount = 0, retryCount = 0, maxRetries = 0;
    public static TextToSpeech tts = null;

    public static void speak(String text, Context context) {
        tts.setPitch(1);
        tts.setSpeechRate(1);
        //播放
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null,
                context.hashCode() + "");
    }
}
