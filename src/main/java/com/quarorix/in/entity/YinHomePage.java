package com.quarorix.in.entity;

import java.util.List;

/** The server's home page: the products and columns of the home list. */
public class YinHomePage {
    /**
     * Null when the server's data has no list; no empty default is set.
     */
    private List<YinHomeProduct> homeProductList;

    public List<YinHomeProduct> getHomeProductList() {
        return homeProductList;
    }
}
