/*
 * Builds a TranslateAnimation between the given start and end offsets, then sets its length and
 * its start delay in milliseconds. It returns the animation without starting it.
 */
package com.jh.advertisement.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 广告动画
 */
public class AdvertisetiseAnimationFactory {

	/**
	 * 平移动画
	 * 
	 * @param duration    时长（毫秒）
	 * @param startOffset 延迟开始（毫秒）
	 */
	public static Animation createTranslateAnimation(int duration, int startOffset, float fromXDelta,
			float toXDelta, float fromYDelta, float toYDelta) {
		// The offsets go to the constructor in this order: from X, to X, from Y, to Y.
		Animation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		animation.setDuration(duration);
		animation.setStartOffset(startOffset);
		return animation;
	}
}
