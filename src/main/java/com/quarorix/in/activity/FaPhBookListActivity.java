/*
 * Photo book list for fabric books, using FaPhBookAdapter for the rows. When an OK result comes
 * back for any request other than 101, the returned phBookCover becomes the selected cover. The
 * adapter is told about it, its id is stored in the intent as attrGroupIds, and coverThumbItem is
 * created if needed. That item is filled with the cover's crop image and color, and its thumbnail
 * is taken from coverItem's crop file.
 */
package com.quarorix.in.activity;

import android.content.Intent;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.PhBookCover;
import com.quarorix.in.view.adapter.FaPhBookAdapter;
import com.quarorix.in.view.recycler.PhotoBookAdapter;

public class FaPhBookListActivity extends PhBookListActivity {
    private PhBookCover selectedCover;

    @Override
    protected PhotoBookAdapter createAdapter() {
        return new FaPhBookAdapter(this, selectedItems);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode != 101) {
            selectedCover = (PhBookCover) data.getSerializableExtra("phBookCover");
            ((FaPhBookAdapter)adapter).setSelectedCover(selectedCover);
            getIntent().putExtra("attrGroupIds", selectedCover.getId());
            if(coverThumbItem == null){//第一次选择封面，之前没有选择过封面裁剪界面，这儿得自己创建一个item
                coverThumbItem = new QuarorixGalleryItem();
            }
            coverThumbItem.setThumbFilePath(coverItem.getCropFilePath());
            coverThumbItem.setCropFilePath(selectedCover.getCropCover());
            coverThumbItem.setFilePath(selectedCover.getCropCover());
            coverThumbItem.setExtraColor(selectedCover.getColor());
        }
    }
}
