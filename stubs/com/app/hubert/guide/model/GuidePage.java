package com.app.hubert.guide.model;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for NewbieGuide's page: a layout shown over the screen, with highlighted areas. */
public class GuidePage {
    private final List<RectF> highLights = new ArrayList<>();
    private int layoutRes;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLight(RectF rectF) {
        highLights.add(rectF);
        return this;
    }

    public GuidePage setLayoutRes(int resId, int... clickableIds) {
        layoutRes = resId;
        return this;
    }

    public int getLayoutRes() {
        return layoutRes;
    }
}
