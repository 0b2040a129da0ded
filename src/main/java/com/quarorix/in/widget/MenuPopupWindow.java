/*
 * Full-screen popup that lists menu actions, each a button or a caller-supplied view, with
 * dividers between them, and animates the list in and out. Items are queued with addItem or
 * addCustomView and are turned into views only when show is called. show rebuilds the action list
 * from scratch each time. dismiss only starts the hide animation; the window is really dismissed
 * after that animation ends, and then the one-shot dismissAction and dismissCallback run.
 * dismissImmediately skips the animation and both runnables.
 */
package com.quarorix.in.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.quarorix.in.R;
import com.quarorix.in.util2.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuPopupWindow extends PopupWindow {

    /**
     * Holds either a text item (title, color resource, listener, size, enabled flag) or a custom
     * view; show tells them apart by whether customView is null.
     */
    private static class MenuItem {
        String title;
        View.OnClickListener listener;
        /**
         * A color resource id, resolved through getResources().getColor in show.
         */
        int titleColor;
        View customView;
        /**
         * A value of 0 makes show use the default size of 18 dip.
         */
        int textSize;
        boolean enabled;

        MenuItem(String title, int titleColor, View.OnClickListener listener, int textSize, boolean enabled) {
            super();
            this.title = title;
            this.titleColor = titleColor;
            this.listener = listener;
            this.textSize = textSize;
            this.enabled = enabled;
        }

        /**
         * Custom items leave enabled false and textSize 0, and show ignores both for them.
         */
        MenuItem(View customView) {
            super();
            this.customView = customView;
        }
    }

    private Context context;
    private View rootView;
    private ViewGroup menuContainer;
    private ViewGroup actionList;
    private Animation hideAnimation;
    private Animation showAnimation;
    private Button closeButton;
    private Runnable dismissAction;
    private List<MenuItem> menuItems = new ArrayList<MenuItem>();

    /**
     * A value supplied by the caller and returned by getTag; the popup itself never reads it.
     */
    private Object tag;

    public Object getTag() {
        return tag;
    }

    public MenuPopupWindow(Context context, Object tag) {
        this(context);
        this.tag = tag;
    }

    public Button getCloseButton() {
        return closeButton;
    }

    public MenuPopupWindow(Context ctx) {
        super(ctx);
        this.context = ctx;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.lofterin_popup_window, null);
        setContentView(rootView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup covers the full height, so taps outside the menu land on rootView, whose click
        // listener dismisses.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setFocusable(true);

        ColorDrawable dw = new ColorDrawable(ctx.getResources().getColor(R.color.lofterin_popup_window_bg));
        setBackgroundDrawable(dw);

        hideAnimation = AnimationUtils.loadAnimation(ctx, R.anim.lofterin_popup_window_hide);
        showAnimation = AnimationUtils.loadAnimation(ctx, R.anim.lofterin_popup_window_show);

        final View rv = rootView;
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissal is posted instead of done inside onAnimationEnd, so the window is
                // removed after the animation callback returns.
                rv.post(new Runnable() {
                    @Override
                    public void run() {
                        // Calls PopupWindow.dismiss directly, because this class's dismiss only
                        // restarts the hide animation.
                        MenuPopupWindow.super.dismiss();
                        // Each runnable is cleared after it runs, so it fires for a single
                        // dismissal.
                        if (dismissAction != null) {
                            dismissAction.run();
                            dismissAction = null;
                        }
                        if (dismissCallback != null) {
                            dismissCallback.run();
                            dismissCallback = null;
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });

        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });

        menuContainer = (ViewGroup)rootView.findViewById(R.id.popup_menu);
        actionList = (ViewGroup)rootView.findViewById(R.id.action_list);
        closeButton = (Button)rootView.findViewById(R.id.close_btn);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Taps on the root view that no child consumes close the menu through the animated
        // dismiss.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private Runnable dismissCallback;

    public void show() {
        // Clearing first lets show run repeatedly without duplicating items or dividers.
        actionList.removeAllViews();
        actionList.setBackgroundColor(context.getResources().getColor(R.color.lofterin_white_opacity));
        for (int i = 0; i < menuItems.size(); i++) {
            MenuItem item = menuItems.get(i);
            // Any custom view switches the whole list background to the gap color; the next show
            // resets it to white first.
            if (item.customView != null) {
                addDivider(i == 0);
                actionList.addView(item.customView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                actionList.setBackgroundColor(context.getResources().getColor(R.color.lofterin_menu_gap_color));
            } else {
                // Text items become 55dp-tall buttons using the item's color, its size (or 18
                // dip), its enabled flag and its listener.
                Button reblogBtn = new Button(actionList.getContext());
                reblogBtn.setBackgroundResource(R.drawable.lofterin_popup_reblog_selector);
                reblogBtn.setText(item.title);
                reblogBtn.setGravity(Gravity.CENTER);
                reblogBtn.setPadding(0,0,0,0);
                reblogBtn.setTextColor(context.getResources().getColor(item.titleColor));
                if (item.textSize != 0) {
                    reblogBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, item.textSize);
                } else {
                    reblogBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                }
                reblogBtn.setEnabled(item.enabled);
                // A divider goes before every item except the first; for example, three items give
                // item, line, item, line, item.
                addDivider(i == 0);

                actionList.addView(reblogBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(55.0F)));
                reblogBtn.setOnClickListener(item.listener);
            }
        }
        // The show animation is attached to the container so it plays when the popup is drawn.
        menuContainer.setAnimation(showAnimation);
        this.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        rootView.requestFocus();
    }

    public void clearItems() {
        menuItems.clear();
    }

    /**
     * Uses the default color resource, size 0 (18 dip in show), and enabled.
     */
    public void addItem(String title, View.OnClickListener listener) {
        menuItems.add(new MenuItem(title, R.color.lofterin_normal_textcolor, listener, 0, true));
    }

    public void addItem(String title, View.OnClickListener listener, int titleColor) {
        menuItems.add(new MenuItem(title, titleColor, listener, 0, true));
    }

    public void addItem(String title, View.OnClickListener listener, int titleColor, int textSize) {
        menuItems.add(new MenuItem(title, titleColor, listener, textSize, true));
    }

    public void addItem(String title, View.OnClickListener listener, int titleColor, int textSize, boolean enabled) {
        menuItems.add(new MenuItem(title, titleColor, listener, textSize, enabled));
    }

    public void addCustomView(View customView) {
        menuItems.add(new MenuItem(customView));
    }

    private void addDivider(boolean b) {
        if (!b) {
            final View line = new View(context);
            line.setBackgroundColor(context.getResources().getColor(R.color.lofterin_wheel_timebtn_pre));
            actionList.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    @Override
    public void dismiss() {
        // Overrides PopupWindow.dismiss, so the close button, root taps and dismissThen all run
        // the hide animation first.
        menuContainer.startAnimation(hideAnimation);
    }
    public void dismissImmediately() {
        // Skips the animation; dismissAction and dismissCallback do not run and stay set for a
        // later animated dismissal.
        super.dismiss();
    }

    public void dismissThen(Runnable action) {
        // The action runs once, after the hide animation ends and the window has been dismissed.
        this.dismissAction = action;
        this.dismiss();
    }

    /**
     * Runs after dismissAction at the end of the next animated dismissal and is then cleared, so
     * later dismissals need it set again.
     */
    public void setDismissCallback(Runnable dismissCallback) {
        this.dismissCallback = dismissCallback;
    }
}
