/* Stand-in for the iFlytek speech SDK (see SpeechSynthesizer): an error the synthesizer reports. */
package com.iflytek.cloud;

public class SpeechError extends Exception {

	public String getPlainDescription(boolean withCode) {
		return getMessage();
	}
}
