package com.quarorix.in.pull2refresh;

import com.quarorix.in.pull2refresh.entity.BaseItem;

import java.util.List;

/** A list of wrapped data rows (ItemWrapper), each row made from the layout of its item's type. */
public abstract class WrapperAdapter<T extends WrapperAdapter.ItemWrapper> extends BaseRecyclerAdapter<T> {

    /** One row's data, wrapped with the type of its row. */
    public static class ItemWrapper<D> extends BaseItem<D> {
        public ItemWrapper() {
        }

        public ItemWrapper(D data) {
            super(data);
        }
    }

    public WrapperAdapter(List<T> data) {
        super(0, data);
    }

    @Override
    protected int getDataItemType(int dataPosition) {
        return getItem(dataPosition).getItemType();
    }
}
