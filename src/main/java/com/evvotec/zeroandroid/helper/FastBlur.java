package com.evvotec.zeroandroid.helper;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Blurs a bitmap for a blurred background: a copy scaled down to about the target view's size
 * (at most 200 px a side) gets two box-blur passes of the given radius in each direction.
 */
public class FastBlur {

    public Bitmap fastblur(Bitmap source, int radius, ImageView target) {
        int maxSide = Math.max(1, Math.min(200, Math.max(target.getWidth(), target.getHeight())));
        float scale = Math.min(1f, maxSide / (float) Math.max(source.getWidth(), source.getHeight()));
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int r = Math.max(1, Math.round(radius * scale));
        for (int pass = 0; pass < 2; pass++) {
            pixels = blur(pixels, w, h, r, true);
            pixels = blur(pixels, w, h, r, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One box-blur pass along the rows (horizontal) or the columns. */
    private static int[] blur(int[] in, int w, int h, int r, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int p = in[horizontal ? line * w + k : k * w + line];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    green += (p >> 8) & 0xff;
                    blue += p & 0xff;
                    n++;
                }
                out[horizontal ? line * w + i : i * w + line] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | blue / n;
            }
        }
        return out;
    }
}
