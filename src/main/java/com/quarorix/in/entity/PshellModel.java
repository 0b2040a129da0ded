package com.quarorix.in.entity;

import com.quarorix.in.view.ColorPickerAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * A phone shell of one brand and model (an attribute group of the product; attrid -1 marks a brand's
 * header row): its logo, the shell's foreground and background pictures, and its colours.
 */
public class PshellModel implements Serializable, Cloneable {
    /**
     * Fixed, so shells saved before a compatible change of fields still read back.
     */
    private static final long serialVersionUID = 1L;

    private long attrid;
    private String brand;
    private String model;
    private String logoUrl;
    private String foregroundUrl;
    private String backgroundUrl;
    private List<PshellColor> colorList;

    /** One colour of a shell, with the attribute group that orders it. */
    public static class PshellColor implements Serializable, ColorPickerAdapter.ColorItem {
        private static final long serialVersionUID = 1L;

        /**
         * The colour's own attribute group, apart from the shell's attrid; ordering this colour
         * uses this id.
         */
        private long attrid;
        private int color;
        private String colorName;

        public long getAttrid() { return attrid; }
        public void setAttrid(long attrid) { this.attrid = attrid; }
        @Override
        public int getColor() { return color; }
        public void setColor(int color) { this.color = color; }
        @Override
        public String getColorName() { return colorName; }
        public void setColorName(String colorName) { this.colorName = colorName; }
    }

    /**
     * A shallow copy: colorList and its colours are shared with the original, so editing the list
     * through either one changes both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /** Brand and model: shells that share it are one model in several colours. */
    @Override
    public String toString() {
        // A null brand or model is written as "null", so two shells missing the same part still
        // read as one model.
        return brand + " " + model;
    }

    public long getAttrid() { return attrid; }
    public void setAttrid(long attrid) { this.attrid = attrid; }
    public String getBrand() { return brand; }
    public void setBrand(String brand) { this.brand = brand; }
    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public String getLogoUrl() { return logoUrl; }
    public void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }
    public String getForegroundUrl() { return foregroundUrl; }
    public void setForegroundUrl(String foregroundUrl) { this.foregroundUrl = foregroundUrl; }
    public String getBackgroundUrl() { return backgroundUrl; }
    public void setBackgroundUrl(String backgroundUrl) { this.backgroundUrl = backgroundUrl; }
    public List<PshellColor> getColorList() { return colorList; }
    public void setColorList(List<PshellColor> colorList) { this.colorList = colorList; }
}
