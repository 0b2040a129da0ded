/*
 * Holds the string keys under which preference values are stored, grouped by feature. Each
 * constant's value is the literal key text used in storage.
 */
package com.quarorix.in.util;

public class PrefKeys {

    public static final String savingKey = "saving";
    public static final String checkedKey = "checked";

    // Lomo
    public static final String lomoCropLandscapeTipKey = "lomo_crop_landscape_tip_key";
    public static final String lomoCropPortraitTipKey = "lomo_crop_portrait_tip_key";
    public static final String lomoCardlistTipKey = "lomo_cardlist_tip_key";

    // tshirt:
    public static final String tshirtTipKey = "tshirt_tip_key";

    // client configurations
    public static final String configsCachedKey = "configs_cached_key";
}
