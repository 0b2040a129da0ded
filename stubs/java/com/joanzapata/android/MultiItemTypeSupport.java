// Stand-in for MultiItemTypeSupport of base-adapter-helper (com.joanzapata.android), which the served
// 1.1.11 lacks: how a QuickAdapter with several row layouts picks the layout and view type of a row.
package com.joanzapata.android;

public interface MultiItemTypeSupport<T> {
    int getLayoutId(int position, T item);

    int getViewTypeCount();

    int getItemViewType(int position, T item);
}
