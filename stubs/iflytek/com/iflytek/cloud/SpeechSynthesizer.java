/*
 * Stand-in for the iFlytek speech SDK's synthesizer, which no registry serves. It takes any
 * parameter and plays no sound: startSpeaking only tells the listener that speaking began and
 * completed.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechSynthesizer {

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
