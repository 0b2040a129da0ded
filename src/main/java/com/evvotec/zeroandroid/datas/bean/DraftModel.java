/*
 * Mutable holder for six string values (image, font and background paths, two texts and an extra
 * string), filled all at once by the constructor and later read or replaced through getters and
 * setters.
 */
package com.evvotec.zeroandroid.datas.bean;

public class DraftModel {

    private String imagePath;
    private String fontPath;
    private String textFirst;
    private String textTwo;
    private String bgPath;
    private String extStr;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public String getTextFirst() {
        return textFirst;
    }

    public void setTextFirst(String textFirst) {
        this.textFirst = textFirst;
    }

    public String getTextTwo() {
        return textTwo;
    }

    public void setTextTwo(String textTwo) {
        this.textTwo = textTwo;
    }

    public String getBgPath() {
        return bgPath;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public String getExtStr() {
        return extStr;
    }

    public void setExtStr(String extStr) {
        this.extStr = extStr;
    }

    /**
     * Requires all six values in field order, and because a constructor is declared, Java supplies
     * no no-argument one, so every instance must be built this way.
     */
    public DraftModel(String imagePath, String fontPath, String textFirst, String textTwo, String bgPath, String extStr) {
        this.imagePath = imagePath;
        this.fontPath = fontPath;
        this.textFirst = textFirst;
        this.textTwo = textTwo;
        this.bgPath = bgPath;
        this.extStr = extStr;
    }

    @Override
    public String toString() {
        // Wraps each value in single quotes, so a null field prints as 'null'; for example, image
        // path a.png with every other field null gives DraftModel{imagePath='a.png',
        // fontPath='null', ...}.
        return "DraftModel{" +
                "imagePath='" + imagePath + '\'' +
                ", fontPath='" + fontPath + '\'' +
                ", textFirst='" + textFirst + '\'' +
                ", textTwo='" + textTwo + '\'' +
                ", bgPath='" + bgPath + '\'' +
                ", extStr='" + extStr + '\'' +
                '}';
    }
}
