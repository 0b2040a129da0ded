/*
 * Describes a panel by its type plus web URL, local path, content and author.
 */
package com.evvotec.zeroandroid.datas.model;

public class PanelTypeInfo{
    public int    type;
    public String webUrl;
    public String localPath;
    public String content;
    public String author;

    /**
     * Takes all five values, with no defaults and no checks.
     */
    public PanelTypeInfo(int type, String webUrl, String localPath, String content, String author){
        this.type = type;
        this.webUrl = webUrl;
        this.localPath = localPath;
        this.content = content;
        this.author = author;
    }
}
