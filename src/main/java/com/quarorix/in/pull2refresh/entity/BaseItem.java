package com.quarorix.in.pull2refresh.entity;

/**
 * Data of one item of a MultiTypeAdapter and the item type (registerItemType) that shows it.
 */
public class BaseItem<T> {
    private T data;
    /**
     * Zero until setItemType is called, because neither constructor sets it.
     */
    private int itemType;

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
