/* Stand-in for the iFlytek speech SDK (see SpeechSynthesizer): told once the synthesizer is made. */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
