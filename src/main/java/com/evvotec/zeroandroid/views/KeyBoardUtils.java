/*
 * Static helpers that show, hide, toggle or query the soft keyboard, each fetching the
 * InputMethodManager from the given activity on every call. Hiding needs a window token, taken
 * either from a given view or from the activity's currently focused view.
 */
package com.evvotec.zeroandroid.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 展示键盘和关闭键盘
 */
public class KeyBoardUtils {

    /** 自动开启关闭 */
    public static void inputMethodAoto(Activity context){

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With show flags 0 and HIDE_NOT_ALWAYS, this shows the keyboard if it is hidden and
        // otherwise hides it, unless it was shown with SHOW_FORCED.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /** 开启输入法 */
    public static void showInputMethod(Activity context, View view){

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The request applies to this view, which normally needs to have focus for the keyboard to
        // appear.
        imm.showSoftInput((view), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /** 关闭输入法 */
    public static void hideInputMethod(Activity context, View view){

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    /** 关闭软键盘 */
    public static void inputMethod(Activity context){

        InputMethodManager im =  (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = context.getCurrentFocus();
        if (focus == null) {
            // Without a focused view there is no window token to hide from, so nothing is done.
            return;
        }
        im.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * 判断软键盘是否打开
     */
    public static boolean isOpen(Activity context){

        InputMethodManager im =  (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive() with no argument reports whether some view is currently active for the input
        // method.
        return im.isActive();
    }

}
