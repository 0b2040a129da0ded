package com.evvotec.zeroandroid.helper;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Blurs a bitmap: each pixel becomes the average of its neighbours within the radius, first along
 * the rows, then along the columns.
 */
public class FastBlur {

    /** A blurred copy of the bitmap (the view it is meant for takes it as it is). */
    public Bitmap fastblur(Bitmap source, int radius, ImageView target) {
        // Works on a mutable ARGB_8888 copy. The source bitmap is left unchanged.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The first pass treats the pixels as h rows of length w, rows w apart and pixels 1 apart.
        // The second treats them as w columns of length h, columns 1 apart and pixels w apart.
        pixels = pass(pass(pixels, h, w, radius, w, 1), w, h, radius, 1, w);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One pass over lines of the given length, whose pixels lie step apart and which start lineStep apart. */
    private static int[] pass(int[] in, int lines, int length, int radius, int lineStep, int step) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, and n counts only the pixels summed. For
                // example, radius 2 averages 3 pixels at i = 0. Radius 0 copies unchanged.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
                    int p = in[line * lineStep + k * step];
                    // The unsigned shift keeps alpha within 0 to 255 instead of sign-extending it.
                    a += p >>> 24;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                }
                out[line * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
        return out;
    }
}
