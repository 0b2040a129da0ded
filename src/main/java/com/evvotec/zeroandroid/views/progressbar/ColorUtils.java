/*
 * Blends two ARGB colours, each channel on its own, at a given fraction. Both values must be
 * Integer objects, or the casts throw.
 */
package com.evvotec.zeroandroid.views.progressbar;

public class ColorUtils {
	
	public static Object evaluate(float fraction, Object startValue, Object endValue) {
		int startInt = (Integer) startValue;
		int startA = (startInt >> 24) & 0xff;
		int startR = (startInt >> 16) & 0xff;
		int startG = (startInt >> 8) & 0xff;
		int startB = (startInt) & 0xff;

		int endInt = (Integer) endValue;
		int endA = (endInt >> 24) & 0xff;
		int endR = (endInt >> 16) & 0xff;
		int endG = (endInt >> 8) & 0xff;
		int endB = (endInt) & 0xff;

		// Each channel is start plus the truncated scaled difference; for example, blue from 0x00
		// to 0xFF at 0.5 gives 0 + 127 = 0x7F.
		return (int) ((startA + (int) (fraction * (endA - startA))) << 24) |
				(int) ((startR + (int) (fraction * (endR - startR))) << 16) |
				(int) ((startG + (int) (fraction * (endG - startG))) << 8) |
				(int) ((startB + (int) (fraction * (endB - startB))));
	}
}
