package com.quarorix.in.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One attribute group of a product (a colour, a phone model, a frame): its attributes as a JSON
 * string of [{name, value}] ({@link #getName()}) and as a list, and its images as a JSON string.
 */
public class YinAttrGroup implements Serializable {
    /**
     * Only getters are declared, so these fields can be filled only by reflection or
     * deserialization, never by app code.
     */
    private long id;
    private String name;
    private String attrGroupImage;
    private List<Map<String, String>> yinAttrGroupNames;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAttrGroupImage() {
        return attrGroupImage;
    }

    public List<Map<String, String>> getYinAttrGroupNames() {
        return yinAttrGroupNames;
    }
}
