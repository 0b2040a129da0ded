package com.evvotec.zeroandroid.datas;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.evvotec.zeroandroid.App;
import com.evvotec.zeroandroid.datas.model.DFontInfo;
import com.evvotec.zeroandroid.datas.model.DPanelBgInfo;
import com.evvotec.zeroandroid.datas.model.TypeFaceInfo;
import com.evvotec.zeroandroid.datas.model.User;
import com.evvotec.zeroandroid.utils.FileUtil;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.activity.QuarorixInEntryActivity;
import com.quarorix.in.entity.VisitorInfo;
import com.quarorix.in.sdk.Config;
import com.quarorix.in.sdk.QuarorixInSDK;
import com.quarorix.in.sdk.TokenProvider;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the server's font and background lists into the database's records, so that the lists
 * show what is downloaded and the other screens can read them back.
 */
public class DataUtils {
    /** This app's id and market at the print shop (the shop's entry refuses a negative id). */
    static final int SHOP_APP_ID = 1;
    /**
     * Used both as the shop's app key and as the market in Config.
     */
    static final String SHOP_MARKET = "zero";

    private static final DataUtils instance = new DataUtils();

    private DataUtils() {
    }

    public static DataUtils getInstance() {
        return instance;
    }

    /**
     * The server's fonts with their download state (16 downloaded, 8 not yet), after a first
     * entry for the default typeface. Each font gets its record on first sight.
     */
    public ArrayList<DFontInfo> getDFontInfos(ArrayList<TypeFaceInfo> typeFaceInfos) {
        ArrayList<DFontInfo> list = new ArrayList<>();
        DFontInfo defaultFont = new DFontInfo();
        // The built-in typeface: urlType 1 and the url "default". It has no record and is always
        // first, even when the server list is null.
        defaultFont.setUrlType(1);
        defaultFont.setFontUrl("default");
        list.add(defaultFont);
        if (typeFaceInfos == null) {
            return list;
        }
        for (TypeFaceInfo typeFace : typeFaceInfos) {
            List<DFontInfo> saved = DbManager.getInstance().findAllDFontInfoByUrl(typeFace.url);
            DFontInfo info;
            if (saved.isEmpty()) {
                info = new DFontInfo();
                // The id comes from the url's hashCode, so one url always gives one id. Ids may be
                // negative or shared by two urls; "abc" would give 96354.
                info.setFontId(typeFace.url.hashCode());
                info.setFontUrl(typeFace.url);
                info.setFontShowName(typeFace.font_name);
                info.setFontShowNameAndroid(typeFace.font_name_for_android);
                info.setFontImage(typeFace.font_img);
                info.setFont_img_normal(typeFace.font_img_normal);
                info.setFont_img_selected(typeFace.font_img_selected);
                // A font seen for the first time starts as not downloaded.
                info.setDownloadType(DFontInfo.STATUS_START);
                info.save();
            } else {
                info = saved.get(0);
                // The state comes from the file on disk at each call. A deleted font file shows as
                // not downloaded again.
                info.setDownloadType(FileUtil.isFileExist(info.getFontLocalPath()) ? DFontInfo.STATUS_FINISHED : DFontInfo.STATUS_START);
            }
            list.add(info);
        }
        return list;
    }

    /** The server's backgrounds; each one is recorded on first sight. */
    public List<DPanelBgInfo> getDPanelBgInfos(List<DPanelBgInfo> panelBgInfos) {
        List<DPanelBgInfo> list = new ArrayList<>();
        if (panelBgInfos == null) {
            return list;
        }
        for (DPanelBgInfo bg : panelBgInfos) {
            // Backgrounds are told apart by bg_image_for_ios. Each one is returned in server
            // order, whether recorded now or before, as the server's object rather than the stored
            // record.
            if (DataSupport.where("bg_image_for_ios = ?", bg.getBg_image_for_ios()).find(DPanelBgInfo.class).isEmpty()) {
                bg.save();
            }
            list.add(bg);
        }
        return list;
    }

    /**
     * Opens the print shop. Each call sets the shop up for the user of that moment: withUser hands
     * it the app's signed-in user (known to the shop by the id of their sign-in), so that the shop
     * shows their coupons and orders; otherwise the shop is browsed as a visitor, known to it by
     * the device id.
     */
    public void openInpin(Activity activity, boolean withUser) {
        // withUser false always opens the shop as a visitor, even when someone is signed in.
        User user = withUser ? App.getInstance().getUser_2() : null;
        String userId = user == null ? null : String.valueOf(user.zero_id);
        // The shop knows the user by zero_id, and place_id serves as the token.
        final String token = user == null ? null : user.place_id;
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        QuarorixInApplication shop = QuarorixInApplication.getInstance();
        shop.setAppKey(SHOP_MARKET);
        // The device id also serves as the channel.
        shop.setAppChannel(deviceId);
        shop.setDeviceId(deviceId);
        // The provider answers the token captured at this call. A visitor's null provider replaces
        // one set by an earlier call.
        shop.setTokenProvider(user == null ? null : new TokenProvider() {
            @Override
            public String getTokenSync() {
                return token;
            }
        });
        // init runs on every call, so Config carries this moment's user; a visitor gets null user
        // id and token.
        QuarorixInSDK.getInstance().init(activity.getApplication(), new Config(SHOP_APP_ID, SHOP_MARKET, userId, token));
        if (user == null) {
            // A visitor is known by ANDROID_ID, so one device stays one visitor across calls.
            VisitorInfo.setUserId(deviceId);
        }
        activity.startActivity(new Intent(activity, QuarorixInEntryActivity.class));
    }
}
