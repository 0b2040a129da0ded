package com.quarorix.in.pull2refresh;

/**
 * Items of a PullAdapter that wrap their data with the view type that shows it.
 */
public class WrapperAdapter {

    /** Data of one list item and the view type (PullAdapter.addItemType) that shows it. */
    public static class ItemWrapper<T> {
        private T data;
        /**
         * Zero until setViewType is called, because neither constructor sets it.
         */
        private int viewType;

        public ItemWrapper() {
        }

        public ItemWrapper(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }
    }
}
