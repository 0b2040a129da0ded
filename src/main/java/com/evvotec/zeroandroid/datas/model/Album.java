/*
 * Carries one album's own fields on top of BaseInfo's shared id, type, status and timestamp
 * fields.
 */
package com.evvotec.zeroandroid.datas.model;

public class Album extends BaseInfo {

    public int album_id;
    public String album_url;
    public String album_desc;
    public String album_content;
    public String album_author;
    public int use_count;
    public int zero_id;

    /**
     * Leaves album_id and use_count at 0; for example, new Album(u, d, c, a, 7) yields album_id=0
     * and zero_id=7.
     */
    public Album(String album_url, String album_desc, String album_content, String album_author, int zero_id) {
        this.album_url = album_url;
        this.album_desc = album_desc;
        this.album_content = album_content;
        this.album_author = album_author;
        this.zero_id = zero_id;
    }

    /**
     * Does the same as the five-argument form but also sets album_id; use_count still stays 0,
     * since neither constructor sets it.
     */
    public Album(String album_url, String album_desc, String album_content, String album_author, int zero_id, int album_id) {
        this.album_url = album_url;
        this.album_desc = album_desc;
        this.album_content = album_content;
        this.album_author = album_author;
        this.zero_id = zero_id;
        this.album_id = album_id;
    }

    @Override
    public String toString() {
        // Lists only the seven fields declared here and none inherited from BaseInfo.
        return "Album{" +
                "album_id=" + album_id +
                ", album_url='" + album_url + '\'' +
                ", album_desc='" + album_desc + '\'' +
                ", album_content='" + album_content + '\'' +
                ", album_author='" + album_author + '\'' +
                ", use_count=" + use_count +
                ", zero_id=" + zero_id +
                '}';
    }
}
