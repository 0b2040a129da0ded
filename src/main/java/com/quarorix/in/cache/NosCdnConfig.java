package com.quarorix.in.cache;

import java.util.Arrays;
import java.util.List;

/**
 * The image hosts (NOS object storage) that take their resize parameters in the query string;
 * QuarorixInImageLoader sends every other image through the resize service.
 */
public class NosCdnConfig {
    private static final NosCdnConfig INSTANCE = new NosCdnConfig();
    /**
     * This is a fixed list. Images from any host missing here are sent through the resize service.
     */
    private final List<String> domains = Arrays.asList("nos.shop.example");

    public static NosCdnConfig getInstance() {
        return INSTANCE;
    }

    public List<String> getDomains() {
        return domains;
    }
}
