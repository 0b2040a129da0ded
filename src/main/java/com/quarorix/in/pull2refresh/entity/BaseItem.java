package com.quarorix.in.pull2refresh.entity;

/** One row's data in a list of several kinds of rows, with the kind (type) of its row. */
public class BaseItem<T> {
    /** The type of a plain data row. */
    public static final int TYPE_ITEM = 2;

    private T data;
    private int itemType = TYPE_ITEM;

    public BaseItem() {
    }

    public BaseItem(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
