/*
 * A GridLayoutManager that works out its own size from its items, so a RecyclerView set to wrap
 * content gets a definite width and height. onMeasure calls measureChild once per item, and
 * measureChild measures the view the recycler returns for position 0 under unspecified specs,
 * storing width and height with margins in the shared mMeasuredDimension array. onMeasure adds
 * that size once per row when scrolling vertically, or once per column when scrolling
 * horizontally, and takes the other axis from the first pass. An EXACTLY spec from the parent
 * replaces the computed value on that axis.
 */
package com.first.prescriptionm.gridimages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Describe:网格布局，按子项测量完整尺寸
 */

public class FullyGridLayoutManager extends GridLayoutManager {
    /**
     * Holds width then height, margins included, from the last successful measure; it is reused
     * across calls, so a failed measure leaves the previous values in place.
     */
    private int[] mMeasuredDimension = new int[2];
    /**
     * Takes the same arguments as GridLayoutManager(Context, int, int, boolean).
     */

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                              int heightSpec, int[] measuredDimension) {
        // A position at or past the item count leaves the array untouched.
        if (position < getItemCount()) {
            try {
                View view = recycler.getViewForPosition(0);
                if (view != null) {
                    RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                    // getChildMeasureSpec takes the manager's padding out of the parent spec and
                    // combines the rest with the child's layout width or height.
                    int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
                    int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
                    view.measure(childWidthSpec, childHeightSpec);
                    measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                    measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                    // The measured view goes back to the recycler's pool so the layout pass can
                    // use it again.
                    recycler.recycleView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        int count = getItemCount();
        int spanCount=getSpanCount();
        for (int i = 0; i < count; i++) {
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), mMeasuredDimension);
            if (getOrientation() == HORIZONTAL) {
                //水平滚动
            if(i%spanCount==0) {
                width = width + mMeasuredDimension[0];
            }
                if (i == 0) {
                    height = mMeasuredDimension[1];
                }
            } else {
                //竖直滚动
               if(i%spanCount==0) {
                   height = height + mMeasuredDimension[1];
               }
                if (i == 0) {
                    width = mMeasuredDimension[0];
                }
            }
        }
        // Only EXACTLY overrides; AT_MOST and UNSPECIFIED keep the summed size even when it is
        // larger than widthSize. With no items the result is 0 by 0 unless the spec is EXACTLY.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            default:
        }
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            default:
        }
        setMeasuredDimension(width, height);
    }
}
