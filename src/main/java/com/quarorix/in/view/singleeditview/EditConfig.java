package com.quarorix.in.view.singleeditview;

import com.quarorix.in.entity.PshellModel;

/**
 * What SingleEditView lays out for one product: the background's size in source units, the paddings
 * of the photo area inside it, where the background sits (ratios of the view), and the value that
 * its editor draws with (a background URL or a phone shell model).
 */
public abstract class EditConfig<T> {
    public int width;
    public int height;
    public int padding;
    /** Left, top, right and bottom padding of the photo area, in source units. */
    public int[] margins;
    public float topRatio;
    /**
     * The defaults of 1 make the background fill the view's width and height; topRatio 0 puts it
     * at the top.
     */
    public float heightRatio = 1f;
    public float widthRatio = 1f;
    protected BaseEditor.EditType editType;
    /**
     * One slot for all three setters, so the last call wins whatever its kind.
     */
    private Object value;

    public EditConfig(BaseEditor.EditType editType) {
        this.editType = editType;
    }

    public BaseEditor.EditType getEditType() {
        return editType;
    }

    /**
     * Unchecked: a value set through the wrong setter fails with ClassCastException where the
     * caller uses it, not here.
     */
    @SuppressWarnings("unchecked")
    public T getValue() {
        return (T) value;
    }

    public void setCoverUrl(String url) {
        value = url;
    }

    public void setBackgroundUrl(String url) {
        value = url;
    }

    public void setPshellModel(PshellModel model) {
        value = model;
    }
}
