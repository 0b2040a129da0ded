/*
 * Stores one draft as a LitePal DataSupport record, so instances can be saved and queried through
 * LitePal, and is also Serializable. Callers fill it through setters, since no constructor is
 * declared beyond Java's default.
 */
package com.evvotec.zeroandroid.datas.model;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class DDraft extends DataSupport implements Serializable {

    /**
     * Three type codes, 1 to 3; nothing in this class checks that dataType or templateType holds
     * one of them.
     */
    public static final int LONGTEXT = 1;

    public static final int IMAGEPANELC = 2;

    public static final int IMAGEPANELQ = 3;

    /**
     * createTime is a long set only through setCreateTime; nothing here fills it automatically.
     */
    private long createTime;

    /**
     * Stored only as given; this class computes nothing from it.
     */
    private String md5;

    /**
     * jsonStr and longTextString are free-form strings that this class neither parses nor
     * validates.
     */
    private String jsonStr;

    private String longTextString;

    private int dataType;

    private int templateType;

    /**
     * templateImagePath, templateText0 and templateText1 are set independently, and nothing keeps
     * them in step with templateType.
     */
    private String templateImagePath;

    private String templateText0;

    private String templateText1;

    /**
     * Has a getter and setter but is otherwise stored like the other string fields.
     */
    private String weiyiStr;

    public String getWeiyiStr() {
        return weiyiStr;
    }

    public void setWeiyiStr(String weiyiStr) {
        this.weiyiStr = weiyiStr;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public String getLongTextString() {
        return longTextString;
    }

    public void setLongTextString(String longTextString) {
        this.longTextString = longTextString;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getTemplateType() {
        return templateType;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public String getTemplateImagePath() {
        return templateImagePath;
    }

    public void setTemplateImagePath(String templateImagePath) {
        this.templateImagePath = templateImagePath;
    }

    public String getTemplateText0() {
        return templateText0;
    }

    public void setTemplateText0(String templateText0) {
        this.templateText0 = templateText0;
    }

    public String getTemplateText1() {
        return templateText1;
    }

    public void setTemplateText1(String templateText1) {
        this.templateText1 = templateText1;
    }
}
