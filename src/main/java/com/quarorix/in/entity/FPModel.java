/*
 * Holds one frame model as a plain bean of get/set pairs with no logic. It is Serializable, so an
 * instance can travel whole in a Bundle or Intent extra.
 */
package com.quarorix.in.entity;

import java.io.Serializable;

/**
 * A frame model of the framed picture: its attribute group id, shape name, number of pictures, and
 * its frame, cover and indicator images.
 */
public class FPModel implements Serializable {
    private long id;
    private String name;
    /**
     * Nothing checks this, so zero or negative counts pass through unchanged.
     */
    private int count;
    /**
     * The three image fields stay null until set; the strings are stored as given and nothing here
     * loads them.
     */
    private String coverImage;
    private String frameImage;
    private String indicatorImage;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getFrameImage() {
        return frameImage;
    }

    public void setFrameImage(String frameImage) {
        this.frameImage = frameImage;
    }

    public String getIndicatorImage() {
        return indicatorImage;
    }

    public void setIndicatorImage(String indicatorImage) {
        this.indicatorImage = indicatorImage;
    }
}
