/*
 * Wraps a single cover URL, which must be passed to the only constructor.
 */
package com.evvotec.zeroandroid.datas.model;

public class FrontCoverInfo {

    public FrontCoverInfo(String front_cover_url) {
        this.front_cover_url = front_cover_url;
    }

    public String front_cover_url;
}
