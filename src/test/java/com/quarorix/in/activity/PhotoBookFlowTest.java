package com.quarorix.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvotec.zeroandroid.App;
import com.evvotec.zeroandroid.datas.DataUtils;
import com.evvotec.zeroandroid.datas.model.User;
import com.quarorix.in.R;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.YinHomeProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoBookFlowTest {
    static {
        try {
            LocalServer.startShared();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void idle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static HomeProductActivity detail(long id) throws Exception {
        App.getInstance().setUser(new User("wx-42", "读者", null, null, null, null, null, null, null));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DataUtils.getInstance().openInpin(host, true);
        YinHomeProduct product = new YinHomeProduct();
        product.setId(id);
        Intent intent = new Intent(host, HomeProductActivity.class).putExtra("YinHomeProduct", product);
        HomeProductActivity screen = Robolectric.buildActivity(HomeProductActivity.class, intent).setup().get();
        for (int i = 0; i < 400 && screen.findViewById(R.id.loading_view).getVisibility() == View.VISIBLE; i++) {
            idle(10);
        }
        return screen;
    }

    @Test
    public void scratch() throws Exception {
        HomeProductActivity d = detail(5);
        d.findViewById(R.id.start_diy_btn).performClick();
        Intent pick = shadowOf(d).getNextStartedActivity();
        System.out.println("PICK " + pick);
        ArrayList<QuarorixGalleryItem> items = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File f = new File(App.getInstance().getCacheDir(), "p" + i + ".png");
            android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(2000, 2000, android.graphics.Bitmap.Config.ARGB_8888);
            b.eraseColor(i == 0 ? 0xFFFF0000 : 0xFF0000FF);
            FileOutputStream out = new FileOutputStream(f);
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            QuarorixGalleryItem item = new QuarorixGalleryItem();
            item.setImgId("img" + i);
            item.setFilePath(f.getAbsolutePath());
            item.setWidth(2000);
            item.setHeight(2000);
            items.add(item);
        }
        Intent next = new Intent(pick).setClass(d, PhBookListActivity.class).putExtra("selGalleryItems", items);
        PhBookListActivity list = Robolectric.buildActivity(PhBookListActivity.class, next).setup().get();
        idle(500);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerview_content);
        System.out.println("COUNT " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent coverIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        System.out.println("COVER " + coverIntent);
        org.robolectric.android.controller.ActivityController<PhbookCoverActivity> cc = Robolectric.buildActivity(PhbookCoverActivity.class, coverIntent).setup();
        PhbookCoverActivity cover = cc.get();
        idle(1000);
        cover.findViewById(R.id.add_titles).performClick();
        Intent titleIntent = shadowOf(cover).getNextStartedActivityForResult().intent;
        System.out.println("TITLE " + titleIntent + " " + titleIntent.getExtras());
        cc.pause();
        PhbcEditActivity edit = Robolectric.buildActivity(PhbcEditActivity.class, titleIntent).setup().get();
        ((android.widget.EditText) edit.findViewById(R.id.main_edit)).setText("我们的夏天");
        edit.findViewById(R.id.ok_tv).performClick();
        System.out.println("EDIT result " + shadowOf(edit).getResultCode() + " " + shadowOf(edit).getResultIntent().getExtras());
        shadowOf(cover).receiveResult(titleIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        cc.resume();
        idle(200);
        System.out.println("BUTTON " + ((android.widget.TextView) cover.findViewById(R.id.add_titles)).getText());
        cover.findViewById(R.id.next_txt).performClick();
        idle(200);
        System.out.println("COVER result " + shadowOf(cover).getResultCode() + " " + cover.isFinishing());
        shadowOf(list).receiveResult(coverIntent, shadowOf(cover).getResultCode(), shadowOf(cover).getResultIntent());
        idle(200);
        list.findViewById(R.id.next_txt).performClick();
        idle(200);
        android.widget.PopupWindow pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.ok_btn).performClick();
        idle(3000);
        Intent upload = shadowOf(list).getNextStartedActivity();
        System.out.println("UPLOAD " + upload + " " + (upload == null ? null : upload.getExtras()));
        java.lang.reflect.Field f = Class.forName("localserver.ShopBackend").getDeclaredField("SUBMITTED_IMAGES");
        f.setAccessible(true);
        java.util.List<?> sub = (java.util.List<?>) f.get(null);
        int before = sub.size();
        UploadLomoActivity up = Robolectric.buildActivity(UploadLomoActivity.class, upload).setup().get();
        for (int i = 0; i < 100; i++) { idle(100); }
        System.out.println("RETRY " + ((android.widget.Button) up.findViewById(R.id.retry_all_btn)).getText() + " sum " + ((android.widget.Button) up.findViewById(R.id.sum_progress_btn)).getText());
        up.findViewById(R.id.retry_all_btn).performClick();
        for (int i = 0; i < 30; i++) { idle(100); }
        System.out.println("SUBMITTED " + (sub.size() - before) + " " + (sub.isEmpty() ? null : sub.get(sub.size() - 1)));
    }
}
