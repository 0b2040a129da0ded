/*
 * Pairs one album with one user; both extend the Serializable BaseInfo, so the pair can be
 * serialized together.
 */
package com.evvotec.zeroandroid.datas.model;

import java.io.Serializable;

public class AlbumBox implements Serializable{

    public Album album;
    public User user;

}
