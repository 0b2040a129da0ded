/*
 * Maps each FilterType to a freshly built GPUImage filter. Most effects chain two filters in a
 * GPUImageFilterGroup, a few use a single filter, and the lookup effect carries a colour table
 * generated in code. FilterList keeps a screen's names and types in two lists that addFilter keeps
 * in step, so a row's index finds both its name and the type to pass to createFilterForType. Every
 * call makes new filter objects, so no filter instance is shared between callers.
 */
package com.talberen.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * The named photo effects of the filter screens, each built from GPUImage's filters: a type list,
 * a named list of types in screen order, and the filter for a type.
 */
public class FilterTools {

    /**
     * Twenty-three types; createFilterForType has a case for every one of them.
     */
    public enum FilterType {
        I_1977, I_AMARO, I_BRANNAN, I_EARLYBIRD, I_HEFE, I_HUDSON, I_INKWELL, I_LOMO, I_LORDKELVIN,
        I_NASHVILLE, I_RISE, I_SIERRA, I_SUTRO, I_TOASTER, I_VALENCIA, I_WALDEN, I_XPROII,
        CONTRAST, BRIGHTNESS, SEPIA, VIGNETTE, TONE_CURVE, LOOKUP_AMATORKA
    }

    /** Names and types in the order they were added; index i is the screen's row i. */
    public static class FilterList {
        public List<String> names = new LinkedList<>();
        public List<FilterType> filters = new LinkedList<>();

        /**
         * Adding to both lists together keeps names.get(i) and filters.get(i) describing the same
         * row.
         */
        public void addFilter(final String name, final FilterType filter) {
            names.add(name);
            filters.add(filter);
        }
    }

    /** Holds the filter that the screen currently shows. */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(final GPUImageFilter filter) {
            this.filter = filter;
        }
    }

    /**
     * A null type throws a NullPointerException at the switch; no current type reaches the default
     * case.
     */
    public static GPUImageFilter createFilterForType(final Context context, final FilterType type) {
        switch (type) {
            case I_1977:
                return group(new GPUImageRGBFilter(1.1f, 0.95f, 1.05f), new GPUImageContrastFilter(1.1f));
            case I_AMARO:
                return group(new GPUImageBrightnessFilter(0.08f), new GPUImageSaturationFilter(1.3f));
            case I_BRANNAN:
                return group(new GPUImageSepiaFilter(0.5f), new GPUImageContrastFilter(1.4f));
            case I_EARLYBIRD:
                return group(new GPUImageSepiaFilter(0.6f), vignette());
            case I_HEFE:
                return group(new GPUImageContrastFilter(1.3f), new GPUImageSaturationFilter(1.4f));
            case I_HUDSON:
                return group(new GPUImageRGBFilter(0.9f, 1.0f, 1.2f), new GPUImageBrightnessFilter(0.05f));
            case I_INKWELL:
                return new GPUImageGrayscaleFilter();
            case I_LOMO:
                return group(new GPUImageSaturationFilter(1.5f), vignette());
            case I_LORDKELVIN:
                return new GPUImageRGBFilter(1.2f, 1.0f, 0.8f);
            case I_NASHVILLE:
                return group(new GPUImageRGBFilter(1.1f, 1.0f, 0.85f), new GPUImageContrastFilter(0.9f));
            case I_RISE:
                return group(new GPUImageBrightnessFilter(0.08f), new GPUImageSepiaFilter(0.2f));
            case I_SIERRA:
                return group(new GPUImageContrastFilter(0.85f), new GPUImageSaturationFilter(0.8f));
            case I_SUTRO:
                return group(new GPUImageSaturationFilter(0.4f), vignette());
            case I_TOASTER:
                return group(new GPUImageRGBFilter(1.2f, 0.95f, 0.8f), vignette());
            case I_VALENCIA:
                return group(new GPUImageSepiaFilter(0.25f), new GPUImageContrastFilter(1.08f));
            case I_WALDEN:
                return group(new GPUImageRGBFilter(1.05f, 1.05f, 0.8f), new GPUImageBrightnessFilter(0.1f));
            case I_XPROII:
                return group(new GPUImageContrastFilter(1.3f), vignette());
            case CONTRAST:
                return new GPUImageContrastFilter(2.0f);
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(0.2f);
            case SEPIA:
                return new GPUImageSepiaFilter();
            case VIGNETTE:
                return vignette();
            case TONE_CURVE:
                return new GPUImageToneCurveFilter();
            case LOOKUP_AMATORKA:
                // The table bitmap is set here, so the caller receives a lookup filter that is
                // ready to draw.
                GPUImageLookupFilter lookup = new GPUImageLookupFilter();
                lookup.setBitmap(lookupTable());
                return lookup;
            default:
                throw new IllegalStateException("No filter of that type!");
        }
    }

    /**
     * The filters run in argument order, so group(sepia, vignette) tones the picture first and
     * darkens its edges afterwards.
     */
    private static GPUImageFilter group(GPUImageFilter... filters) {
        List<GPUImageFilter> list = new ArrayList<>();
        for (GPUImageFilter filter : filters) {
            list.add(filter);
        }
        return new GPUImageFilterGroup(list);
    }

    private static GPUImageFilter vignette() {
        // Centred at (0.5, 0.5) with a black colour; the darkening starts at 0.3 and ends at 0.75.
        return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.3f, 0.75f);
    }

    /** A 512x512 colour lookup table (8x8 tiles of 64x64, blue by tile) with a warm shift. */
    private static Bitmap lookupTable() {
        int[] pixels = new int[512 * 512];
        for (int y = 0; y < 512; y++) {
            for (int x = 0; x < 512; x++) {
                // Blue steps by tile: the tile row times eight plus the tile column gives 0 to 63,
                // then times four when packed; x = 130, y = 70 gives tile 10 and blue 40.
                int b = (y / 64) * 8 + x / 64;
                // Red rises by 4 across each tile, starting from 12. The clamp matters only for
                // the last three columns: column 61 gives 61 * 4 + 12 = 256, which is held at 255.
                int r = Math.min(255, (x % 64) * 4 + 12);
                // Green rises by 4 down each tile, from 0 to 252; y = 70 is row 6 of its tile and
                // gives 24.
                int g = (y % 64) * 4;
                // The alpha byte is always fully opaque.
                pixels[y * 512 + x] = 0xff000000 | (r << 16) | (g << 8) | (b * 4);
            }
        }
        return Bitmap.createBitmap(pixels, 512, 512, Bitmap.Config.ARGB_8888);
    }
}
