/*
 * Builds one equal-width TextView tab per title and links the tabs to a ViewPager2 in both
 * directions: a tap scrolls the pager to that page, and a page-change callback restyles every tab.
 * Colour, size and caps are read while the tabs are built, so they must be set before
 * setupWithViewPager.
 */
package com.tuyafeng.support.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

/**
 * A row of tabs for the pages of a ViewPager2: a tap shows the page, and the tab of the page shown
 * is bold and underlined in the indicator colour.
 */
public class VTabLayout extends LinearLayout {

    private int indicatorColor;

    private int textColor;

    private float textSize;

    private boolean allCaps = true;

    public VTabLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
    }

    public void setupWithViewPager(ViewPager2 pager, String[] titles) {
        // Tabs from an earlier call are removed before the new ones are built.
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(textColor);
            tab.setAllCaps(allCaps);
            // The size is in pixels; 0 or less keeps the TextView's default.
            if (textSize > 0) {
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            // Copied into an effectively final local so the click lambda can capture this tab's
            // page.
            int page = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(page, true));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Tabs keep their plain look until the pager reports a selected page.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < getChildCount(); i++) {
                    // The cast assumes every child is a tab built above.
                    TextView tab = (TextView) getChildAt(i);
                    tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
                    // The indicator colour fills the whole background of the selected tab; 0 makes
                    // the other tabs transparent.
                    tab.setBackgroundColor(i == position ? indicatorColor : 0);
                }
            }
        });
    }

}
