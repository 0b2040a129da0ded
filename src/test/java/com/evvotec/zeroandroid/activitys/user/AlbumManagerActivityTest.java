package com.evvotec.zeroandroid.activitys.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.evvotec.zeroandroid.App;
import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.model.User;
import com.evvotec.zeroandroid.http.ApiHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import localserver.LocalServer;
import localserver.ZeroBackend;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class AlbumManagerActivityTest {
    static {
        try {
            LocalServer.startShared();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The signed-in user's albums are listed; one selected in edit mode is deleted on the server and leaves the list. */
    @Test
    public void listsAndDeletesTheUsersAlbums() throws Exception {
        new OkHttpClient().newCall(new Request.Builder().url(ApiHelper.getInstance().getUrl("Album/postAddAlbum"))
                .post(new FormBody.Builder().add("zero_id", "8").add("album_url", "http://images.example/a.png")
                        .add("album_content", "林").add("album_desc", "树").add("album_author", "零").build())
                .build()).execute().close();
        User user = new User("p", "零", "weixin", "", "1", "0", "0", null, "android");
        user.zero_id = 8;
        App.getInstance().setUser(user);
        AlbumManagerActivity screen = Robolectric.buildActivity(AlbumManagerActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        waitFor(list, 1);

        screen.findViewById(R.id.ll_edit_album).performClick();
        View item = list.getAdapter().getView(0, null, list);
        item.findViewById(R.id.iv_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.vtv_edit).getVisibility());
        screen.findViewById(R.id.ll_edit_album).performClick();
        waitFor(list, 0);

        List<Map<String, String>> deleted = ZeroBackend.kept("Album/postDeleteAlbum");
        assertEquals("8", deleted.get(deleted.size() - 1).get("zero_id"));
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    private static void waitFor(ListView list, int albums) throws InterruptedException {
        for (int i = 0; i < 200 && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() != albums; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(albums, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
