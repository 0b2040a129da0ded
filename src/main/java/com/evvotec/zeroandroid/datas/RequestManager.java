package com.evvotec.zeroandroid.datas;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.evvotec.zeroandroid.datas.model.Album;
import com.evvotec.zeroandroid.datas.model.BaseModel;
import com.evvotec.zeroandroid.datas.model.DeleteModel;
import com.evvotec.zeroandroid.datas.model.PicCategoryModel;
import com.evvotec.zeroandroid.datas.model.RecommendModel;
import com.evvotec.zeroandroid.http.ApiHelper;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The old screens' request layer. A request code names the backend call (paths under
 * ApiHelper.HOST_ZERO); the handler gets message 501 with the parsed reply, or 502 with the error
 * when the call fails. Codes: 210 the chosen cards (RecommendModel), 215 a user's albums, a page of
 * args[0] albums of user args[1] (PicCategoryModel), 216 a new album and 220 an album's edit (the
 * Album in extra; BaseModel), 217 the deletion of user args[0]'s albums whose ids the list in extra
 * holds (DeleteModel). The layer keeps no cache, so the refresh flags that callers pass in extra
 * ("afao", "re") ask for nothing more than a plain request.
 */
public class RequestManager {
    private static RequestManager instance;

    /**
     * Synchronized so that concurrent first calls still share one instance.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void request(Context context, Handler handler, int code, int page, String[] args, Object extra) {
        switch (code) {
            case 210:
                send(post("Choice/getChoices"), RecommendModel.class, handler);
                break;
            case 215:
                // page is the page number, args[0] the page size and args[1] the user's zero_id.
                send(post("Album/getAlbumList").params("page_current", page).params("page_size", args[0])
                        .params("zero_id", args[1]), PicCategoryModel.class, handler);
                break;
            case 216:
            case 220:
                // extra must be an Album for both codes. They send the same fields and differ only
                // in path.
                Album album = (Album) extra;
                send(post(code == 216 ? "Album/postAddAlbum" : "Album/postUpdateAlbum")
                        .params("album_id", album.album_id).params("zero_id", album.zero_id)
                        .params("album_url", album.album_url).params("album_content", album.album_content)
                        .params("album_desc", album.album_desc).params("album_author", album.album_author),
                        BaseModel.class, handler);
                break;
            case 217:
                send(post("Album/postDeleteAlbum").params("zero_id", args[0])
                        .params("album_ids", TextUtils.join(",", (Iterable<?>) extra)), DeleteModel.class, handler);
                break;
            default:
                // An unknown code fails at once instead of leaving the handler waiting for a
                // message.
                throw new IllegalArgumentException("no request " + code);
        }
    }

    /** Uploads a picture to the picture store: 10012 with its URL, 10013 with the progress, 10014 on failure. */
    public void uploadImage(Context context, Handler handler, String path) {
        // context must be an Activity.
        ApiHelper.getInstance().doUpdataPic((Activity) context, handler, path);
    }

    private static PostRequest post(String path) {
        return OkGo.post(ApiHelper.getInstance().getUrl(path));
    }

    private static <T> void send(PostRequest request, final Class<T> type, final Handler handler) {
        request.execute(new AbsCallback<T>() {
            @Override
            public T convertSuccess(Response response) throws Exception {
                // The whole body is parsed as the given class, so message 501 always carries a
                // parsed model of it.
                return new Gson().fromJson(response.body().charStream(), type);
            }

            @Override
            public void onSuccess(T model, Call call, Response response) {
                // obj holds the model, which the handler casts to the class its code names.
                handler.sendMessage(handler.obtainMessage(501, model));
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // obj holds the exception.
                handler.sendMessage(handler.obtainMessage(502, e));
            }
        });
    }
}
