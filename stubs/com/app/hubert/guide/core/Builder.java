/*
 * With no pages nothing is shown or counted; otherwise the count is saved before the first page
 * appears, and each next page is inflated only when the current one is tapped away.
 */
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for NewbieGuide's builder. show() puts the pages' layouts, one after another, over the
 * activity's content; a tap moves on. A label is shown at most showCounts times (counted in
 * preferences), unless alwaysShow is set.
 */
public class Builder {
    private final Activity activity;
    private final List<GuidePage> pages = new ArrayList<>();
    private String label;
    private int showCounts = 1;
    private boolean alwaysShow;

    public Builder(Activity activity) {
        this.activity = activity;
    }

    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    public Builder setShowCounts(int count) {
        this.showCounts = count;
        return this;
    }

    public Builder alwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        pages.add(page);
        return this;
    }

    public void show() {
        SharedPreferences sp = activity.getSharedPreferences("NewbieGuide", Activity.MODE_PRIVATE);
        int shown = sp.getInt(label, 0);
        if (pages.isEmpty() || (!alwaysShow && shown >= showCounts)) {
            return;
        }
        sp.edit().putInt(label, shown + 1).apply();
        showPage((ViewGroup) activity.getWindow().getDecorView(), 0);
    }

    private void showPage(final ViewGroup root, final int index) {
        final View guide = LayoutInflater.from(activity).inflate(pages.get(index).getLayoutRes(), root, false);
        guide.setClickable(true);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(guide);
                if (index + 1 < pages.size()) {
                    showPage(root, index + 1);
                }
            }
        });
        root.addView(guide);
    }
}
