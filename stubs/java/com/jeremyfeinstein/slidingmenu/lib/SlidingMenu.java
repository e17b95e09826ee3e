/*
 * Stand-in for the SlidingMenu library's view: a FrameLayout that holds the menu (behind) and the
 * content (above) and shows one of them; showMenu, showContent and toggle switch between them.
 * No sliding animation or swipe: the shadow, offset, fade and touch settings are only kept.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stacks a menu frame and a content frame and shows one, hiding the other; shadow, offset, fade
 * and touch settings are only stored.
 */
public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private final FrameLayout menuFrame;
    private final FrameLayout contentFrame;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private int behindOffset;
    private float fadeDegree;
    private int touchModeAbove;

    public SlidingMenu(Context context) {
        super(context);
        menuFrame = new FrameLayout(context);
        contentFrame = new FrameLayout(context);
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showContent();
    }

    public void setMenu(View menu) {
        menuFrame.removeAllViews();
        menuFrame.addView(menu);
    }

    public void setContent(View content) {
        contentFrame.removeAllViews();
        contentFrame.addView(content);
    }

    public FrameLayout getMenuFrame() {
        return menuFrame;
    }

    public FrameLayout getContentFrame() {
        return contentFrame;
    }

    /**
     * The library slides the content aside to reveal the menu; here the content is just hidden.
     */
    public void showMenu() {
        menuFrame.setVisibility(View.VISIBLE);
        contentFrame.setVisibility(View.GONE);
    }

    public void showContent() {
        contentFrame.setVisibility(View.VISIBLE);
        menuFrame.setVisibility(View.GONE);
    }

    public boolean isMenuShowing() {
        return menuFrame.getVisibility() == View.VISIBLE;
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getResources().getDrawable(resId, null);
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }
}
