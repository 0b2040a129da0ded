package com.quarorix.in.entity;

import com.quarorix.in.view.ColorPickerAdapter;

import java.io.Serializable;

/**
 * One cover of the fabric photo book: its attribute group id, colour, colour name, cover image url
 * and the cropped cover file made from it.
 */
public class PhBookCover implements ColorPickerAdapter.ColorItem, Serializable {
    private long id;
    private int color;
    private String colorName;
    private String cover;
    /**
     * Not set by the constructor, so it stays null until a cropped cover file has been made and
     * set.
     */
    private String cropCover;

    public PhBookCover(long id, int color, String colorName, String cover) {
        this.id = id;
        this.color = color;
        this.colorName = colorName;
        this.cover = cover;
    }

    public long getId() {
        return id;
    }

    /**
     * getColor and getColorName let the colour picker show this cover as one of its colours.
     */
    @Override
    public int getColor() {
        return color;
    }

    @Override
    public String getColorName() {
        return colorName;
    }

    public String getCover() {
        return cover;
    }

    public String getCropCover() {
        return cropCover;
    }

    public void setCropCover(String cropCover) {
        this.cropCover = cropCover;
    }
}
