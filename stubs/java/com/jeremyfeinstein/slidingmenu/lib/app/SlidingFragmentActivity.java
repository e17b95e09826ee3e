/*
 * Stand-in for the SlidingMenu library's FragmentActivity with a menu behind its content: the
 * window holds a SlidingMenu, setContentView fills its content and setBehindContentView its menu,
 * so views of both are found by findViewById; toggle switches which one shows.
 * getSupportActionBar gives a small action bar that forwards to the platform one when the theme
 * has one.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
    /** The calls the app makes on its action bar. */
    public class SupportActionBar {
        private boolean showing = true;
        private boolean homeAsUp;

        public void hide() {
            showing = false;
            ActionBar bar = getActionBar();
            if (bar != null) {
                bar.hide();
            }
        }

        public void setDisplayHomeAsUpEnabled(boolean enabled) {
            homeAsUp = enabled;
            ActionBar bar = getActionBar();
            if (bar != null) {
                bar.setDisplayHomeAsUpEnabled(enabled);
            }
        }
    }

    private SlidingMenu slidingMenu;
    private SupportActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
        super.setContentView(slidingMenu);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, slidingMenu.getContentFrame(), false));
    }

    @Override
    public void setContentView(View view) {
        slidingMenu.setContent(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        slidingMenu.setContent(view);
    }

    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu.getMenuFrame(), false));
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void toggle() {
        slidingMenu.toggle();
    }

    public SupportActionBar getSupportActionBar() {
        if (actionBar == null) {
            actionBar = new SupportActionBar();
        }
        return actionBar;
    }
}
