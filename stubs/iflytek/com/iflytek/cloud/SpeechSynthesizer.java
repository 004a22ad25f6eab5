/*
 * Stand-in for the iFlytek speech SDK's synthesizer, which no registry serves. It keeps the
 * parameters it is given and plays no sound: startSpeaking only tells the listener that speaking
 * began and completed.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

	private final Map<String, String> parameters = new HashMap<String, String>();

	private SpeechSynthesizer() {
	}

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		if (listener != null) {
			listener.onInit(0);
		}
		return synthesizer;
	}

	public boolean setParameter(String key, String value) {
		parameters.put(key, value);
		return true;
	}

	public int startSpeaking(String text, SynthesizerListener listener) {
		if (listener != null) {
			listener.onSpeakBegin();
			listener.onSpeakProgress(100, 0, text.length());
			listener.onCompleted(null);
		}
		return 0;
	}

	public void stopSpeaking() {
	}
}
