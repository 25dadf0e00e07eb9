package com.app.hubert.guide.model;

import android.graphics.RectF;

/** Stand-in for NewbieGuide's page: a layout shown over the screen; highlighted areas are not drawn. */
public class GuidePage {
    private int layoutRes;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLight(RectF rectF) {
        return this;
    }

    /**
     * clickableIds are ignored, while NewbieGuide moves on when those views are tapped.
     */
    public GuidePage setLayoutRes(int resId, int... clickableIds) {
        layoutRes = resId;
        return this;
    }

    public int getLayoutRes() {
        return layoutRes;
    }
}
