/*
 * Reads comment text aloud through a TextToSpeech engine, one comment at a time. The single shared
 * instance remembers which button started the reading, so a second tap on that button stops it.
 */
package com.jh.news.com.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Toast;

import com.jh.news.R;

import java.util.HashMap;

/**
 * 朗读评论：同一时刻只读一条；再点正在读的按钮则停止
 */
public class SpeechUtil {
	private static SpeechUtil instance;
	/**
	 * Button of the comment being read; cleared by dataToZero.
	 */
	private View current;
	private boolean isReading;
	// 读完后是否仍记着读的是哪一条
	private boolean flag;

	public static synchronized SpeechUtil getInstance() {
		if (instance == null) {
			instance = new SpeechUtil();
		}
		return instance;
	}

	public void playVoice(Context ctx, String text, boolean keep, boolean voiceEnable, View button, TextToSpeech tts) {
		if (!voiceEnable) {
			Toast.makeText(ctx, R.string.voice_not_support, Toast.LENGTH_SHORT).show();
			return;
		}
		// Any speech in progress is stopped first, so tapping a different comment switches to it.
		tts.stop();
		// A second tap on the button being read only stops the speech and forgets the button.
		if (isReading && button == current) {
			isReading = false;
			dataToZero();
			return;
		}
		current = button;
		// Nothing here clears isReading when speech ends by itself; setIsReading is how that state
		// is updated.
		flag = keep;
		isReading = true;
		button.setBackgroundResource(R.drawable.reading_button);
		HashMap<String, String> params = new HashMap<String, String>();
		// Every utterance uses the same id, so an utterance listener cannot tell one comment's
		// speech from another's.
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "comment");
		// QUEUE_FLUSH drops anything still queued in the engine.
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
	}

	/** 忘掉正在读的是哪一条 */
	public void dataToZero() {
		current = null;
	}

	public void setIsReading(boolean isReading) {
		this.isReading = isReading;
	}

	public boolean isFlag() {
		return flag;
	}
}
