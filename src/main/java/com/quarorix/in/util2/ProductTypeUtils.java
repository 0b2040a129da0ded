package com.quarorix.in.util2;

/**
 * What each product type (the keys of QuarorixInApplication.registerProducts: 0 lomo cards,
 * 1 six-inch photos, 2 T-shirt, 3 simple phone shell, 4 photo book, 5 calendar, 6 fabric photo
 * book, 7 phone shell, 8 framed picture, 9 pillow) needs in the shared screens, and its name in
 * the tracked events.
 */
public class ProductTypeUtils {
    /**
     * Indexed by product type, so the order of the names must follow the type keys listed above.
     */
    private static final String[] NAMES = {"lomo", "photo", "tshirt", "phonecase", "photobook",
            "calendar", "fabricbook", "phonecase2", "photoframe", "pillow"};

    /** Photo prints: washed in sizes with a number of copies each. */
    public static boolean isWashProduct(int type) {
        return type == 1;
    }

    /** Printed at the fixed 3:2 photo size. */
    public static boolean isPrintProduct(int type) {
        return type == 1;
    }

    public static boolean isClothingType(int type) {
        return type == 2;
    }

    public static boolean isPhoneCaseType(int type) {
        // Both phone shell types, 3 and 7, get the same treatment in the shared screens.
        return type == 3 || type == 7;
    }

    public static boolean needsSizeSelect(int type) {
        return isClothingType(type);
    }

    public static boolean hasSizeNum(int type) {
        return isClothingType(type);
    }

    /** Orders whose count comes from the chosen sizes, so the order page shows no count controls. */
    public static boolean isFixedQuantity(int type) {
        return isClothingType(type);
    }

    /** Orders that list their attributes (sizes, phone model and colour). */
    public static boolean hasOrderAttrs(int type) {
        return isClothingType(type) || isPhoneCaseType(type);
    }

    /** Lomo cards are uploaded with their white frame drawn in. */
    public static boolean isFrameRequired(int type) {
        return type == 0;
    }

    public static boolean hasCoverTemplates(int type) {
        return type == 4;
    }

    public static boolean isInsetCoverType(int type) {
        return type == 4;
    }

    public static boolean isFullCoverType(int type) {
        return type == 6;
    }

    /** The framed picture uploads its composed preview first; it is not one of the order's images. */
    public static boolean skipFirstItem(int type) {
        return type == 8;
    }

    /** The edited design comes first and the original photo second. */
    public static boolean usesFirstAsBoth(int type) {
        // This covers the T-shirt and both phone shells. The pillow (9) is the only type with the
        // reverse order.
        return type == 2 || isPhoneCaseType(type);
    }

    /** The original photo comes first and the edited design second. */
    public static boolean usesSecondAsBoth(int type) {
        return type == 9;
    }

    /** Uploaded as PNG (UploadThread): the T-shirt's design keeps its transparency. */
    public static boolean isFrameEnabled(int type) {
        return isClothingType(type);
    }

    public static boolean allowsDownload(int type) {
        return true;
    }

    /**
     * Every event and track getter below returns the same label as getTrackLabel, so one product
     * has one name in all tracked fields.
     */
    public static String getEventLabel(int type) {
        return getTrackLabel(type);
    }

    public static String getEventParam(int type) {
        return getTrackLabel(type);
    }

    public static String getTrackParam(int type) {
        return getTrackLabel(type);
    }

    public static String getTrackParams(int type) {
        return getTrackLabel(type);
    }

    public static String getTrackCategory(int type) {
        return getTrackLabel(type);
    }

    public static String getTrackLabel(int type) {
        // A type outside the table is tracked under its number. For example, type 12 gives "12",
        // and a negative type falls back the same way.
        return type >= 0 && type < NAMES.length ? NAMES[type] : String.valueOf(type);
    }
}
